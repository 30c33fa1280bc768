/*
 * A finger-drawing surface that renders on its own thread. Touch events add points to the current
 * stroke and draw it onto an offscreen bitmap. Each finished stroke is stored with its pen, so
 * undo can clear the bitmap and replay the rest. The render thread runs between surfaceCreated and
 * surfaceDestroyed: it paints white, then the painting, then the sketch, and then waits on the
 * holder's monitor until paintNotifcation is called or 2.5 s pass. The same holder lock guards
 * setSketchImage and recycle, so bitmaps are not swapped or recycled in the middle of a frame.
 */
package com.welbebex.android.qbook.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welbebex.android.qbook.content.SketchImage;

import java.util.ArrayList;
import java.util.List;

public class PaintSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable, PaintModeSupport {
		
	/**
	 * Its monitor is both the lock and the wait/notify point between the UI thread and the render
	 * thread.
	 */
	private final SurfaceHolder holder;
	private Thread paintThread = null;
	/**
	 * It is volatile so the render thread sees the false that surfaceDestroyed writes on the UI
	 * thread.
	 */
	private volatile boolean running = false;

	/**
	 * Strokes are drawn onto this bitmap, whose size comes from the constructor arguments and not
	 * from the surface.
	 */
	private final Bitmap paintBitmap;
	private final Canvas paintCanvas;
	
	private SketchImage sketchImage;
	private Bitmap sketchBitmap;
	
	/**
	 * newPen and setUpBrushColor replace this Paint rather than change it, so each DrawStep keeps
	 * the Paint its stroke used.
	 */
	private Paint pen;
	private final Path path;
	private static final float TOUCH_TOLERANCE = 4;
	private float mX, mY;
	
	/**
	 * Finished strokes in drawing order; undo removes the last one and replays the others.
	 */
	private List<DrawStep> steps;
	/**
	 * Points of the stroke in progress, started again on each ACTION_DOWN and handed to a DrawStep
	 * on ACTION_UP.
	 */
	private List<FPoint> pointsTemp;
	

	private static final String TAG = "PaintSurfaceView";

	private class DrawStep {
		public Paint pen;
		public List<FPoint> points;
	}

	private class FPoint {
		public float x;
		public float y;

		public FPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	
	public PaintSurfaceView(Context context,
	                     int width, 
	                     int height,
	                     int brushWidth,
	                     int brushColor ) {

        super(context);

        steps = new ArrayList<DrawStep>();
        newPen(brushWidth, brushColor);
		paintBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);
		paintCanvas = new Canvas( paintBitmap );
		path = new Path();

		holder = getHolder();
		
		//Set the surface up to have per pixel alpha capabilities 
		//with transparency.
		holder.setFormat(PixelFormat.TRANSPARENT);
		
		holder.addCallback(this);

	}

	public void setUpBrushColor(String hex) {
		
		int colorTemp =  Color.parseColor(hex);
		
	    // Keeps the RGB and caps alpha at 0xCC, e.g. "#FF0000" gives 0xFFFF0000 & 0xCCFFFFFF =
	    // 0xCCFF0000.
	    int colorALpha = 0xCCFFFFFF & colorTemp; //Set the opacity of the brush
		
	    pen = new Paint(pen); // earlier steps keep the Paint they were drawn with
	    pen.setColor(colorALpha); //Set the color of the brush
		
	}
	
	/**
	 * Builds a round-capped, antialiased stroke pen. Pure white becomes fully transparent, and
	 * with SRC mode the transparent pixels overwrite the bitmap, so a white pen erases; other
	 * colors have alpha capped at 0xCC.
	 */
	private void newPen(int brushWidth, int brushColor) {
        pen = new Paint();
		pen.setStyle( Paint.Style.STROKE );
		pen.setStrokeCap(Paint.Cap.ROUND);
		
		pen.setAntiAlias(true);
		
		pen.setStrokeWidth( brushWidth );
		
		if( brushColor == 0xFFFFFFFF ) {
			pen.setColor( 0x00000000 );
		} else {
			pen.setColor( 0xCCFFFFFF & brushColor );
		}

		pen.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}
	
	
	/**
	 * Repaints the surface from a separate thread
	 */
	@Override
	public void run() {
		Canvas canvas;
		
		// Each pass repaints once and then sleeps until notified, so an idle surface is repainted
		// at most once every 2.5 s.
		while( running ) {
			
			synchronized( holder ) {
				
				if( holder != null && holder.getSurface().isValid() ) {
				
					canvas = holder.lockCanvas();
		
					//Draw a white rectangle on the canvas, 
					//this effectively erases what was 
					//previously on the canvas)
					if( canvas != null ) {
						
						// An opaque white base, then the painting, then the sketch on top of both.
						canvas.drawColor(0xFFFFFFFF);
						canvas.drawBitmap( paintBitmap, 0, 0, null );
						if(sketchBitmap != null) {
							
							canvas.drawBitmap(sketchBitmap, 0, 0, null);
							
						}
			
						// Unlock the canvas to show the view
						holder.unlockCanvasAndPost(canvas);
						
					}

					// This runs while holding the holder's lock, which wait requires; wait
					// releases the lock so the UI thread can notify or swap the sketch.
					waitForPaintNotification();
					
				}
				
			}
			
		}
		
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
		// A move shorter than 4 px on both axes does not extend the path. For example, from
		// (10,10), a point at (12,13) is ignored, while (15,10) adds a curve with control point
		// (10,10) that ends at the midpoint (12.5,10).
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
		// Ends the path at the last point that passed the tolerance check.
		path.lineTo( mX, mY );
        paintCanvas.drawPath( path, pen );
	}

	@Override 
	public void undo() {
		
		if( steps.size() > 0 ) {

			steps.remove( steps.size() - 1 );
			// CLEAR makes every pixel transparent, so the removed stroke does not survive the
			// replay.
			paintCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR );
			
			for( int s=0; s < steps.size(); s++ ) {

				DrawStep drawStep = steps.get(s);
			
				for( int p=0; p < drawStep.points.size(); p++ ) {

					FPoint point = drawStep.points.get(p);
				
					// In the replay, the first point starts the path, the last only closes it and
					// every other point goes through the tolerance check; a one-point stroke only
					// gets draw_start.
					if( p == 0 ) {
						draw_start( point.x, point.y, drawStep.pen );
					} else if( p == ( drawStep.points.size() - 1 ) ) {
						draw_up( drawStep.pen );
					} else {
						draw_move( point.x, point.y, drawStep.pen );
					}
					
				}
			
			}
		
			paintNotifcation();

		}
		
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
		
		// Every touch event wakes the render thread, including actions the switch ignores.
		paintNotifcation();
		
		return true;
		
	}
	
	private void waitForPaintNotification() {
		
		try {
			
			// The timed wait lets the loop check running again even without a notify.
			holder.wait( 2500 );
			
		} catch( InterruptedException e ) { 
			
			Log.e( TAG, e.getMessage() );
			
		}
		
	}
	
	private void paintNotifcation() {
		
		synchronized( holder ) { 
			
			holder.notify(); 
			
		}
		
	}
	
	@Override
	public void surfaceChanged( SurfaceHolder holder, 
	                            int format, 
	                            int width,
	                            int height ) { }
	
	@Override
	public void surfaceCreated( SurfaceHolder holder ) {
		
		// Each surface creation starts a new thread. surfaceDestroyed clears the flag, wakes the
		// thread and waits for it to end.
		running = true;
		paintThread = new Thread( this );
		paintThread.start();
		
	}
	
	@Override
	public void surfaceDestroyed( SurfaceHolder holder ) {
		// First clear the flag, then wake the thread out of its wait, then join, which blocks
		// until the loop has ended.
		running = false;
		paintNotifcation();
		try {
			paintThread.join();
		} catch( InterruptedException e ) {
			Log.e( TAG, e.getMessage() );
		}
	}

	@Override
	public void setBrushWidth( int width ) {
		
        // Passing the current color back through newPen keeps it unchanged, because masking 0xCC
        // alpha again still gives 0xCC.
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
		// A new list replaces the strokes, and the bitmap is cleared to transparent, so undo has
		// nothing left to replay.
		steps = new ArrayList<DrawStep>();
		paintCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR );
		paintNotifcation();
	}
	
	@Override
	public Bitmap getPaintBitmap() { return paintBitmap; }

	@Override
	public void paintBitmap(Bitmap bitmap) {
		
		// The loaded bitmap replaces the painting but not the stroke list, so a later undo clears
		// it and replays only the recorded strokes.
		paintCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR ); //Clear the paint drawing
		paintCanvas.drawBitmap(bitmap, 0, 0, null); //Draw the saved drawing
		
		paintNotifcation();
		
	}

	@Override
	public SketchImage getSketchImage() { return sketchImage; 	}
	
	@Override
	public void setSketchImage(SketchImage sketchImage) {
		
		// The swap and recycle happen under the render lock, so run never draws the old bitmap
		// after it has been recycled.
		synchronized( holder ) {
			
			this.sketchImage = sketchImage;
			
			if( this.sketchBitmap != null ) {
				
				sketchBitmap.recycle();
				
			}
			
			sketchBitmap = this.sketchImage.getBitmap();
			
		}
		
		paintNotifcation();
		
	}
	
	public Bitmap getSketchBitmap() { return sketchBitmap; }
	
	@Override
	public void recycle() {
		
		// Holding the render lock stops a frame in progress from drawing these bitmaps while they
		// are recycled.
		synchronized( holder ) { 
			
			paintBitmap.recycle();
			if(sketchBitmap != null) {
			
				sketchBitmap.recycle();
				
			}
			sketchImage = null;
			
		}
		
	}

}
