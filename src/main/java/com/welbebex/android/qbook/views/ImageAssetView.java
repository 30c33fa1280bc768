package com.welbebex.android.qbook.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.welbebex.android.qbook.content.Asset;

/**
 * An ImageView whose background is an "off" bitmap, plus an optional "on" bitmap; toggle() swaps
 * between the two and the public field `on` records which one is showing.
 */
public class ImageAssetView extends ImageView {
 
	private static final String TAG = "ImageAssetView";
	protected Asset asset = null;
	protected Bitmap backgroundBitmapOff = null;
	protected Bitmap backgroundBitmapOn = null;
	public boolean on = false;
	public short buttonPressCount = 0;

	/**
	 * Constructor for the code that used this class.
	 * 
	 * @param context
	 *            The context information that is needed when creating an app
	 *            resource.
	 */
	public ImageAssetView(Context context) {
		super(context);
	}
 
	/**
	 * Constructor for the layout system for this app.
	 * 
	 * @param context
	 *            The context information that is needed when creating an app
	 *            resource.
	 * @param attrs
	 *            Some attributes that are passed back from the UI layout
	 *            system.
	 */
	public ImageAssetView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
 
	public ImageAssetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
 
	/**
	 * Custom constructor we added for this app.
	 * 
	 * @param context
	 *            The context information that is needed when creating an app
	 *            resource.
	 * @param assetOff
	 *            The asset that needs to be placed as background on this
	 *            ImageView.
	 */
	public ImageAssetView(Context context, Asset assetOff) {
		super(context);
		initImageAssetView(assetOff,null);
	}
	
	public ImageAssetView(Context context, Asset assetOff, Asset assetOn) {
		super(context);
		initImageAssetView(assetOff,assetOn);
	}
 
	/**
	 * Function that is called to initialize or change this ImageView using an asset.
	 * @param assetOff
	 * @param assetOn
	 */
	public void initImageAssetView(Asset assetOff, Asset assetOn) {
		
		// Only the off asset is kept; getAsset() never returns the on asset.
		asset = assetOff;
		initBackgroundNew(assetOff, true);
		if (assetOn != null) {
			initBackgroundNew(assetOn, false);
		}
		// The view does no drawing of its own, so everything it shows comes from the background
		// drawable.
		setWillNotDraw(true);
		
		
	}
 
	/**
	 * Function used to initialize the background using an asset.
	 * 
	 * @param asset
	 *            The asset whose image will be the background of this view.
	 */
	protected void initBackgroundNew(Asset asset, boolean isOff) {
	
		// Only the off bitmap is applied at once; the on bitmap is held until toggle() needs it.
		if (isOff) {
			backgroundBitmapOff = asset.getBitmap();
			setBackgroundBitmap(backgroundBitmapOff);
		} else {
			backgroundBitmapOn = asset.getBitmap();
		}
	}
	
	protected void setBackgroundBitmap(Bitmap bitmap) {
		
		Drawable drawable = new BitmapDrawable(getResources(),bitmap);
        setBackground(drawable);
        
	}
	
	protected void initBackground(Asset assetOff,Asset assetOn) {
		
		initBackgroundNew(assetOff, true);
		if (assetOn != null) {
			initBackgroundNew(assetOn, false);
		}
		
	}
 
	/**
	 * Clears resources used by Android
	 */
	@SuppressWarnings("deprecation")
	protected void clearBackground() {
		Log.d(TAG, "Clear background");
		// Both bitmaps are recycled and set to null, so toggle() does nothing afterwards until
		// initImageAssetView is called again.
		if (backgroundBitmapOff != null) {
			backgroundBitmapOff.recycle();
			backgroundBitmapOff = null;
			setBackgroundDrawable((Drawable) null);
		}
		if (backgroundBitmapOn != null) {
			backgroundBitmapOn.recycle();
			backgroundBitmapOn = null;
		}
	}
 
	/**
	 * Used to get the asset for this imageview.
	 * 
	 * @return The asset for this imageview.
	 */
	public Asset getAsset() {
		return asset;
	}
 
	/**
	 * Used to change the asset for this imageview.
	 * 
	 * @param asset
	 *            The new asset to use for the background in this imageview.
	 */
	public void setAsset(Asset asset) {
		this.asset = asset;
	}
	
	public void toggle() {
		
		// Needs both bitmaps; with only an off asset this is a no-op and `on` keeps its value.
		if (backgroundBitmapOff != null && backgroundBitmapOn != null){
		
			Log.d("Happy","Both are not null: ");
			if (on) {
				on = false;
				setBackground(null);
				
				Drawable drawable = new BitmapDrawable(getResources(),backgroundBitmapOff);
				setBackground(drawable);
	
			} else {
				
				on = true;
				setBackground(null);
			
				Drawable drawable = new BitmapDrawable(getResources(),backgroundBitmapOn);
				setBackground(drawable);
			}
		}
	}

	public void MakeAllImagesNormal(){
	
		// Forces the off state whatever the current state, without checking whether an on bitmap
		// exists.
		on = false;
		Log.d("Happy","On is true "+on);
		
		setBackground(null);
		
		Drawable drawable = new BitmapDrawable(getResources(),backgroundBitmapOff);
		setBackground(drawable);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		
		super.onDetachedFromWindow();
		// A view that is detached and then re-attached shows no background until it is initialised
		// again.
		clearBackground();

	}
	
}
