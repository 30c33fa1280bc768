/*
 * Holds one styling span over a text range of an Asset: font, size, colour string and status, all
 * fixed at construction. The colour string is parsed once into an ARGB int, while the font size is
 * scaled by the current configuration on each read.
 */
package com.welbebex.android.qbook.content;

import android.graphics.Color;

import com.welbebex.android.qbook.QBookApplication;

public class TextAttribute extends AbstractQbookObject {

	private static final long serialVersionUID = 10010010010011L;
	private final Asset asset;
	private final int location;
	private final int length;
	private final Font font;
	private final int status;
	private final double fontSize;
	private final String colorForeground;
	private final int textColor;


	public TextAttribute (int id, Asset asset, int location, int length, Font font, double fontSize,  String colString, int status ) {
		super(id);
		this.asset = asset;
		this.location = location;
		this.length = length;
		this.status = status;
		this.font = font;
		this.fontSize = fontSize;
		this.colorForeground = colString;
		// A null colour falls back to black; a string that Color.parseColor cannot read makes the
		// constructor throw IllegalArgumentException.
		if (colorForeground != null) {
			this.textColor = Color.parseColor(colorForeground);
		}
		else {
			this.textColor = Color.BLACK;  // Default choice
		}
	}
	
	public Asset getAsset() {
		return asset;
	}
	
	public int getLocation() {
		return location;
	}
	
	public int getLength() {
		return length;
	}
	
	public Font getFont() {
		return font;
	}
	
	public int getStatus() {
		return status;
	}
	
	public double getFontSize() {
		// Overwrites the inherited scaleFactor on every call, so size 20 with an adjustment of 1.5
		// returns 30.0.
		scaleFactor = QBookApplication.getConfigManager().getFontScaleAdjustment();
		return fontSize * scaleFactor;
	}
	
	public String getColorForeground() {
		return colorForeground;
	}
	
	public int getTextColor() {
		return textColor;
	}
}
