package app.layout;

import app.font.cff.FontRegistry;
import app.font.cff.Grid;

/**
 * The text widths of one font (name, size in points, style bits 1 bold and 2 italic) in pixels at
 * 96 dpi, for fitting cell text into column widths (TextFitter). The base width is the width of
 * the digit zero, the unit column widths are counted in. Widths come from the installed font of
 * that name (FontRegistry); when none has metrics, from the fallback metrics, else from an
 * estimate of half an em per character.
 */
final class GlyphMetrics {
    private static final double PIXELS_PER_POINT = 96.0 / 72.0;

    private final String name;
    private final int size;
    private final int style;
    /** Whether kerning pairs count in string widths. */
    private final boolean kerned;
    private final GlyphMetrics fallback;

    GlyphMetrics(String name, int size, int style, boolean kerned, GlyphMetrics fallback) {
        this.name = name;
        this.size = size;
        this.style = style;
        this.kerned = kerned;
        this.fallback = fallback;
    }

    /** Whether these are the metrics of that font. */
    boolean matches(String name, int size, int style) {
        return this.size == size && this.style == style
                && (this.name == null ? name == null : this.name.equalsIgnoreCase(name));
    }

    /** The width of the digit zero. */
    double getBaseWidth(boolean bold, boolean italic, double zoom) {
        return this.getStringWidth("0", bold, italic, zoom);
    }

    double getCharWidth(char c, boolean bold, boolean italic, double zoom) {
        return this.getStringWidth(String.valueOf(c), bold, italic, zoom);
    }

    /** The width of text; bold and italic add to the font's own style. */
    double getStringWidth(String text, boolean bold, boolean italic, double zoom) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        int fontStyle = this.style | (bold ? 1 : 0) | (italic ? 2 : 0);
        float pixels = (float) (this.size * PIXELS_PER_POINT * zoom);
        Grid grid = FontRegistry.getInstance().loadGrid(this.name, fontStyle, false);
        double width = grid == null ? 0
                : (this.kerned ? grid.measureKerned(text, pixels) : grid.measureIdeal(text, pixels));
        if (width > 0) {
            return width;
        }
        if (this.fallback != null && this.fallback != this) {
            return this.fallback.getStringWidth(text, bold, italic, zoom);
        }
        return text.length() * pixels * 0.5;
    }

    /** How many of the leading characters fit into width. */
    int countFitting(double width, char[] chars, boolean bold, boolean italic, double zoom) {
        double used = 0;
        for (int i = 0; i < chars.length; i++) {
            used += this.getCharWidth(chars[i], bold, italic, zoom);
            if (used > width) {
                return i;
            }
        }
        return chars.length;
    }
}
