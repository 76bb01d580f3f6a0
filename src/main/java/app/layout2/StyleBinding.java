/*
 * Holds a name, label, value and Footnote style that are set by the constructor and never changed
 * afterwards, since no setters exist.
 */
package app.layout2;

final class StyleBinding {
	private String name;

	private String label;
	private String value;
	private Footnote style;

	StyleBinding(String name, String label, String value, Footnote style) {
		this.name = name;
		this.label = label;
		this.value = value;
		this.style = style;
	}

	final Footnote getStyle() {
		return this.style;
	}

	final String getValue() {
		return this.value;
	}

	final String getLabel() {
		return this.label;
	}

	final String getName() {
		return this.name;
	}
}
