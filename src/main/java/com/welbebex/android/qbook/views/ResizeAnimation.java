package com.welbebex.android.qbook.views;

import android.widget.FrameLayout;
import android.widget.VideoView;

import com.welbebex.android.qbook.content.Element;

/**
 * Minimises the floating sign-language video into one corner of its frame and restores it. The
 * spec is the element's additional info, e.g. Element.MINIMISE_BOTTOM_LEFT
 * ("min_button;bottom;left"): the minimise button sits in that corner, and the collapsed video
 * shrinks to the button's size plus its margin there, so the button covers it. The change is
 * applied at once through the video's FrameLayout.LayoutParams.
 */
public class ResizeAnimation {

	private VideoView videoView;
	private boolean alignBottom;
	private boolean alignRight;
	private boolean isCollapsed = false;
	private int expandedWidth;
	private int expandedHeight;
	private int expandedLeft;
	private int expandedTop;

	public ResizeAnimation() {
	}

	/**
	 * The video must already carry its FrameLayout.LayoutParams; they are the expanded frame.
	 */
	public void prepare(VideoView videoView, String spec) {
		this.videoView = videoView;
		alignBottom = spec != null && spec.contains(";bottom");
		alignRight = spec != null && spec.endsWith(";right");
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
		expandedWidth = params.width;
		expandedHeight = params.height;
		expandedLeft = params.leftMargin;
		expandedTop = params.topMargin;
		isCollapsed = false;
	}

	public boolean getIsCollapsed() {
		return isCollapsed;
	}

	public void collapse() {
		int width = Element.MINIMISE_BUTTON_WIDTH + 2 * Element.MINIMISE_MARGIN;
		int height = Element.MINIMISE_BUTTON_HEIGHT + 2 * Element.MINIMISE_MARGIN;
		int left = alignRight ? expandedLeft + expandedWidth - width : expandedLeft;
		int top = alignBottom ? expandedTop + expandedHeight - height : expandedTop;
		setFrame(left, top, width, height);
		isCollapsed = true;
	}

	public void expand() {
		setFrame(expandedLeft, expandedTop, expandedWidth, expandedHeight);
		isCollapsed = false;
	}

	private void setFrame(int left, int top, int width, int height) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
		params.leftMargin = left;
		params.topMargin = top;
		params.width = width;
		params.height = height;
		videoView.setLayoutParams(params);
	}
}
