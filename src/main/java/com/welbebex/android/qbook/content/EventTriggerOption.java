package com.welbebex.android.qbook.content;

/**
 * One row of event_trigger_options. The options column holds the start delay in milliseconds
 * (see schema.sql); an empty options text means no delay.
 */
public class EventTriggerOption {

	private final Boolean autoStart;
	private final Boolean repeat;
	private final String targetIdentifiers;
	private final String options;

	/**
	 * A trigger with a target (a viewport, for a type 400 link) can be followed.
	 */
	public boolean shouldTargetViewPort;

	public EventTriggerOption(Boolean autoStart, Boolean repeat, String targetIdentifiers, String options) {
		this.autoStart = autoStart;
		this.repeat = repeat;
		this.targetIdentifiers = targetIdentifiers;
		this.options = options;
		this.shouldTargetViewPort = targetIdentifiers != null && !targetIdentifiers.isEmpty();
	}

	public String getTargetIdentifier() {
		return targetIdentifiers;
	}

	public int getStartDelay() {
		if (options == null || options.trim().isEmpty())
			return 0;
		return Integer.parseInt(options.trim());
	}
}
