package com.welbebex.android.qbook.popovers;

import android.content.Context;
import android.util.Log;

/**
 * The list popover (layout video_list) for sign videos and languages; the activity adds the rows
 * to its R.id.root_linearlayout.
 */
public class VideoListPopover extends PopoverView {

	private static final String TAG = "VideoListPopover";

	public VideoListPopover(Context context, int layoutId) {
		super(context, layoutId);
	}

	/**
	 * Called once shown, with the page it was opened on. The rows (and their actions, which read
	 * the page themselves) come from the activity, so only the page is logged.
	 */
	public void init(int pageNumber) {
		Log.d(TAG, "Opened on page " + pageNumber);
	}
}
