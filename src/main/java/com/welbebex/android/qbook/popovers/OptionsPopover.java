package com.welbebex.android.qbook.popovers;

import android.content.Context;
import android.widget.TextView;

/**
 * The options popover (layout options).
 */
public class OptionsPopover extends PopoverView {

	public OptionsPopover(Context context, int layoutId) {
		super(context, layoutId);
	}

	/**
	 * Shows the version text in the layout's TextView tagged "version", if it has one.
	 */
	public void init(String versionText) {
		TextView versionView = (TextView) getViewToEnclose().findViewWithTag("version");
		if (versionView != null) {
			versionView.setText(versionText);
		}
	}
}
