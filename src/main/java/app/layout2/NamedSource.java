package app.layout2;

/**
 * The list label worked out for a paragraph, as a REF or LISTNUM field shows it: the label text,
 * the run properties it is shown with and the numbering format state it came from (null for a
 * notice such as "Main Document Only.").
 */
final class NamedSource {
	private final String name;
	private final RunSource attributes;
	private final ListNumberState options;

	NamedSource(String name, RunSource attributes) {
		this(name, attributes, null);
	}

	NamedSource(String name, RunSource attributes, ListNumberState options) {
		this.name = name;
		this.attributes = attributes;
		this.options = options;
	}

	/**
	 * The label text.
	 */
	final String getName() {
		return this.name;
	}

	/**
	 * The run properties the label is shown with, or null.
	 */
	final RunSource getSource() {
		return this.attributes;
	}

	final boolean hasSource() {
		return this.attributes != null;
	}

	/**
	 * The numbering format state, or null.
	 */
	final ListNumberState getOptions() {
		return this.options;
	}

	/**
	 * A label with text can stand in for its paragraph.
	 */
	final boolean isValidName() {
		return this.name != null && this.name.length() > 0;
	}
}
