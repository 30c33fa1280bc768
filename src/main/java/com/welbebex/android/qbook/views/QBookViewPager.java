package com.welbebex.android.qbook.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The book's pager (R.id.pager). While scrolling is disabled, swipes are ignored, but
 * setCurrentItem still turns the page.
 */
public class QBookViewPager extends ViewPager {

	private boolean isScrollEnabled = true;

	public QBookViewPager(Context context) {
		super(context);
	}

	public QBookViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsScrollEnabled(boolean isScrollEnabled) {
		this.isScrollEnabled = isScrollEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isScrollEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isScrollEnabled && super.onInterceptTouchEvent(event);
	}
}
