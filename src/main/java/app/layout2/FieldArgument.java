package app.layout2;

/**
 * One element of an ADDRESSBLOCK or GREETINGLINE format, written <<prefix_NAME_suffix>>: the
 * name of the address part (FIRST0, LAST0, CITY ...; BEFORE and AFTER for the greeting's
 * surrounding text) and the text written before and after its value.
 */
final class FieldArgument {
	private final String name;
	private final String prefix;
	private final String suffix;

	FieldArgument(String name, String prefix, String suffix) {
		this.name = name;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	/**
	 * The name of the address part, as written in the format.
	 */
	final String getName() {
		return this.name;
	}

	/**
	 * The text written before the value.
	 */
	final String getPrefix() {
		return this.prefix;
	}

	/**
	 * The text written after the value.
	 */
	final String getSuffix() {
		return this.suffix;
	}

	/**
	 * The literal text of the element (prefix and suffix together): what BEFORE and AFTER carry.
	 */
	final String getValue() {
		return this.prefix + this.suffix;
	}
}
