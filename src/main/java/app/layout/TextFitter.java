/*
 * Answers how many characters, or repeats of a string, fit within a maximum width, using the font
 * of the style chosen by setActiveIndex. Glyph metrics per style are resolved lazily, and their
 * base widths are cached in widthCache. Negative sentinels there mark unresolved slots, monospace
 * styles and links to another slot with an equal font. Widths are absolute when useAdvance is set
 * and otherwise multiples of the default font's base width, and maxWidth uses the same unit.
 * setZoom resets resolved widths so they are measured again at the new zoom.
 */
package app.layout;

import app.text.codec.ArrayUtils;

class TextFitter extends FitCalculator {
    private double referenceWidth;
    private double maxWidth;
    private final StylePool metrics;
    private final boolean bold;
    private final boolean italic;
    private double zoom;
    private final boolean useAdvance;
    private final boolean monospace;
    private final GlyphMetrics[] glyphs;
    private final GlyphMetrics defaultGlyph;
    /**
     * Encoding: a value >= 0 is a resolved width, -1 marks monospace, below -1.5 (such as -2)
     * means unresolved, and below -9.5 is a link -i - 10.5 to slot i.
     */
    private final double[] widthCache;
    private int activeIndex;

    public TextFitter(Context2 ctx, boolean useAdvance, boolean bold, boolean italic) {
        this.zoom = 1.0;
        this.metrics = ctx.getWorkbook().getStyles();
        this.bold = bold;
        this.italic = italic;
        this.useAdvance = useAdvance;
        CellStyle2 style = ctx.getWorkbook().getDefaultStyle();
        this.monospace = style.isMonospace();
        StyleFont brush = style.getFont();
        this.defaultGlyph = new GlyphMetrics(brush.getName(), brush.getSize(), brush.getStyle(), true, null);
        this.glyphs = new GlyphMetrics[metrics.getCount()];
        this.glyphs[0] = this.defaultGlyph;
        this.glyphs[15] = this.defaultGlyph;
        this.widthCache = new double[glyphs.length];
        ArrayUtils.fillDoubles(widthCache, 1, widthCache.length, -2.0);
        this.recompute();
    }

    private void recompute() {
        // Slots 0 and 15 hold the default glyph, so they take the reference width directly; in
        // relative mode that is 1, and the default limit is 12 widths.
        this.referenceWidth = defaultGlyph.getBaseWidth(bold, italic, zoom);
        if (useAdvance) {
            widthCache[0] = referenceWidth;
            widthCache[15] = referenceWidth;
            maxWidth = referenceWidth * 12.0;
        } else {
            widthCache[0] = 1.0;
            widthCache[15] = 1.0;
            maxWidth = 12.0;
        }
    }

    private int resolveGlyphIndex() {
        int idx = activeIndex;

        // Cached sentinel: -(linkedIndex) - 10.5
        if (widthCache[idx] < -9.5) {
            // Decoding -13.5: the cast gives 13, and minus 10 gives slot 3. A linked slot is
            // measured again if setZoom reset it.
            int linked = (int) (-widthCache[idx]) - 10;
            if (widthCache[linked] < -1.5) {
                widthCache[linked] = useAdvance
                        ? glyphs[linked].getBaseWidth(bold, italic, zoom)
                        : glyphs[linked].getBaseWidth(bold, italic, zoom) / referenceWidth;
            }
            return linked;
        }

        // Already computed
        if (widthCache[idx] > -1.5) {
            return idx;
        }

        CellStyle2 style = metrics.get(idx);
        if (style == null) {
            glyphs[idx] = defaultGlyph;
            widthCache[idx] = monospace ? -1.0 : (useAdvance ? referenceWidth : 1.0);
            return idx;
        }

        if (style.isMonospace()) {
            widthCache[idx] = -1.0;
            return idx;
        }

        StyleFont brush = style.getLocalFont();
        // A style without its own font borrows its parent's, but only when the parent index is
        // above 0 and not 15.
        if (brush == null && style.parentIndex > 0 && style.parentIndex != 15) {
            brush = metrics.get(style.parentIndex).getLocalFont();
        }

        if (brush != null && !defaultGlyph.matches(
                brush.getName(), brush.getSize(), brush.getStyle())) {

            // Search for existing matching glyph
            for (int i = 0; i < widthCache.length; i++) {
                if (widthCache[i] > -0.5
                        && glyphs[i].matches(brush.getName(), brush.getSize(), brush.getStyle())) {
                    widthCache[idx] = -i - 10.5;
                    return i;
                }
            }

            // Create new glyph
            GlyphMetrics glyph = new GlyphMetrics(brush.getName(), brush.getSize(),
                    brush.getStyle(), true, defaultGlyph);
            glyphs[idx] = glyph;
            widthCache[idx] = useAdvance
                    ? glyph.getBaseWidth(bold, italic, zoom)
                    : glyph.getBaseWidth(bold, italic, zoom) / referenceWidth;
            return idx;
        }

        glyphs[idx] = defaultGlyph;
        widthCache[idx] = monospace ? -1.0 : (useAdvance ? referenceWidth : 1.0);
        return idx;
    }

    @Override
    public int fitChars(char[] chars) {
        int idx = resolveGlyphIndex();
        // A monospace slot (-1) is measured with the default glyph.
        GlyphMetrics glyph = widthCache[idx] < -0.5 ? defaultGlyph : glyphs[idx];
        double width = useAdvance ? maxWidth : maxWidth * referenceWidth;
        return glyph.countFitting(width, chars, bold, italic, zoom);
    }

    @Override
    public int countFitChar(String text, char c) {
        int idx = resolveGlyphIndex();
        // Monospace styles report 1 without measuring.
        if (widthCache[idx] < -0.5) {
            return 1;
        }
        GlyphMetrics glyph = glyphs[idx];
        double charWidth = glyph.getCharWidth(c, bold, italic, zoom);
        if (charWidth <= 0) {
            return 0;
        }
        double available = useAdvance ? maxWidth : maxWidth * referenceWidth;
        double remaining = StringUtil.isEmpty(text)
                ? available
                : available - glyph.getStringWidth(text, bold, italic, zoom);
        // In relative mode, a limit of 12 and a reference width of 7 give 84; existing text 40
        // wide leaves 44, so characters 8 wide fit 5 times. When the text already exceeds the
        // limit, the result is 0 or negative.
        return (int) (remaining / charWidth);
    }

    @Override
    public int countFitString(String text, String s) {
        int idx = resolveGlyphIndex();
        if (widthCache[idx] < -0.5) {
            return 1;
        }
        GlyphMetrics glyph = glyphs[idx];
        double strWidth = glyph.getStringWidth(s, bold, italic, zoom);
        if (strWidth <= 0) {
            return 0;
        }
        double available = useAdvance ? maxWidth : maxWidth * referenceWidth;
        double remaining = StringUtil.isEmpty(text)
                ? available
                : available - glyph.getStringWidth(text, bold, italic, zoom);
        return (int) (remaining / strWidth);
    }

    @Override
    protected int maxCharsFor(String text) {
        int idx = resolveGlyphIndex();
        double width = widthCache[idx];

        if (width < -0.5) {
            // Monospace counts characters, with 11 as the limit.
            return StringUtil.isEmpty(text)
                    ? 11
                    : 11 - text.length();
        }

        if (width <= 0) {
            return 0;
        }

        if (StringUtil.isEmpty(text)) {
            return (int) (maxWidth / width);
        }

        GlyphMetrics glyph = glyphs[idx];
        double textWidth = useAdvance
                ? glyph.getStringWidth(text, bold, italic, zoom)
                : glyph.getStringWidth(text, bold, italic, zoom) / referenceWidth;
        // Cached width and text width share maxWidth's unit: with limit 12, width 1.2 and text 3
        // reference widths long, 7 more fit.
        return (int) ((maxWidth - textWidth) / width);
    }

    void setZoom(double zoom) {
        // Changes under 0.00001 are ignored, so the cache is kept.
        if (Math.abs(this.zoom - zoom) < 0.00001) {
            return;
        }
        this.zoom = zoom;
        this.recompute();
        for (int i = 0; i < widthCache.length; i++) {
            // Only resolved widths are reset to -2; links and monospace markers survive, and
            // linked slots are measured again on demand.
            if (widthCache[i] >= 0) {
                widthCache[i] = -2.0;
            }
        }
    }

    public void setActiveIndex(int index) {
        // Out-of-range indexes select slot 0.
        this.activeIndex = (index > -1 && index < glyphs.length) ? index : 0;
    }

    /**
     * The value must be in the current unit: absolute with useAdvance, otherwise multiples of the
     * reference width.
     */
    public void setMaxWidth(double maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public boolean fits(String text) {
        int idx = resolveGlyphIndex();
        GlyphMetrics glyph = widthCache[idx] < -0.5 ? defaultGlyph : glyphs[idx];
        double width = glyph.getStringWidth(text, bold, italic, zoom);
        double max = useAdvance ? maxWidth : maxWidth * referenceWidth;
        return width <= max;
    }
}
