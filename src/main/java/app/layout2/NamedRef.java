package app.layout2;

import app.core.CalendarDate;

/**
 * Named date/time ref
 *
 */
final class NamedRef {
	private String name;
	/**
	 * This may be null when the name has no calendar reference.
	 */
	private CalendarDate reference;

	/**
	 * Constructs an instance of this class.
	 * @param name the name
	 * @param reference the calendar reference, if any
	 */
	NamedRef(String name, CalendarDate reference) {
		this.name = name;
		this.reference = reference;
	}
	
	final String getName() {
		return name;
	}
	
	final CalendarDate getReference() {
		return reference;
	}
}
