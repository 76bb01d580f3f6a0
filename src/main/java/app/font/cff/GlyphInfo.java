package app.font.cff;

/**
 * One character of a text as a glyph lookup key: its Unicode code point.
 */
public class GlyphInfo {
	public final int glyphId;

	/**
	 * The index in the text of the code point's first char, or -1 when not known.
	 */
	public final int index;

	public GlyphInfo(int glyphId) {
		this(glyphId, -1);
	}

	public GlyphInfo(int glyphId, int index) {
		this.glyphId = glyphId;
		this.index = index;
	}
}
