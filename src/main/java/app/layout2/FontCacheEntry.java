package app.layout2;

import app.core.FontProgram;
import app.core.FontSource;
import app.core.ValueFilters;

/**
 * One font of a run, found once by name and shared by every script that names it. It tells which
 * code points the font lacks and names the fallback font that has them.
 */
final class FontCacheEntry {
    private final String fontName;
    private final FontProgram font;

    /** The font is looked up with the regular style; a name no source knows gives the fallback face. */
    FontCacheEntry(FontSource fontSource, String fontName) {
        this.fontName = fontName;
        this.font = fontSource.findFont(fontName, 0);
    }

    /** Whether the font draws the code point itself rather than its missing-glyph box. */
    final boolean contains(int codePoint) {
        return !ValueFilters.hasRealValue(codePoint, this.font);
    }

    /**
     * The family name of the font the code point is drawn in: the fallback the font source derives
     * for it, else this font's own name when no fallback has it either.
     */
    final String lookup(int codePoint, FontSource fontSource) {
        FontProgram fallback = this.font == null ? null : fontSource.deriveFont(this.font, codePoint, true);
        if (fallback != null) {
            return fallback.getFamily();
        }
        return this.fontName;
    }
}
