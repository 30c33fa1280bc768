package com.welbebex.android.qbook.popovers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A layout shown over a view group next to a rect (e.g. the button that opened it). The popover
 * covers the whole group, so a tap outside its content dismisses it.
 */
public class PopoverView extends FrameLayout {

	public interface PopoverViewDelegate {
		void popoverViewWillShow(PopoverView view);

		void popoverViewDidShow(PopoverView view);

		void popoverViewWillDismiss(PopoverView view);

		void popoverViewDidDismiss(PopoverView view);
	}

	private final FrameLayout popoverView;
	private final View viewToEnclose;
	private PopoverViewDelegate delegate;
	private Point contentSize;

	public PopoverView(Context context, int layoutId) {
		super(context);
		popoverView = new FrameLayout(context);
		popoverView.setBackgroundColor(Color.WHITE);
		// Touches on the content that its views do not take stop here instead of dismissing.
		popoverView.setClickable(true);
		viewToEnclose = LayoutInflater.from(context).inflate(layoutId, popoverView, false);
		popoverView.addView(viewToEnclose, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The view's frame in screen coordinates.
	 */
	public static Rect getFrameForView(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	public void setContentSizeForViewInPopover(Point size) {
		contentSize = size;
	}

	public void setDelegate(PopoverViewDelegate delegate) {
		this.delegate = delegate;
	}

	public View getViewToEnclose() {
		return viewToEnclose;
	}

	/**
	 * rect is in screen coordinates (getFrameForView). With arrowDirection 1 (arrow up) the
	 * content goes below the rect, otherwise above it; it is centred on the rect and kept inside
	 * the group. It appears at once: animated is not used.
	 */
	public void showPopoverFromRectInViewGroup(ViewGroup group, Rect rect, int arrowDirection, boolean animated) {
		int[] groupLocation = new int[2];
		group.getLocationOnScreen(groupLocation);
		Rect frame = new Rect(rect);
		frame.offset(-groupLocation[0], -groupLocation[1]);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(contentSize.x, contentSize.y);
		int top = arrowDirection == 1 ? frame.bottom : frame.top - contentSize.y;
		params.leftMargin = Math.max(0, Math.min(frame.centerX() - contentSize.x / 2, group.getWidth() - contentSize.x));
		params.topMargin = Math.max(0, Math.min(top, group.getHeight() - contentSize.y));
		addView(popoverView, params);

		if (delegate != null) {
			delegate.popoverViewWillShow(this);
		}
		group.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (delegate != null) {
			delegate.popoverViewDidShow(this);
		}
	}

	public void dismiss() {
		ViewGroup group = (ViewGroup) getParent();
		if (group == null) {
			return;
		}
		if (delegate != null) {
			delegate.popoverViewWillDismiss(this);
		}
		group.removeView(this);
		if (delegate != null) {
			delegate.popoverViewDidDismiss(this);
		}
	}

	/**
	 * Reached only for touches outside the content: the tap dismisses the popover.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			dismiss();
		}
		return true;
	}
}
