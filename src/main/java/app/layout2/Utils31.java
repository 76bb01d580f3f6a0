package app.layout2;

/**
 * Tests on a span's text-effect bits (Span.getEffects): bit 0x1 an effect drawn on the glyphs,
 * bit 0x2 a background brush, bit 0x4 a background fill. BoxBuilder draws no line shading under
 * a span that paints its own brushed fill.
 */
final class Utils31 {
    static final int TEXT_EFFECT = 0x1;
    static final int BRUSH_EFFECT = 0x2;
    static final int FILL_EFFECT = 0x4;

    private Utils31() {
    }

    static boolean isTextEffect(int effects) {
        return (effects & TEXT_EFFECT) != 0;
    }

    static boolean isBrushEffect(int effects) {
        return (effects & BRUSH_EFFECT) != 0;
    }

    static boolean isFillEffect(int effects) {
        return (effects & FILL_EFFECT) != 0;
    }
}
