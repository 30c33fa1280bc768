package com.welbebex.android.qbook.views;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Sets a typeface and a text size in pixels on the text it covers.
 */
public class FontSpan extends TypefaceSpan {

	private final Typeface typeface;
	private final int size;

	public FontSpan(String name, Typeface typeface, int size) {
		super(name);
		this.typeface = typeface;
		this.size = size;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		apply(paint);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	private void apply(TextPaint paint) {
		paint.setTypeface(typeface);
		paint.setTextSize(size);
	}
}
