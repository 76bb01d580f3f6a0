package app.font.cff;

/**
 * One character of a text as a glyph lookup key: its Unicode code point.
 */
public class GlyphInfo {
	public final int glyphId;

	public GlyphInfo(int glyphId) {
		this.glyphId = glyphId;
	}
}
