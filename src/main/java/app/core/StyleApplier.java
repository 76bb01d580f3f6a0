package app.core;

/**
 * Character fix-ups for Chinese, Japanese and Korean fonts, applied to a font's character map
 * after it is read. These fonts draw the currency sign of their national code page at the
 * backslash position (JIS-Roman and KS X 1003 put the yen and won signs at 0x5C), so the Unicode
 * currency sign is mapped to that glyph when the font has no glyph of its own for it.
 */
final class StyleApplier {
    private StyleApplier() {
    }

    /** Yen sign (U+00A5) and overline (U+203E, JIS-Roman 0x7E) from the backslash and tilde glyphs. */
    static void applyJapanese(FontLookupTable glyphs) {
        alias(glyphs, 0x00A5, 0x005C);
        alias(glyphs, 0x203E, 0x007E);
    }

    /** Won sign (U+20A9) from the backslash glyph. */
    static void applyKorean(FontLookupTable glyphs) {
        alias(glyphs, 0x20A9, 0x005C);
    }

    /** Yuan/yen sign (U+00A5) from the full-width yen sign (U+FFE5) when only that one is drawn. */
    static void applyChinese(FontLookupTable glyphs) {
        alias(glyphs, 0x00A5, 0xFFE5);
    }

    /** Maps {@code code} to the glyph of {@code source} unless the font maps {@code code} itself. */
    private static void alias(FontLookupTable glyphs, int code, int source) {
        IntKeyDictionary<LayoutSlot> map = glyphs.getPrimaryMap();
        LayoutSlot slot = map.get(source);
        if (slot != null && map.get(code) == null) {
            map.set(code, slot);
        }
    }
}
