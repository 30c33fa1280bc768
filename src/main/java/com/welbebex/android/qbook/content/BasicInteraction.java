package com.welbebex.android.qbook.content;

/**
 * One row of basic_interactions: how an element reacts to a tap. stream_name holds the command
 * (a page number, a URL, switch_language:..., show_image, ...).
 */
public class BasicInteraction extends AbstractQbookObject {

	private static final long serialVersionUID = 1001001001005L;

	private final Element element;
	private final boolean senses;
	private final boolean triggers;
	private final boolean enabled;
	private final int priority;
	private final String streamName;

	public BasicInteraction(int id, Element element, boolean senses, boolean triggers, boolean enabled, int priority, String streamName) {
		super(id);
		this.element = element;
		this.senses = senses;
		this.triggers = triggers;
		this.enabled = enabled;
		this.priority = priority;
		this.streamName = streamName;
	}

	public String getCommand() {
		return streamName;
	}

	/**
	 * An enabled interaction that senses a tap plays its element on that tap.
	 */
	public boolean isPlayable() {
		return enabled && senses;
	}
}
