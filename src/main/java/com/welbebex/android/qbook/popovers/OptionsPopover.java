package com.welbebex.android.qbook.popovers;

import android.content.Context;
import android.widget.TextView;

import com.kiwadigital.android.qbook.R;

/**
 * The options popover (layout options).
 */
public class OptionsPopover extends PopoverView {

	public OptionsPopover(Context context, int layoutId) {
		super(context, layoutId);
	}

	/**
	 * Shows the version text in the layout's TextView txtVersion, if it has one.
	 */
	public void init(String versionText) {
		TextView versionView = (TextView) getViewToEnclose().findViewById(R.id.txtVersion);
		if (versionView != null) {
			versionView.setText(versionText);
		}
	}
}
