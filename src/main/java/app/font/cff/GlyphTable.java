package app.font.cff;

/**
 * Splits text into code points, joining surrogate pairs, and turns code points back into text.
 */
public class GlyphTable {
	private static final GlyphTable INSTANCE = new GlyphTable();

	public static GlyphTable instance() {
		return INSTANCE;
	}

	public static GlyphTable getInstance() {
		return INSTANCE;
	}

	/**
	 * One entry per code point of text; an unpaired surrogate stands for itself.
	 */
	public GlyphInfo[] lookupGlyphs(String text) {
		GlyphInfo[] glyphs = new GlyphInfo[text.codePointCount(0, text.length())];
		int index = 0;
		for (int i = 0; i < text.length(); ) {
			int codePoint = text.codePointAt(i);
			glyphs[index++] = new GlyphInfo(codePoint, i);
			i += Character.charCount(codePoint);
		}
		return glyphs;
	}

	/**
	 * The text of one code point: one char, or two for a code point above U+FFFF.
	 */
	public String glyphName(int glyphId) {
		return new String(Character.toChars(glyphId));
	}

	public String getCharacter(int codePoint) {
		return this.glyphName(codePoint);
	}
}
