package app.font.cff;

/**
 * An entry of the document resources that may use a font. The font is named first and attached
 * by name before the entry is written.
 */
public abstract class HeaderList implements PdfEntry {
	private String fontName;
	private FontProgram font;

	protected HeaderList(String fontName) {
		this.fontName = fontName;
	}

	/**
	 * True while a font is named but not yet attached.
	 */
	public boolean needsFont() {
		return this.fontName != null && this.font == null;
	}

	public String getFontName() {
		return this.fontName;
	}

	public FontProgram getFont() {
		return this.font;
	}

	public void setFont(FontProgram font) {
		this.font = font;
	}
}
