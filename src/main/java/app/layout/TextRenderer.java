package app.layout;

import app.core.Color2;

/**
 * Measures and draws the plain text of a chart text element (a title's LabelWidget, a data
 * label) on a canvas. Alignments are the chart TEXT record's codes (1 left/top, 2 centre, 3
 * right/bottom, 4 justify, 7 distributed); mode 255 marks vertical text, whose vertical mode says
 * how it runs: 1 and 2 the whole text turned 90 degrees (clockwise / counter-clockwise), any other
 * non-zero mode the characters stacked one below the other (stacked and East Asian vertical
 * text); mode 0 or vertical mode 0 lays the text out horizontally, wrapped at spaces to the
 * available width.
 */
final class TextRenderer {

    private TextRenderer() {
    }

    /**
     * The layout alignment (0 near, 1 centre, 2 far: RenderState's and PaintState's) of a chart
     * alignment code: left/top near, centre and distributed centred, right/bottom far, justify
     * near (its lines start at the near edge).
     */
    static int toAlignment(int code) {
        switch (code) {
            case 1:
            case 4:
                return 0;
            case 3:
                return 2;
            default:
                return 1;
        }
    }

    private static boolean isRotated(int mode, int verticalMode) {
        return mode == 255 && (verticalMode == 1 || verticalMode == 2);
    }

    private static boolean isStacked(int mode, int verticalMode) {
        return mode == 255 && verticalMode != 0 && !isRotated(mode, verticalMode);
    }

    /**
     * The size text takes in font within available (the width it may wrap to), rounded up to whole
     * pixels: turned text measures as its horizontal layout with width and height exchanged,
     * stacked text as one character per line.
     */
    static IntSize measureText(Canvas2 canvas, String text, int mode, DrawingFont font, Size available,
                               int horizontalAlign, int verticalAlign, int verticalMode, boolean printing) {
        if (text == null || text.length() == 0 || canvas == null || font == null) {
            return new IntSize(0, 0);
        }
        if (isStacked(mode, verticalMode)) {
            Size s = measureStacked(canvas, text, font);
            return new IntSize((int) Math.ceil(s.getWidth()), (int) Math.ceil(s.getHeight()));
        }
        if (isRotated(mode, verticalMode)) {
            Size s = measureLines(canvas, text, font, available == null ? Integer.MAX_VALUE : (int) available.getHeight());
            return new IntSize((int) Math.ceil(s.getHeight()), (int) Math.ceil(s.getWidth()));
        }
        Size s = measureLines(canvas, text, font, available == null ? Integer.MAX_VALUE : (int) available.getWidth());
        return new IntSize((int) Math.ceil(s.getWidth()), (int) Math.ceil(s.getHeight()));
    }

    /** measureText for horizontal text (DataLabelLayout's simple labels). */
    static IntSize measureSimpleText(Canvas2 canvas, String text, int mode, DrawingFont font, Size available,
                                     int horizontalAlign, int verticalAlign, boolean antialias) {
        return measureText(canvas, text, mode, font, available, horizontalAlign, verticalAlign, 0, false);
    }

    /** The size of text broken at its line feeds, each line wrapped at spaces to maxWidth. */
    private static Size measureLines(Canvas2 canvas, String text, DrawingFont font, int maxWidth) {
        String[] lines = text.split("\r\n|\n|\r", -1);
        float width = 0f;
        float height = 0f;
        PaintState paint = PaintState.genericTypographic();
        for (String line : lines) {
            Size s = line.length() == 0 ? new Size(0f, canvas.measureString("X", font).getHeight())
                    : canvas.measureText(line, font, Math.max(1, maxWidth), paint);
            width = Math.max(width, s.getWidth());
            height += s.getHeight();
        }
        return new Size(width, height);
    }

    /** The size of text with each character on a line of its own. */
    private static Size measureStacked(Canvas2 canvas, String text, DrawingFont font) {
        float width = 0f;
        float height = 0f;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\r') {
                continue;
            }
            Size s = canvas.measureString(c == '\n' ? "X" : String.valueOf(c), font);
            if (c != '\n') {
                width = Math.max(width, s.getWidth());
            }
            height += s.getHeight();
        }
        return new Size(width, height);
    }

    /**
     * Draws text in bounds in font and color, aligned by the chart alignment codes; flags are the
     * canvas text format flags (PaintState's: no wrap, no clip ...). Turned text is drawn rotated
     * about the centre of bounds, stacked text one character per line.
     */
    static void drawText(Canvas2 canvas, Rect3 bounds, String text, int mode, DrawingFont font, Color2 color,
                         int horizontalAlign, int verticalAlign, int verticalMode, int flags) {
        if (text == null || text.length() == 0 || canvas == null || font == null || bounds == null) {
            return;
        }
        ColorFill fill = new ColorFill(color == null ? Color2.BLACK : color);
        PaintState paint = new PaintState();
        paint.setFlags(flags);
        paint.setAlignment(toAlignment(horizontalAlign));
        paint.setLineAlignment(toAlignment(verticalAlign));
        if (isStacked(mode, verticalMode)) {
            drawStacked(canvas, bounds, text, font, fill, paint);
            return;
        }
        if (isRotated(mode, verticalMode)) {
            GraphicsState state = canvas.saveState();
            float cx = bounds.getX() + bounds.getWidth() / 2f;
            float cy = bounds.getY() + bounds.getHeight() / 2f;
            canvas.translate(cx, cy);
            canvas.rotate(verticalMode == 1 ? 90 : -90);
            Rect3 box = new Rect3(-bounds.getHeight() / 2f, -bounds.getWidth() / 2f, bounds.getHeight(), bounds.getWidth());
            canvas.drawStringInBox(text, font, fill, box, paint);
            canvas.restoreState(state);
            return;
        }
        canvas.drawStringInBox(text, font, fill, bounds, paint);
    }

    /**
     * drawText for a data label: rotated labels (set at an angle of their own) are drawn on single
     * lines, not wrapped to the box (PaintState's no-wrap flag).
     */
    static void drawText(Canvas2 canvas, Rect3 bounds, String text, int mode, DrawingFont font, Color2 color,
                         int horizontalAlign, int verticalAlign, int verticalMode, boolean rotated) {
        drawText(canvas, bounds, text, mode, font, color, horizontalAlign, verticalAlign, verticalMode, rotated ? 0x1000 : 0);
    }

    private static void drawStacked(Canvas2 canvas, Rect3 bounds, String text, DrawingFont font, ColorFill fill, PaintState paint) {
        Size total = measureStacked(canvas, text, font);
        float y = bounds.getY();
        if (paint.getLineAlignment() == 1) {
            y += (bounds.getHeight() - total.getHeight()) / 2f;
        } else if (paint.getLineAlignment() == 2) {
            y += bounds.getHeight() - total.getHeight();
        }
        PaintState centred = new PaintState(paint);
        centred.setLineAlignment(0);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\r') {
                continue;
            }
            String s = c == '\n' ? "X" : String.valueOf(c);
            Size size = canvas.measureString(s, font);
            if (c != '\n') {
                canvas.drawStringInBox(s, font, fill, new Rect3(bounds.getX(), y, bounds.getWidth(), size.getHeight()), centred);
            }
            y += size.getHeight();
        }
    }
}
