package com.welbebex.android.qbook.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A ring centred in the bounds, sized like a GradientDrawable ring: an inner radius and a
 * thickness in pixels, or, where a ratio is above 0, the bounds' width divided by that ratio.
 */
public class RingDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int innerRadius;
	private final int thickness;
	private final float innerRadiusRatio;
	private final float thicknessRatio;

	public RingDrawable(int innerRadius, int thickness, float innerRadiusRatio, float thicknessRatio) {
		this.innerRadius = innerRadius;
		this.thickness = thickness;
		this.innerRadiusRatio = innerRadiusRatio;
		this.thicknessRatio = thicknessRatio;
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float radius = innerRadiusRatio > 0 ? bounds.width() / innerRadiusRatio : innerRadius;
		float width = thicknessRatio > 0 ? bounds.width() / thicknessRatio : thickness;
		paint.setStrokeWidth(width);
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius + width / 2, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
