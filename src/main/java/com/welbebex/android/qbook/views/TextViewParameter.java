package com.welbebex.android.qbook.views;

/**
 * Text layout values a book's main activity supplies.
 */
public interface TextViewParameter {

	int getTextGravity();

	/**
	 * Factor for the amount text and images are inset from their cell frame.
	 */
	double getMarginIncreaseFactor();
}
