package com.welbebex.android.qbook.content;

/**
 * An object with a frame in book coordinates. The fields hold the unscaled values; the getters
 * return them multiplied by the scale factor, i.e. in screen pixels.
 */
public abstract class AbstractVisibleQBookObject extends AbstractQbookObject {

	private static final long serialVersionUID = 1001001001002L;

	protected String identifier;
	protected double x;
	protected double y;
	protected double width;
	protected double height;

	public AbstractVisibleQBookObject(int id, String identifier, double scaleFactor, double x, double y, double width, double height) {
		super(id);
		this.identifier = identifier;
		this.scaleFactor = scaleFactor;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public String getIdentifier() {
		return identifier;
	}

	public double getX() {
		return x * scaleFactor;
	}

	public double getY() {
		return y * scaleFactor;
	}

	public double getWidth() {
		return width * scaleFactor;
	}

	public double getHeight() {
		return height * scaleFactor;
	}
}
