/*
 * Plain holder of a text style: title, style code, underline and italic flags, spacing and weight.
 * The third constructor argument is stored as the weight (0 in the two-argument form), and spacing
 * changes only through setSpacing.
 */
package app.core;

public final class TextStyle {

	private String title;
	private int style;
	private boolean underlined;
	private boolean italic;
	private int spacing;
	private int weight;

	public TextStyle(String title, int style) {
		this(title, style, 0);
	}

	public TextStyle(String title, int style, int charSpacing) {
		this.style = style;
		this.title = title;
		this.weight = charSpacing;
	}

	public final int getStyle() {
		return this.style;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setUnderlined(boolean underlined) {
		this.underlined = underlined;
	}

	public final void setItalic(boolean italic) {
		this.italic = italic;
	}

	public final int getSpacing() {
		return this.spacing;
	}

	public final boolean isUnderlined() {
		return this.underlined;
	}

	public final boolean isItalic() {
		return this.italic;
	}

	public final int getWeight() {
		return this.weight;
	}

	public final boolean isStyleOdd() {
		// The test is != 0, so negative odd codes count as odd as well: -1 % 2 is -1.
		return this.style % 2 != 0;
	}

	public final boolean isFullyStyled() {
		// True only when the style code is odd and both flags are set; for example style 3 with
		// italic and underline on.
		return isStyleOdd() && this.italic && this.underlined;
	}

	public final void setSpacing(int spacing) {
		this.spacing = spacing;
	}
}
