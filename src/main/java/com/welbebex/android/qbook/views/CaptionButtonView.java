package com.welbebex.android.qbook.views;

import android.content.Context;
import android.widget.Button;

/**
 * The tap area of a caption panel (element type 502). PageFragment flips on with each tap: on
 * shows the panel's children and plays its audio, off hides them.
 */
public class CaptionButtonView extends Button {

	public boolean on = false;

	public CaptionButtonView(Context context) {
		super(context);
	}
}
