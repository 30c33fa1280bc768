package com.welbebex.android.qbook.interfaces;

import android.view.View;
import android.widget.ImageView;

import java.util.Hashtable;

/**
 * A drawer menu whose buttons are ImageViews keyed by name (PLAY, LANGUAGE, BG, ...), each
 * holding its "NAME:ON" / "NAME:OFF" state in its tag.
 */
public interface IMenuAdapter {

	Hashtable<String, ImageView> getButtons();

	void toggleImageView(ImageView iv);

	void toggleImageView(ImageView iv, Boolean isOffOn);

	void onClick(View v);
}
