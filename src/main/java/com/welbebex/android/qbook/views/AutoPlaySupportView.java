package com.welbebex.android.qbook.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.welbebex.android.qbook.activities.QbookMainActivity;

/**
 * Stands in for the narrated text on a page that has none driving auto-play. When auto-play is
 * turned on for its page it waits, as a narrated text does, a second and then the length of the
 * page's text timings (none: no wait), and broadcasts TextBlockFinishedPlaying for the page, so
 * the activity turns it. Auto-play
 * turned off or a page change cancels a pending broadcast. It takes no space and draws nothing.
 */
public class AutoPlaySupportView extends View {

	private static final String TAG = "AutoPlaySupportView";
	private final int pageNumber;
	private final boolean canAutoPlay;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BroadcastReceiver broadcastReceiver;

	private final Runnable finishedRunnable = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "Text block finished on page " + pageNumber);
			Intent intent = new Intent("QBookNotification.action.TextBlockFinishedPlaying");
			intent.putExtra("QBookNotification.param.PageNumber", pageNumber);
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
		}
	};

	public AutoPlaySupportView(Context context, int pageNumber, boolean canAutoPlay) {
		super(context);
		this.pageNumber = pageNumber;
		this.canAutoPlay = canAutoPlay;

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handler.removeCallbacks(finishedRunnable);
				if ("QBookNotification.action.AutoPlayTurnedOn".equals(intent.getAction())
						&& AutoPlaySupportView.this.canAutoPlay
						&& intent.getBooleanExtra("QBookNotification.param.IsAutoPlayOn", false)
						&& intent.getIntExtra("QBookNotification.param.PageNumber", 0) == AutoPlaySupportView.this.pageNumber) {
					handler.postDelayed(finishedRunnable, 1000 + ((QbookMainActivity) getContext()).getCurrentPageDuration());
				}
			}
		};

		// Registered at once, like AudioTextView, since the page may be announced before the view
		// is attached; onDetachedFromWindow unregisters.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.AutoPlayTurnedOn"));
		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.AutoPlayTurnedOff"));
		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.PageChanged"));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(finishedRunnable);
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
	}
}
