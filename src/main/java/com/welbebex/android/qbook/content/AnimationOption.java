/*
 * Holds the playback settings of one animated element: frame interval, whether and how often it
 * loops, whether it freezes when done, and whether it starts by itself. Values are set once in the
 * constructor, and the class has no setters.
 */
package com.welbebex.android.qbook.content;

public class AnimationOption extends AbstractQbookObject {
	private static final long serialVersionUID = 1001001001003L;
	
	Element element = null;
	
	int frameInterval;
	boolean loop;
	int loopInterval;
	boolean freezesWhenDone;
	boolean autoStart;
	
	public AnimationOption(final int id, Element element, int frameInterval, boolean loop, int loopInterval, boolean freezesWhenDone, boolean autoStart) {
		super(id);
		this.element = element;
		
		this.frameInterval =frameInterval;
		this.loop = loop;
		this.loopInterval =loopInterval;
		this.freezesWhenDone =freezesWhenDone;
		this.autoStart =autoStart;
		
	}
	
	

	public Element getElement() {
		return element;
	}





	public int getFrameInterval() {
		return frameInterval;
	}

	public boolean isLoop() {
		return loop;
	}




	public int getLoopInterval() {
		return loopInterval;
	}




	public boolean isFreezesWhenDone() {
		return freezesWhenDone;
	}

   public boolean isAutoStart() {
		return autoStart;
	}
	
	
}
