package com.welbebex.android.qbook.views;

import android.graphics.Bitmap;

import com.welbebex.android.qbook.content.SketchImage;

/**
 * What PaintActivity and ColorSelectorAdapter use of a painting surface (PaintView, PaintSurfaceView).
 */
public interface PaintModeSupport {

	void setBrushWidth(int width);

	void setBrushColor(int argb);

	void deletePainting();

	Bitmap getPaintBitmap();

	void paintBitmap(Bitmap bitmap);

	void undo();

	SketchImage getSketchImage();

	void setSketchImage(SketchImage sketchImage);

	Bitmap getSketchBitmap();

	void recycle();
}
