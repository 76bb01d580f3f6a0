package app.layout;

import app.core.Color2;
import java.util.ArrayList;

/**
 * The pieces a run of text is drawn in after font fallback (MathUtil2.fillRuns): each piece's
 * text with the font, colour and character style to draw it with, in text order.
 */
class RunBuffer {

    /** One piece: text, font, colour and style. */
    static final class Piece {
        private final String text;
        private final DrawingFont font;
        private final Color2 color;
        private final RunStyle style;

        Piece(String text, DrawingFont font, Color2 color, RunStyle style) {
            this.text = text;
            this.font = font;
            this.color = color;
            this.style = style;
        }

        String getText() {
            return this.text;
        }

        DrawingFont getFont() {
            return this.font;
        }

        Color2 getColor() {
            return this.color;
        }

        RunStyle getStyle() {
            return this.style;
        }
    }

    private final ArrayList pieces = new ArrayList();

    void add(String text, DrawingFont font, Color2 color, RunStyle style) {
        this.pieces.add(new Piece(text, font, color, style));
    }

    int getCount() {
        return this.pieces.size();
    }

    Piece get(int index) {
        return (Piece) this.pieces.get(index);
    }
}
