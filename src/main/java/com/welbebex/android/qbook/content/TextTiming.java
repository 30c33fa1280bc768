/*
 * Holds one timing entry for an Element: a named text range given by location and length on a
 * track, a start and a duration, and an optional command. Location and length can still be changed
 * after construction; everything else is read-only.
 */
package com.welbebex.android.qbook.content;

public class TextTiming extends AbstractQbookObject {

	private static final long serialVersionUID = 10010010010012L;
	Element element;
	String name;
	double start; 
	double duration; 
	int location; 
	int length;
	int trackNumber;
	String command;


	public TextTiming (
				int id, 
				Element element, 
				String name, 
				double start, 
				double duration, 
				int location, 
				int length, 
				int trackNumber,
				String command
			) {
		
		super(id);
		this.element = element;
		this.name = name;
		this.start = start;
		this.duration = duration;
		this.location = location;
		this.length = length;
		this.trackNumber = trackNumber;
		this.command = command;
	}

	
	public void setLocation(int value) {
		location = value;
	}

	public void setLength(int value) {
		length = value;
	}

	public Element getElement() {
		return element;
	}

	public String getName() {
		return name;
	}

	public double getStart() {
		return start;
	}
	
	public double getDuration() {
		return duration;
	}

	public int getLocation() {
		return location;
	}

	public int getLength() {
		return length;
	}
	
	public int getTrackNumber() {
		return trackNumber;
	}

	public String getCommand() {
		// Stores the empty string in place of null, so this getter never returns null.
		if (command == null) {
			command = ""; // Return empty command
		}
		return command;
	}

}
