/*
 * A finger-drawing View that draws strokes onto an offscreen bitmap and repaints through
 * invalidate. onDraw paints white, then the sketch, then the painting bitmap. A painting loaded
 * through paintBitmap becomes the base that undo starts from again, with the recorded strokes
 * replayed on top; deletePainting drops both the strokes and that base.
 */
package com.welbebex.android.qbook.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.welbebex.android.qbook.content.SketchImage;

import java.util.ArrayList;
import java.util.List;

public class PaintView extends View implements PaintModeSupport {
	
	/** Paint Members. */
	private Paint pen;
	private final Canvas paintCanvas;
	private final Path path;
	
	private SketchImage sketchImage;
	
	private Bitmap paintBitmap;
	private Bitmap sketchBitmap;
	/**
	 * The base painting that undo restores before replaying strokes; the view keeps this bitmap
	 * itself and recycles it in deletePainting.
	 */
	private Bitmap savedPaintBitmap;
	
	private static final float TOUCH_TOLERANCE = 4;
	
	private List<DrawStep> steps;
	private List<FPoint> pointsTemp;
	private float mX, mY;
	private boolean shouldDrawBase = true;
	
	private class DrawStep {
		public Paint pen;
		public List<FPoint> points;
	}

	/**
	 * By default it uses the screen's pixel size, brush width 0 and black, which newPen turns into
	 * 0xCC000000.
	 */
	public PaintView(Context context) { this(context,context.getResources().getDisplayMetrics().widthPixels,context.getResources().getDisplayMetrics().heightPixels,0,0xFF000000); }
	
	public PaintView(Context context, int width, int height, int brushSize,
			int brushColor) {
		super(context);
		
		steps = new ArrayList<DrawStep>();
		
		newPen(brushSize, brushColor);

		paintBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);
		paintCanvas = new Canvas( paintBitmap );
		path = new Path();
		
	}
	
	private void newPen(int brushSize, int brushColor) {
		pen = new Paint();

		pen.setStyle(Paint.Style.STROKE);
		pen.setStrokeCap(Paint.Cap.ROUND);

		pen.setAntiAlias(true);

		pen.setStrokeWidth(brushSize);

		if (brushColor == 0xFFFFFFFF) {
			pen.setColor(0x00000000);
		} else {
			pen.setColor(0xCCFFFFFF & brushColor);
		}

		// SRC writes the pen's pixels, alpha included, so the transparent pen made from white
		// erases the bitmap.
		pen.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Draw order: white, then the sketch, then the painting (the saved painting with the live
		// strokes on top).
		writeBitmapToCanvas(canvas);

		canvas.drawBitmap(paintBitmap, 0, 0, null);
		
	}
	
	private void touch_start(float x, float y) {
		pointsTemp = new ArrayList<FPoint>();
		pointsTemp.add( new FPoint( x, y ) );
		draw_start( x, y, pen ); 
		
	}
	
	private void draw_start(float x, float y, Paint pen) {
		path.reset();
		path.moveTo(x, y);
		mX = x;
		mY = y;
		paintCanvas.drawPath(path, pen);
	}

	private void touch_move( float x, float y ) {
		pointsTemp.add( new FPoint( x, y ) );
		draw_move( x, y, pen );
	}
	
	private void draw_move(float x, float y, Paint pen) {
		float dx = Math.abs( x - mX );
		float dy = Math.abs( y - mY );
		// A move shorter than 4 px on both axes only redraws the path. From (10,10), a point at
		// (15,10) adds a curve that ends at (12.5,10).
		if ( dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			path.quadTo( mX, mY, (x + mX)/2, (y + mY)/2 );
			mX = x;
			mY = y;
		}
		paintCanvas.drawPath(path, pen);
	}
	
	private void touch_up() {
		DrawStep drawStep = new DrawStep();
		drawStep.pen = pen;
		drawStep.points = pointsTemp;

		steps.add( drawStep );
		draw_up( pen );		
	}

	private void draw_up( Paint pen ) {
		path.lineTo( mX, mY );
        paintCanvas.drawPath( path, pen );
	}
	
	@Override 
	public boolean onTouchEvent( MotionEvent event ) {
		
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN: {
				touch_start( x, y );
				break;
			}
			
			case MotionEvent.ACTION_UP: {
				touch_up();
				break;
			}
			
			case MotionEvent.ACTION_MOVE: {
				touch_move( x, y );
				break;
			}
			
		}
		
		paintNotifcation();
		
		return true;
		
	}
	
	private void paintNotifcation() {
		
		// invalidate only schedules onDraw on the UI thread, so several touch events can lead to a
		// single repaint.
		invalidate();
		
	}
	
	@Override
	public void setBrushWidth( int width ) {
		int currentColor = pen.getColor();
		newPen( width, currentColor );
	}
	
	@Override 
	public void setBrushColor( int argb ) {
		int currentSize = (int) pen.getStrokeWidth();
		newPen( currentSize, argb );
	}
	
	@Override
	public void deletePainting() {
		
		steps.clear();

		paintCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR );
		
		// Without this, the next undo would bring the deleted base painting back.
		if(savedPaintBitmap!=null){
			savedPaintBitmap.recycle();	
			savedPaintBitmap = null;
		}
		
		paintNotifcation();
		
	}
	
	@Override
	public Bitmap getPaintBitmap() { return paintBitmap; }

	@Override
	public void paintBitmap(Bitmap bitmap) {
		
		savedPaintBitmap = bitmap;
		writeSavedPaintingToCanvas(); // as undo does: the painting starts from it, so a save keeps it
		paintNotifcation();
		
	}

	@Override 
	public void undo() {
		
		if( steps.size() > 0 ) {

			steps.remove( steps.size() - 1 );
			
			// Undo starts the painting again from the saved bitmap alone (no white base or sketch:
			// those are drawn under it), then redraws the remaining strokes over it.
			writeSavedPaintingToCanvas();
			
			writeTempStepsToCanvs();
			
			paintNotifcation();

		}
		
	}
	
	private void writeTempStepsToCanvs(){

		for( int s=0; s < steps.size(); s++ ) {

			DrawStep drawStep = steps.get(s);
		
			for( int p=0; p < drawStep.points.size(); p++ ) {

				FPoint point = drawStep.points.get(p);
			
				// Each stroke is replayed as draw_start and then draw_move at the same point,
				// which changes nothing since dx = dy = 0. Every later point goes through
				// draw_move, and draw_up runs after the loop, so a three-point stroke becomes
				// start, four moves, up.
				if( p == 0 ) {
					draw_start( point.x, point.y, drawStep.pen );
					draw_move( point.x, point.y, drawStep.pen );
					
				} else {
					draw_move( point.x, point.y, drawStep.pen );
				}
				
			}
			
			draw_up( drawStep.pen );
		
		}
		
	}
	
	
	private void writeSavedPaintingToCanvas(){
		// Clearing first removes every stroke, so strokes dropped by undo do not remain under the
		// replay.
		paintCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR );
		if(savedPaintBitmap!=null){
			paintCanvas.drawBitmap(savedPaintBitmap, 0, 0, null);
		}
	}
	
	private void writeBitmapToCanvas(Canvas canvas){
		// Clearing before the white fill starts each frame from a blank canvas.
		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR );
		canvas.drawColor(0xFFFFFFFF);

		if(sketchBitmap != null) {
			canvas.drawBitmap(sketchBitmap, 0, 0, null);	
		}
	}
	
	@Override
	public SketchImage getSketchImage() { return sketchImage; 	}
	
	@Override
	public void setSketchImage(SketchImage sketchImage) {
		
		this.sketchImage = sketchImage;
		
		if( this.sketchBitmap != null ) {
			
			sketchBitmap.recycle();
			
		}
		
		sketchBitmap = this.sketchImage.getBitmap();
		
		paintNotifcation();
		
	}

	@Override
	public Bitmap getSketchBitmap() { return sketchBitmap; }
	
	@Override
	public void recycle() {
		
		paintBitmap.recycle();
		if(sketchBitmap != null) {
			
			sketchBitmap.recycle();
			
		}
		sketchImage = null;
		
	}

	private class FPoint {
		public float x;
		public float y;

		public FPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

}
