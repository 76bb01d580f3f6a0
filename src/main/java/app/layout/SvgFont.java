package app.layout;

import java.util.HashMap;

/**
 * An SVG font (a &lt;font&gt; element, or a standard font's built-in outlines): its family name,
 * its units per em (as the attribute text) and the path data of its glyphs, by unicode text (the
 * missing glyph under "missing-glyph") and by element id.
 */
class SvgFont {
    private String fontFamily;
    private String unitsPerEm;
    private final HashMap glyphsByUnicode = new HashMap();
    private final HashMap glyphsById = new HashMap();

    String getFontFamily() {
        return this.fontFamily;
    }

    void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    /** The units-per-em attribute text; null when the font has none. */
    String getUnitsPerEm() {
        return this.unitsPerEm;
    }

    void setUnitsPerEm(String unitsPerEm) {
        this.unitsPerEm = unitsPerEm;
    }

    /** Glyph path data (the d attribute) by unicode text. */
    HashMap getGlyphsByUnicode() {
        return this.glyphsByUnicode;
    }

    /** Glyph path data by glyph element id. */
    HashMap getGlyphsById() {
        return this.glyphsById;
    }
}
