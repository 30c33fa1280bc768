/*
 * Visible object with no state beyond what its superclass holds; only classes in this package can
 * construct it.
 */
package com.welbebex.android.qbook.content;

public class Viewport extends AbstractVisibleQBookObject {

	private static final long serialVersionUID = 1001001001009L;
	
	Viewport(int id, String identifier, double scaleFactor, double x, double y, double width, double height ) {
		super(id, identifier, scaleFactor, x, y, width, height);
	}

}
