package com.welbebex.android.qbook.content;

import java.io.Serializable;

/**
 * Base of every object read from a book: its row id and the scale factor that maps the book's
 * base size onto the screen.
 */
public abstract class AbstractQbookObject implements Serializable {

	private static final long serialVersionUID = 1001001001001L;

	protected int id;
	protected double scaleFactor = 1.0;

	public AbstractQbookObject(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public double getScaleFactor() {
		return scaleFactor;
	}
}
