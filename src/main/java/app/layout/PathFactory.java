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
     * The brush of a fill for the shaded parts of a shape (a scroll's curls): the fill's brush
     * darkened to 80% (DarkenFilter), as the BorderStyle2 scroll renderers shade theirs.
     */
    static ImageResource createShadedFill(RenderOptions2 fill, Path2 path) {
        return applyFilter(createFill(fill, path), new DarkenFilter());
    }

    /**
     * The parts of a scroll shape in its bounds, in the shape's unturned orientation (the
     * renderer mirrors it for the other three): [0] the rectangle the text goes in, [1] the sheet
     * with its roll, [2] the top roll, [3] the bottom roll, [4] and [5] the two curls, which are
     * filled shaded. The roll size is the first adjust value (of 21600) of the shorter side, 2761
     * by default. The line parts (forFill false) are the same outlines.
     */
    static Path2[] splitPaths(ShapeLayout shape, boolean forFill) {
        Rect3 b = shape.getBounds();
        float x = b.getX();
        float y = b.getY();
        float width = b.getWidth();
        float height = b.getHeight();
        float shorter = Math.min(width, height);
        AdjustmentList adjust = shape.getAdjustments();
        float unit = adjust.getCount() > 0 ? AngleMath.toFloat(adjust.get(0).getValue()) * shorter / 21600.0F
                : shorter * 2761.0F / 21600.0F;
        Path2[] parts = new Path2[6];
        parts[0] = new Path2();
        parts[0].addRectangle(new Rect3(x + unit, y + unit, Math.max(0.0F, width - 2.0F * unit),
                Math.max(0.0F, height - 1.5F * unit)));
        // the sheet with its roll
        Path2 sheet = new Path2();
        sheet.addArc(x + unit, y, unit, unit, 0.0F, -180.0F);
        sheet.addLine(x + unit, y + unit / 2.0F, x + unit, y + height - unit / 2.0F);
        sheet.addArc(x, y + height - unit, unit, unit, 0.0F, 90.0F);
        sheet.closeFigure();
        sheet.addLine(x + unit / 2.0F, y + height, x + width - 1.5F * unit, y + height);
        sheet.addArc(x + width - 2.0F * unit, y + height - unit, unit, unit, 90.0F, -90.0F);
        sheet.addLine(x + width - unit, y + height - unit / 2.0F, x + width - unit, y + unit);
        sheet.addArc(x + unit * 1.25F, y + unit / 2.0F, unit / 2.0F, unit / 2.0F, 90.0F, 180.0F);
        sheet.addLine(x + 1.5F * unit, y + unit / 2.0F, x + 2.0F * unit, y + unit / 2.0F);
        parts[1] = sheet;
        // the top roll
        Path2 top = new Path2();
        top.addArc(x + unit, y, unit, unit, -90.0F, 180.0F);
        top.closeFigure();
        top.addLine(x + 1.5F * unit, y + unit, x + width - unit / 2.0F, y + unit);
        top.addArc(x + width - unit, y, unit, unit, 90.0F, -180.0F);
        top.addLine(x + width - unit / 2.0F, y, x + 1.5F * unit, y);
        parts[2] = top;
        // the bottom roll
        Path2 bottom = new Path2();
        bottom.addArc(x + 0.25F * unit, y + height - unit, unit / 2.0F, unit / 2.0F, -90.0F, 180.0F);
        bottom.closeFigure();
        bottom.addLine(x + unit / 2.0F, y + height - unit / 2.0F, x + unit, y + height - unit / 2.0F);
        bottom.addLine(x + unit, y + height - unit / 2.0F, x + unit, y + height - unit);
        bottom.addLine(x + unit, y + height - unit, x + unit / 2.0F, y + height - unit);
        parts[3] = bottom;
        // the curl at the top
        Path2 curl = new Path2();
        curl.addArc(x + unit, y, unit, unit, 0.0F, 90.0F);
        curl.addArc(x + unit * 1.25F, y + unit / 2.0F, unit / 2.0F, unit / 2.0F, 90.0F, 180.0F);
        curl.closeAllFigures();
        parts[4] = curl;
        // the curl at the bottom
        Path2 curl2 = new Path2();
        curl2.addArc(x + 0.25F * unit, y + height - unit, unit / 2.0F, unit / 2.0F, 90.0F, -180.0F);
        curl2.closeFigure();
        curl2.addArc(x, y + height - unit, unit, unit, -90.0F, -270.0F);
        curl2.addLine(x + unit, y + height - unit / 2.0F, x + unit / 2.0F, y + height - unit / 2.0F);
        parts[5] = curl2;
        return parts;
    }

    /**
     * The brush with its colour passed through filter (the shaded faces of a bevelled shape): a
     * solid brush gets the filtered colour; a gradient or picture brush is returned as it is.
     */
    static ImageResource applyFilter(ImageResource brush, ColorFilter filter) {
        if (brush instanceof ColorFill && filter != null) {
            return new ColorFill(filter.dim(((ColorFill) brush).getColor()));
        }
        return brush;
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
