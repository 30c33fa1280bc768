/*
 * Moves and tilts an image asset in response to tilt broadcasts, which gives a parallax effect.
 * While the view is attached, a local broadcast receiver passes pitch and roll to setRotationPitch
 * and setRotationRoll. Those methods clamp the values and turn them into target margin offsets
 * scaled by the parallax intensity. Each onDraw steps the shown rotation and margins one unit
 * toward those targets, adds the margins to the layout margins captured on the first draw, and
 * rotates the view about its centre.
 */
package com.welbebex.android.qbook.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.FrameLayout;

import com.welbebex.android.qbook.content.Asset;

public class ParallaxImageAssetView extends ImageAssetView {
	@SuppressWarnings("unused")
	private static final String TAG = "ParallaxImageAssetView";
	
	/**
	 * Pitch is clamped to ±10 degrees and roll to ±6 before either is used.
	 */
	private int maxRotationPitch = 10;
	private int maxRotationRoll = 6;
	
	/**
	 * Pixels of margin shift per unit of tilt; at the default 0 the view rotates but never moves.
	 */
	private int mParallaxIntensity = 0;
	
	private float mRotationPitch = 0;
	private float mRotationRoll = 0;
	/**
	 * Displayed rotation in whole degrees; onDraw moves it by one per draw toward the truncated
	 * target, so a pitch of 4.7 settles at 4.
	 */
	private int mCurrentRotationPitch = 0;
	private int mCurrentRotationRoll = 0;
	
	/**
	 * Layout margins captured on the first draw; offsets are always added to these, never to the
	 * already-shifted margins.
	 */
	private int mOriginalLeftMargin = 0;
	private int mOriginalTopMargin = 0;
	private int mCurrentLeftMargin = 0;
	private int mCurrentTopMargin = 0;
	/**
	 * Target margin offsets; the next setRotationPitch or setRotationRoll call overwrites any
	 * value set through the adjust setters.
	 */
	private int mLeftMargin = 0;
	private int mTopMargin = 0;
	
	private Boolean mHasFlagged = false;
	
	private BroadcastReceiver broadcastReceiver;

	public ParallaxImageAssetView(Context context, Asset asset) {
		super(context, asset);
		
		broadcastReceiver = null;
		
        final ParallaxImageAssetView view = this;
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				float rotationPitch = intent.getFloatExtra("rotationPitch", 0);
				float rotationRoll = intent.getFloatExtra("rotationRoll", 0);
				view.setRotationPitch(rotationPitch);
				view.setRotationRoll(rotationRoll);
				// Only the targets change here; invalidate lets onDraw step toward them.
				view.invalidate();
			}
		};
	}

	/** The view follows the tilt while it is on screen. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
		localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("QBookNotification.action.ParallaxMoving"));		
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
	}
	
	public void setParallaxIntensity(int value) {
		mParallaxIntensity = value;
	}
	
	public int getParallaxIntensity() {
		return mParallaxIntensity;
	}
	
	public void setTopMarginAdjust(int value) {
		mTopMargin = value; 
	}
	
	public void setLeftMarginAdjust(int value) {
		mLeftMargin = value; 
	}
	
	public void setRotationPitch(float value) {
		if (value > maxRotationPitch) {
			value = maxRotationPitch;
		}
		
		if (value < -maxRotationPitch) {
			value = -maxRotationPitch;
		}
		mRotationPitch = value;
		
		// Example with intensity 2: pitch 6 gives -(6 / 3) * 2 = -4, a shift of 4 pixels to the
		// left, and a negative pitch shifts right.
		mLeftMargin = (int)((value / 3) * mParallaxIntensity * -1);
	}
	
	public void setRotationRoll(float value) {
		if (value > maxRotationRoll) {
			value = maxRotationRoll;
		}
		
		if (value < -maxRotationRoll) {
			value = -maxRotationRoll;
		}

		mRotationRoll = value;

		// Example with intensity 3: roll 7 is clamped to 6, so the target is (6 / 2) * 3 = 9
		// pixels down.
		mTopMargin = (int)((value / 2) * mParallaxIntensity);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {		
		// The cast requires the parent to supply FrameLayout.LayoutParams.
		FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams)getLayoutParams();

		if(!mHasFlagged){
			mOriginalLeftMargin = layoutParam.leftMargin;
			mOriginalTopMargin = layoutParam.topMargin;
			mHasFlagged = true;
		}
		
		// Each draw moves rotation one degree and each margin one pixel toward its target, so a
		// large tilt change is eased over several draws instead of jumping.
		if (((int)mRotationPitch) > mCurrentRotationPitch) {
			mCurrentRotationPitch++;
		}
		if (((int)mRotationRoll) > mCurrentRotationRoll) {
			mCurrentRotationRoll++;
		}
		
		if (((int)mRotationPitch) < mCurrentRotationPitch) {
			mCurrentRotationPitch--;
		}
		if (((int)mRotationRoll) < mCurrentRotationRoll) {
			mCurrentRotationRoll--;
		}
		
		if (mLeftMargin > mCurrentLeftMargin) {
			mCurrentLeftMargin++;
		}
		
		if (mLeftMargin < mCurrentLeftMargin) {
			mCurrentLeftMargin--;
		}
		
		if (mTopMargin > mCurrentTopMargin) {
			mCurrentTopMargin++;
		}
		
		if (mTopMargin < mCurrentTopMargin) {
			mCurrentTopMargin--;
		}
		
		layoutParam.leftMargin = mOriginalLeftMargin + mCurrentLeftMargin;
		layoutParam.topMargin = mOriginalTopMargin + mCurrentTopMargin;
		
		this.setLayoutParams(layoutParam);
		
		// Pivoting about the centre makes the tilt rotate the image in place.
		this.setPivotX(this.getWidth() / 2);
		this.setPivotY(this.getHeight() / 2);
		this.setRotationX(mCurrentRotationPitch);
		this.setRotationY(mCurrentRotationRoll);
	}
}
