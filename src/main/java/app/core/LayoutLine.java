package app.core;

import java.util.ArrayList;

/**
 * One laid-out line of text: the text, its font, the glyph runs (each with its vertical offset)
 * and how exactly the glyphs match the text and the font's own advances.
 */
final class LayoutLine {
    private final String text;
    private final FontLayout fontLayout;
    private final boolean rtl;
    private final boolean textExact;
    private final boolean exactAdvances;
    private final ArrayList<GlyphRun2> runs;

    /**
     * @param textExact     every glyph maps back to its character of the text
     * @param exactAdvances every glyph advances by the font's own width
     */
    LayoutLine(String text, FontLayout fontLayout, boolean rtl, boolean textExact, boolean exactAdvances, ArrayList<GlyphRun2> runs) {
        this.text = text;
        this.fontLayout = fontLayout;
        this.rtl = rtl;
        this.textExact = textExact;
        this.exactAdvances = exactAdvances;
        this.runs = runs;
    }

    final String getText() {
        return this.text;
    }

    final FontLayout getFontLayout() {
        return this.fontLayout;
    }

    final boolean isRtl() {
        return this.rtl;
    }

    final boolean isTextExact() {
        return this.textExact;
    }

    final ArrayList<GlyphRun2> getRuns() {
        return this.runs;
    }

    /**
     * The glyphs advance by the font's widths, so no explicit positions are needed.
     */
    final boolean isSimple() {
        return this.exactAdvances;
    }

    /**
     * No run is moved off the baseline.
     */
    final boolean isFlat() {
        for (GlyphRun2 run : this.runs) {
            if (run.getFontSize() != 0f) {
                return false;
            }
        }
        return true;
    }
}
