/*
 * Shows a countdown number over an image on a translucent SurfaceView drawn on top, redrawn by its
 * own paint thread. surfaceCreated sizes the text to the surface height, starts the thread, and
 * starts a 900 ms timer whose ticks shrink the text and wake the thread. setCountdownValue
 * restarts that animation for a new number. Drawing waits on this object's monitor, which
 * paintNotifcation notifies, and surfaceDestroyed ends the loop and joins the thread.
 */
package com.welbebex.android.qbook.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.kiwadigital.android.qbook.R;

public class CountDownView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	private static final String TAG = "AudioRecorderView";

	private RectF backgroundRectF;

	private volatile boolean running = false;
	private Thread paintThread = null;

	private final SurfaceHolder holder;
	private final Paint backgroundFill;
	private final Paint textPaint;

	private int maxTextSize;
	private int height = 0;
	private int width = 0;

	private int countdownValue;

	private final CountDownTimer countDownTimer;

	public CountDownView(Context context, int startCountDownValue) {
		super(context);
		this.setZOrderOnTop(true);

		this.holder = getHolder();
		this.holder.setFormat(PixelFormat.TRANSLUCENT);
		this.holder.addCallback(this);

		backgroundFill = new Paint();
		textPaint = new Paint();

		countdownValue = startCountDownValue;
		initPaints();

		// Shrinks the text size over 900 ms, ticking every 100 ms
		countDownTimer = new CountDownTimer(900, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
				// The size is maxTextSize times (100 + remaining ms) / 900. On a 270 px surface,
				// 800 ms left gives 270 and 0 ms gives 30, so the earliest ticks draw slightly
				// above the maximum.
				textPaint.setTextSize(Math.round(maxTextSize
						* (100L + millisUntilFinished) / 900f));
				paintNotifcation();
			}

			@Override
			public void onFinish() {

			}
		};
	}

	public int getCountdownValue() {
		return countdownValue;
	}

	public void setCountdownValue(int countdownValue) {
		// Cancels any running shrink and redraws the new value at full size at once before
		// restarting the timer, so each new number begins large.
		countDownTimer.cancel();
		textPaint.setTextSize(maxTextSize);

		this.countdownValue = countdownValue;
		paintNotifcation();
		countDownTimer.start();
	}

	@Override
	public void run() {
		while (running) {
			// Drawing holds the monitor. The wait in waitForPaintNotification releases it until a
			// notify or until 1 s passes, so while the surface is valid the view redraws at least
			// once a second.
			synchronized (this) {
				if (holder != null && holder.getSurface().isValid()) {
					Canvas canvas = holder.lockCanvas();
					// Nothing is drawn until surfaceCreated has set a non-zero size.
					if (canvas != null && width > 0 && height > 0) {
						int pos_x = canvas.getWidth() / 2;
						int pos_y = (int) (canvas.getHeight() / 2 - (textPaint
								.descent() + textPaint.ascent()) / 2f);

						Bitmap timerImg = BitmapFactory.decodeResource(
								this.getContext().getResources(),
								R.drawable.countdown1);

						canvas.drawBitmap(timerImg, 0, 0, textPaint);
						canvas.drawText(Integer.toString(countdownValue), pos_x, pos_y, textPaint);

						holder.unlockCanvasAndPost(canvas);
					}
					waitForPaintNotification();
				}
			}
		}
	}

	public void stop() {
		running = false;
	}

	public void paintNotifcation() {
		synchronized (this) {
			this.notify();
		}
	}

	private void waitForPaintNotification() {
		try {
			// Must run while holding this object's monitor, as run does; wait throws
			// IllegalMonitorStateException otherwise.
			this.wait(1000);
		} catch (InterruptedException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.height = holder.getSurfaceFrame().bottom
				- holder.getSurfaceFrame().top;
		this.width = holder.getSurfaceFrame().right
				- holder.getSurfaceFrame().left;

		backgroundRectF = new RectF(holder.getSurfaceFrame());

		// The text starts as tall as the surface.
		maxTextSize = height;
		textPaint.setTextSize(height);

		this.running = true;
		this.paintThread = new Thread(this);
		this.paintThread.start();

		countDownTimer.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag and notifying wakes the paint thread from its wait so it leaves the
		// loop. The join then blocks until that thread has finished.
		this.running = false;
		paintNotifcation();
		try {
			this.paintThread.join();
		} catch (InterruptedException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void initPaints() {
		backgroundFill.setColor(0x80666666);
		backgroundFill.setStyle(Paint.Style.FILL);
		backgroundFill.setFlags(Paint.ANTI_ALIAS_FLAG);

		textPaint.setColor(0xCCFFFFFF);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}
}
