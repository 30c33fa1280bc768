/*
 * Shows an element's frame animation. The constructor reads the element's first animation option
 * and first basic interaction, starts a background task that fills bitmapsToLoad with one bitmap
 * per asset, and registers a local page-change receiver. Until the animation first advances,
 * onDraw paints a separately loaded start frame. Each running draw then advances frameNr and
 * schedules the next draw with postInvalidateDelayed, so the invalidate chain acts as the timer.
 * startAnimation, stopAnimation, clicks and page changes steer the running and isLooping flags
 * that onLayout and onDraw read, and the receiver is unregistered on detach.
 */
package com.welbebex.android.qbook.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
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
 * Frame animation view; the frame bitmaps are loaded in the background.
 */
public class AssetAnimationView extends ImageAssetView implements View.OnClickListener ,QBookNotifications{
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
	 * Starts as the option's loop flag. It is forced off for playable elements and after the first
	 * full pass, and it only decides whether onLayout starts playback.
	 */
	private boolean						isLooping = false;
	private double						extraScale = 0.0;
	private Element 						assetElement;
	private	  int		                elementId;
	private final int					pageNr;
	private final BroadcastReceiver		broadcastReceiver;
	/**
	 * Holds one slot per asset, filled by the background task. Slots that are still null are
	 * skipped in onDraw, so frames not yet loaded draw nothing.
	 */
	public  Bitmap[] 					bitmapsToLoad;
	String                      		authority;
	String                      		bookPath;
	private String 						identifier;
	
	public boolean isAutoStart(){
		return animationOption.isAutoStart();
	}
	public boolean isLooping(){
		return isLooping;
	}

	public String getIdentifier() {
		return identifier;
	}

	public AssetAnimationView (Context context, Element assetElement, double extraScale) {
		super (context);

		this.assetElement = assetElement;
		elementId = assetElement.getId();
		this.setBackgroundColor(Color.TRANSPARENT);

		assets = assetElement.getAssets();

		// Only the first animation option and the first basic interaction are used, so both lists
		// must be non-empty or get(0) throws.
		animationOption = assetElement.getAnimationOptions().get(0);
		basicInteraction = assetElement.getBasicInteractions().get(0);

		this.extraScale = extraScale;
		pageNr = assetElement.getPage().getPageNr();


		Log.d("Anim:","Playable: "+basicInteraction.isPlayable());

		bitmapsToLoad = new Bitmap[assetElement.getAssets().size()];

		isLooping = animationOption.isLoop();

		authority = context.getPackageName();
		bookPath =  assetElement.getPage().getBook().getBookPath();

		this.identifier = assetElement.getIdentifier();

		int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

		numFrames = assets.size();
		// Runs on a background thread and writes into bitmapsToLoad while the view may already be
		// drawing, which onDraw tolerates by null-checking each slot.
		DownloadBitmapsFromDB downloadBitmaps = new DownloadBitmapsFromDB(getContext(), this, assetElement);
		downloadBitmaps.execute();

		// On a page change to another page, the animation stops and rewinds. On a change to this
		// view's own page, it restarts from frame 0 if the option auto-starts. A missing page
		// number reads as 0.
		broadcastReceiver = new BroadcastReceiver () {
			@Override
			public void onReceive(Context context, Intent intent ) {
				String action = intent.getAction();

				if ( "QBookNotification.action.PageChanged" == action ) {
					int pno = intent.getIntExtra("QBookNotification.param.PageNumber", 0);
					if ( pno != pageNr ) {
						AssetAnimationView.this.stopAnimation();
						AssetAnimationView.this.frameNr = 0;
					}
					if (pno == pageNr && animationOption.isAutoStart()) {
						AssetAnimationView.this.frameNr = 0;
						AssetAnimationView.this.startAnimation();
					}
				} else
				if ( "QBookNotification.action.ActivityWindowWillOpen" == action ) {
					AssetAnimationView.this.stopAnimation();
					AssetAnimationView.this.frameNr = 0;
				}
			}
		};

		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("QBookNotification.action.PageChanged"));

		// Both option intervals are scaled by 1000/90 and rounded. For example, a loop interval of
		// 45 becomes 500 ms and a frame interval of 3 becomes 33 ms.
		loopIntervalMsec = (int) Math.round (animationOption.getLoopInterval() * 1000.0 / 90.0);
		frameIntervalMsec = (int) Math.round (animationOption.getFrameInterval() * 1000.0 / 90.0);
		Log.d("Anim:","Frame Interval: " + frameIntervalMsec);

		// Playable elements never start from onLayout; they wait for a click.
		if ( basicInteraction.isPlayable() ) {
			isLooping = false;
		}

		// The first asset, with the extra scale applied, is loaded synchronously and is what
		// onDraw paints until the first running draw.
		Asset startAsset = assetElement.getAssets().get(0);
		startAsset.setExtraScale(extraScale);
		startFrame = startAsset.getBitmap((int)assetElement.getWidth(), (int)assetElement.getHeight());
		
		// Keeps onDraw being called, which the frame chain depends on.
		this.setWillNotDraw(false);
		
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		Log.d(TAG, "onLayout: Elementid: "+ elementId +",isLooping: "+isLooping);
		// Layout can run many times. Once isLooping goes false, after the first full pass or a
		// stop, later layouts no longer restart playback.
		if ( isLooping ) {
			startAnimation();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.TRANSPARENT);
		
		// Every frame is scaled into the element's width and height, whatever the bitmap's own
		// size.
		Rect rectDst = new Rect(0, 0, (int)assetElement.getWidth(), (int)assetElement.getHeight());

		if ( startFrame == null ) {
			Bitmap bitmap = bitmapsToLoad[frameNr];

			if ( bitmap != null && !bitmap.isRecycled() ) {
				Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());		// src = whole bitmap
				canvas.drawBitmap(bitmap, rectSrc, rectDst, null);
			}
		}
		else {
			Rect rectSrc = new Rect(0, 0, startFrame.getWidth(), startFrame.getHeight());		// src = whole bitmap
			canvas.drawBitmap(startFrame , rectSrc, rectDst, null);
		}

		// The frame drawn above is the old frameNr, and the index is advanced only now. With 10
		// frames, a draw at frameNr 9 moves it to 10, which ends the pass. Looping keeps running
		// and waits loopIntervalMsec; otherwise playback stops at frame 9 when freezing, or
		// rewinds to 0.
		if ( running ) {
			frameNr++;

			if ( frameNr == numFrames ) {
				frameNr = 0;
				running = false;
				isLooping = false;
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

			// The start frame is recycled on the first running draw, so from then on only loaded
			// frames are painted. Because startAnimation sets frameNr to 0 and this draw advances
			// it to 1, the next frame shown is slot 1.
			if (startFrame != null) {
				startFrame.recycle();
				startFrame = null;
			}
		}
	}
		
	/**
	 * Rewinds and marks the animation as running. The invalidate triggers the first onDraw, which
	 * keeps itself going through postInvalidateDelayed.
	 */
	public void startAnimation () {
		frameNr = 0;
		running = true;
		if ( startFrame == null ) {
			Log.w(TAG, "StartFrame is NULL");
		}
		else {
			Log.w(TAG, "StartFrame is not NULL");
		}
		this.setWillNotDraw(false);

		invalidate();		// starts onDraw()
	}
	
	/**
	 * The invalidate only schedules a draw, so by the time onDraw runs, running is already false
	 * and the frame is not advanced. Views that do not auto-start also stop drawing altogether.
	 */
	public void stopAnimation () {
		invalidate();
		
		running = false;
		isLooping=false;
		if (!isAutoStart()) {
			setWillNotDraw (true);
		}
	}
	
	@Override
	public void onClick (View v) {
		Log.w(TAG, "onClick BASIC INTERACTION not implemented");

		if ( running ) {
			Log.w(TAG, "Running true");
			stopAnimation();
		}

		if ( basicInteraction.isPlayable() ) {
			setBackgroundColor(Color.TRANSPARENT);
			startAnimation();  // sets running = true; frameNr = 0;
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
	}

	/**
	 * Loads every asset's bitmap at the element's size in order, asset i into slot i; the returned
	 * string is only a marker.
	 */
	private class DownloadBitmapsFromDB extends AsyncTask<Context, Integer, String> {

		private Context mContext;
		AssetAnimationView assetAnim;
		Element elem;



		public DownloadBitmapsFromDB(Context context, AssetAnimationView av, Element element){
				 mContext = context;
			assetAnim = av;
			elem = element;

		}

		protected String doInBackground(Context... contexts){

			Log.d("Anim:","Coming here: ");
			int start = 0;
			if (numFrames>30)
				start = 40;
			for (int i=0; i<numFrames; i++) {
				Log.d("Anim:","Coming here: "+i);
				bitmapsToLoad[i] = assetAnim.assets.get(i).getBitmap((int) elem.getWidth(), (int) elem.getHeight());
				start++;
			}


			return "OK";

		}
	@Override
		protected void onPostExecute(String result) {

		 Log.i("TAG", "finished installation thread");

	}

}
}
