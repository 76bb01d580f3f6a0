/*
 * Holds the parsed parts of one style: its id, name and basedOn reference, three font slots,
 * arrays of borders, tabs and shadings, and a numbering node. Every field starts null and is set
 * only through its setter, so code that reads a field must allow for null until that field is
 * filled.
 */
package app.layout2;

final class StyleDefinition extends ListHolder {
	private DrawingStyleProperties asciiFont;
	private KeyValuePair[] borders;
	private ContainerNode numbering;
	private KeyValuePair[] tabs;
	private DrawingStyleProperties eastAsiaFont;
	private NamedValue3[] shadings;
	private DrawingStyleProperties hAnsiFont;
	private String styleId;
	private String styleName;
	private String basedOn;

	StyleDefinition(String rawStyleId) {
	}

	final String getStyleId() {
		return this.styleId;
	}

	final void setBasedOn(String basedOn) {
		this.basedOn = basedOn;
	}

	final void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	final void setStyleId(String styleId) {
		this.styleId = styleId;
	}

	final void setEastAsiaFont(DrawingStyleProperties eastAsiaFont) {
		this.eastAsiaFont = eastAsiaFont;
	}

	final void setHAnsiFont(DrawingStyleProperties hAnsiFont) {
		this.hAnsiFont = hAnsiFont;
	}

	final void setAsciiFont(DrawingStyleProperties asciiFont) {
		this.asciiFont = asciiFont;
	}

	/**
	 * The array is kept as passed, not copied, and getBorders returns that same array, so changing
	 * its elements changes this style's borders. Tabs and shadings behave the same way.
	 */
	final void setBorders(KeyValuePair[] borders) {
		this.borders = borders;
	}

	final void setNumbering(ContainerNode numbering) {
		this.numbering = numbering;
	}

	final void setTabs(KeyValuePair[] tabs) {
		this.tabs = tabs;
	}

	final void setShadings(NamedValue3[] shadings) {
		this.shadings = shadings;
	}

	final DrawingStyleProperties getEastAsiaFont() {
		return eastAsiaFont;
	}

	final DrawingStyleProperties getHAnsiFont() {
		return hAnsiFont;
	}

	final DrawingStyleProperties getAsciiFont() {
		return asciiFont;
	}

	final ContainerNode getNumbering() {
		return numbering;
	}

	final String getBasedOn() {
		return basedOn;
	}

	final KeyValuePair[] getBorders() {
		return borders;
	}

	final KeyValuePair[] getTabs() {
		return tabs;
	}

	final NamedValue3[] getShadings() {
		return shadings;
	}

	final String getStyleName() {
		return styleName;
	}	
}
