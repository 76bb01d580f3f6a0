package app.layout;

import app.core.Color2;
import app.font.cff.FillStyle;

/**
 * Makes the pens and brushes a shape renderer draws with from the shape's outline format
 * (ShapeLayout.getBorderInfo) and fill format (ShapeLayout.getFillInfo).
 */
final class PathFactory {

    private PathFactory() {
    }

    /**
     * The pen of an outline format: its colour and width in pixels, its line cap and its dash
     * style (0 solid; 1 to 4 the preset dash patterns, which the pen numbers the same way; other
     * codes draw solid).
     */
    static FillStyle createStroke(RenderOptions2 outline) {
        FillStyle pen = new FillStyle(outline.getFormat(), outline.getLineWidth());
        pen.setCap(outline.getCapStyle());
        int style = outline.getLineStyle();
        pen.setDashMode(style >= 1 && style <= 4 ? style : 0);
        return pen;
    }

    /**
     * The brush of a fill format for the area of path: the picture or gradient fill when the
     * format has one (solid fills get the format's colour through the pen they are given), else
     * the format's colour.
     */
    static ImageResource createFill(RenderOptions2 fill, Path2 path) {
        if (fill.hasLayoutInfo()) {
            return fill.getLayoutInfo().renderFill(path, new FillStyle(fill.getFormat()), false, 1f);
        }
        return new ColorFill(fill.getFormat());
    }

    /**
     * Draws a shape's text in rect with font: aligned by hAlign and vAlign (the text object codes:
     * 1 left or top, 2 centre, 3 right or bottom; justified and distributed text is placed near),
     * broken into lines at the rect's width when wrap is set, and laid out vertically for a
     * direction other than 0 (horizontal). The canvas keeps its own line height, so lineSpacing does
     * not change the layout. Shape text without its own colour is drawn black.
     */
    static void drawText(Canvas2 canvas, ShapeLayout shape, Rect3 rect, String text, int direction,
            DrawingFont font, int hAlign, int vAlign, boolean wrap, int lineSpacing) {
        if (text == null || text.isEmpty() || font == null) {
            return;
        }
        canvas.drawStringInBox(text, font, new ColorFill(Color2.rgb(0, 0, 0)), rect,
                textFormat(direction, hAlign, vAlign, wrap));
    }

    /**
     * Draws a shape's text in rect with font as the shape's own text settings place it (its text
     * direction, horizontal and vertical alignment, word wrap and line spacing; the 10-argument
     * drawText above), in color: the colour of the shape's text run (ShapeLayout.getBackgroundStyle,
     * which the layout builder sets from the run), black when the run has none (empty). The callout
     * codes edgeStyle, corner, strokeWidth and opacity (ShapeTextPainter, CloudOutlineLayer) place the
     * text box before this call and do not change how the text itself is drawn.
     */
    static void drawText(Canvas2 canvas, ShapeLayout shape, Rect3 rect, String text, int edgeStyle,
            Color2 color, DrawingFont font, int corner, int strokeWidth, int opacity) {
        if (text == null || text.isEmpty() || font == null) {
            return;
        }
        Color2 textColor = color == null || color.isEmpty() ? Color2.rgb(0, 0, 0) : color;
        canvas.drawStringInBox(text, font, new ColorFill(textColor), rect,
                textFormat(shape.getTextDirection(), shape.getTextAlignment(), shape.getVerticalAlignment(), shape.isWordWrap()));
    }

    /**
     * The room the text box gives up on the side a callout's pointer leaves (ShapeTextPainter: the
     * left edge or the width for corner codes 7/9 and 0/8): 2 pixels when the text has a colour of
     * its own (a visible run), none for an empty colour.
     */
    static float getOffset(Color2 color) {
        return color == null || color.isEmpty() ? 0.0F : 2.0F;
    }

    /**
     * The size drawText gives the text: its lines broken at the rect's width when wrap is set,
     * else one line; 0 by 0 for no text.
     */
    static Size measureText(Canvas2 canvas, ShapeLayout shape, Rect3 rect, String text, int direction,
            DrawingFont font, int hAlign, int vAlign, boolean wrap, int lineSpacing) {
        if (text == null || text.isEmpty() || font == null) {
            return new Size(0.0F, 0.0F);
        }
        if (!wrap) {
            return canvas.measureString(text, font);
        }
        return canvas.measureText(text, font, (int) rect.getWidth(), textFormat(direction, hAlign, vAlign, wrap));
    }

    /** Whether the shape grows to fit its text (the text format's spAutoFit); false without a text format. */
    static boolean isAutoSize(BorderSpec2 textFormat) {
        return textFormat != null && textFormat.isAutoSize();
    }

    /** The canvas text format of the text object codes (PaintState: 0 near, 1 centre, 2 far). */
    private static PaintState textFormat(int direction, int hAlign, int vAlign, boolean wrap) {
        PaintState format = new PaintState();
        format.setAlignment(boxAlignment(hAlign));
        format.setLineAlignment(boxAlignment(vAlign));
        int flags = 0;
        if (direction != 0) {
            flags |= 0x2;
        }
        if (!wrap) {
            flags |= 0x1000;
        }
        format.setFlags(flags);
        return format;
    }

    private static int boxAlignment(int code) {
        switch (code) {
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return 0;
        }
    }
}
