/*
 * Plays a fixed run of 45 frames taken from assets 15 to 59 of an element, loading them all
 * synchronously in the constructor along with a start frame from asset 0. onLayout either waits
 * for a click on playable elements or starts playback at once. onDraw then paints the current
 * frame unscaled at the top-left corner, advances frameNr and reschedules itself. Meanwhile a
 * local page-change receiver stops and rewinds the animation when another page is shown, and the
 * frame bitmaps are recycled when the view is detached.
 */
package com.welbebex.android.qbook.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.welbebex.android.qbook.QBookNotifications;
import com.welbebex.android.qbook.content.AnimationOption;
import com.welbebex.android.qbook.content.Asset;
import com.welbebex.android.qbook.content.BasicInteraction;
import com.welbebex.android.qbook.content.Element;

import java.util.List;

/**
 * Frame animation view playing a fixed range of 45 frames starting at asset 15.
 */
public class AssetAnimationView1 extends ImageAssetView implements View.OnClickListener ,QBookNotifications{
	private static final String			TAG = "AssetAnimationView";
	private AnimationOption				animationOption = null;
	private BasicInteraction			basicInteraction = null;
	private List<Asset>					assets = null;
	private int							frameNr = 0;
	private int							numFrames = 0;
	private int							loopIntervalMsec = 0;
	private int							frameIntervalMsec = 0;
	private boolean						running = false;
	private Bitmap						startFrame = null;
	/**
	 * Starts true and is cleared only for playable elements; nothing in this class reads it except
	 * the getter.
	 */
	private boolean						isLooping = true;
	private double						extraScale = 0.0;
	private final int					pageNr;
	private final BroadcastReceiver		broadcastReceiver;
	public  Bitmap[] 					bitmapsToLoad;

	public AssetAnimationView1 (Context context, Element assetElement, double extraScale) {
		super (context);
		this.setBackgroundColor(Color.TRANSPARENT);

		assets = assetElement.getAssets();
		Log.d("Anim:",""+assetElement.getAssets().size());
		bitmapsToLoad = new Bitmap[assetElement.getAssets().size()];

		animationOption = assetElement.getAnimationOptions().get(0);
		basicInteraction = assetElement.getBasicInteractions().get(0);

		this.extraScale = extraScale;
		pageNr = assetElement.getPage().getPageNr();

		// Slot i holds asset 15 + i, so the element needs at least 60 assets. bitmapsToLoad is
		// sized by the asset count, so any slots from 45 on stay null.
		int start = 15;
		for (int i=0; i<45; i++) {
			bitmapsToLoad[i] = assets.get(start).getBitmap((int) assetElement.getWidth(), (int) assetElement.getHeight());
			start++;
		}



		// Reacts only to a change to a different page, stopping and rewinding the animation; this
		// receiver never restarts it.
		broadcastReceiver = new BroadcastReceiver () {
			@Override
			public void onReceive(Context context, Intent intent ) {
				String action = intent.getAction();

				if ( "QBookNotification.action.PageChanged" == action ) {
					int pno = intent.getIntExtra("QBookNotification.param.PageNumber", 0);
					if ( pno != pageNr ) {
						AssetAnimationView1.this.stopAnimation();
						AssetAnimationView1.this.frameNr = 0;
					}
				} else
				if ( "QBookNotification.action.ActivityWindowWillOpen" == action ) {
					AssetAnimationView1.this.stopAnimation();
					AssetAnimationView1.this.frameNr = 0;
				}
			}
		};

		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("QBookNotification.action.PageChanged"));

		// Fixed to match the 45 loaded slots, not the asset count.
		numFrames = 45;
		// Uses the same 1000/90 scaling as the other interval; for example, a frame interval of 9
		// gives 100 ms.
		loopIntervalMsec = (int) Math.round (animationOption.getLoopInterval() * 1000.0 / 90.0);
		frameIntervalMsec = (int) Math.round (animationOption.getFrameInterval() * 1000.0 / 90.0);

		if ( basicInteraction.isPlayable() ) {
			isLooping = false;
		}

		Asset startAsset = assetElement.getAssets().get(0);
		startAsset.setExtraScale(extraScale);
		startFrame = startAsset.getBitmap((int)assetElement.getWidth(), (int)assetElement.getHeight());

		Log.d("Anim:","After init"+assetElement.getAssets().size());
		
		this.setWillNotDraw(false);
	}

	public boolean isLooping(){
		return isLooping;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		
		// Each layout pass on a non-playable element calls startAnimation, which rewinds to frame
		// 0. A playable element only redraws its current state.
		if ( basicInteraction.isPlayable() ) {
			postInvalidate();
		}
		else {
			startAnimation();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawColor(Color.TRANSPARENT);
		
		if ( startFrame == null ) {
			Log.d(TAG,"Draw Frame "+frameNr+" from "+numFrames);
			Bitmap bitmap = bitmapsToLoad[frameNr];
			if ( bitmap != null && !bitmap.isRecycled() ) {
				// Frames are drawn at their own size at the origin, without scaling to the
				// element's bounds.
				canvas.drawBitmap(bitmap, 0, 0, null);
			}
		}
		else {
			canvas.drawBitmap(startFrame, 0, 0, null);			
		}

		// With 45 frames, a draw at frameNr 44 advances it to 45 and ends the pass. Looping keeps
		// running after loopIntervalMsec; freezing holds frame 44; otherwise the animation rewinds
		// to 0.
		if ( running ) {
			frameNr++;
			
			if ( frameNr == numFrames ) {
				frameNr = 0;
				running = false;
				if ( animationOption.isLoop() ) {
					running = true;
					postInvalidateDelayed(loopIntervalMsec);
				}
				else if ( animationOption.isFreezesWhenDone() ) {
					frameNr = numFrames - 1;	// leave at last frame
				}
				else {
					frameNr = 0;	// start animation from the beginning
				}
			}
			else {
				postInvalidateDelayed(frameIntervalMsec);
			}

			// Recycling the start frame on the first running draw switches onDraw over to the
			// loaded frames for good.
			if (startFrame != null) {
				startFrame.recycle();
				startFrame = null;
			}
		}
	}
		
	public void startAnimation () {
		frameNr = 0;
		running = true;
		invalidate();		// starts onDraw()
	}
	
	/**
	 * Stopping leaves frameNr where it is; callers such as the receiver rewind it themselves.
	 */
	public void stopAnimation () {
		invalidate();
		
		running = false;
	}
	
	@Override
	public void onClick (View v) {
		Log.w(TAG, "onClick BASIC INTERACTION not implemented");
		
		if ( running ) {
			stopAnimation();
		}
		
		// Playable elements restart from frame 0 on every click, even when a pass was already
		// running.
		if ( basicInteraction.isPlayable() ) {
			setBackgroundColor(Color.TRANSPARENT);
			startAnimation();
		}
		else {
			// basic interaction not implemented
			Log.w(TAG, "BASIC INTERACTION not implemented");
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
		localBroadcastManager.unregisterReceiver(broadcastReceiver);
		// The frames are drawn again on every pass, so they are recycled only when the view goes.
		for (Bitmap bitmap : bitmapsToLoad)
			if (bitmap != null) bitmap.recycle();
	}
}
