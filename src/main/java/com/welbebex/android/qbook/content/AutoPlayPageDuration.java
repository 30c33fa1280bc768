package com.welbebex.android.qbook.content;

/**
 * For one page, the narrated text element whose timings last longest, and that duration.
 */
public class AutoPlayPageDuration {

	private final int page;
	private final int elementId;
	private final double duration;

	public AutoPlayPageDuration(int page, int elementId, double duration) {
		this.page = page;
		this.elementId = elementId;
		this.duration = duration;
	}

	public int getElementId() {
		return elementId;
	}
}
