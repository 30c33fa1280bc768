package com.welbebex.android.qbook.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose touch scrolling can be switched off; its child still gets the touches.
 */
public class LockableScrollView extends ScrollView {

	private boolean isScrollingEnabled = true;

	public LockableScrollView(Context context) {
		super(context);
	}

	public void setScrollingEnabled(boolean enabled) {
		isScrollingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isScrollingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isScrollingEnabled && super.onInterceptTouchEvent(event);
	}
}
