/*
 * Converts dp to px and back by multiplying or dividing by the display density and rounding to the
 * nearest pixel.
 */
package com.welbebex.android.qbook;

import android.content.Context;

/**
 * Conversions between density-independent pixels and screen pixels.
 */
public class QBookUtils {

	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int pxToDp(Context context, int px) {
		// At density 1.5, 7 px gives round(4.67) = 5 dp.
		return Math.round(px / context.getResources().getDisplayMetrics().density);
	}
}
