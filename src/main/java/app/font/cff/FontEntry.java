package app.font.cff;

/**
 * A font as used by a document: the font's metrics, whether its program is embedded, and
 * whether only the glyphs used are kept.
 */
public class FontEntry {
	private final Grid font;
	private final boolean embedded;
	private final boolean subset;

	public FontEntry(Grid font, boolean embedded, boolean subset) {
		this.font = font;
		this.embedded = embedded;
		this.subset = subset;
	}

	public Grid getFont() {
		return this.font;
	}

	public String getName() {
		return this.font.getName();
	}

	public boolean isEmbedded() {
		return this.embedded;
	}

	public boolean isSubset() {
		return this.subset;
	}

	/**
	 * The advance of the glyph for code point, in font units, or -1 when the font has no glyph for
	 * it.
	 */
	public int width(int codePoint) {
		return this.font.getAdvance(codePoint);
	}
}
