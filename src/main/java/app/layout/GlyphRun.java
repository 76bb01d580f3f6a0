package app.layout;

import app.core.Color2;
import app.font.cff.TextFont;
import app.font.cff.TextItem;

/**
 * A header/footer text run as TextCell2 draws it: a TextItem (font, colour, top-left position,
 * text, italic and bold) that also carries the alignment of the run's font (TextRun.alignment).
 */
class GlyphRun extends TextItem {

    private int alignment;

    GlyphRun(TextFont font, Color2 color, Point position, String text, boolean italic, boolean bold) {
        super(font, color, position, text, italic, bold);
    }

    int getAlignment() {
        return this.alignment;
    }

    void setAlignment(int alignment) {
        this.alignment = alignment;
    }
}
