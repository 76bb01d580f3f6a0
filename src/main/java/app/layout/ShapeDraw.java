package app.layout;

import app.core.Color2;

import app.font.cff.FillStyle;
import app.layout.GradientFill;

/**
 * Helper methods to draw lines and rectangles with a border's stroke.
 * The {@link #createStyle(CssIdentCheck)} method creates the FillStyle that represents the border's
 * width and dash style.
 */
final class ShapeDraw {
    /**
     * Creates a FillStyle instance representing the border style.
     * @param borderStyle the border style
     * @return the created FillStyle instance
     */
    public static FillStyle createStyle(CssIdentCheck borderStyle) {
        float lineWidth = (float) borderStyle.getWidth();
        FillStyle result = new FillStyle(borderStyle.getColor(), lineWidth);
        // Style 6 and any style not listed below end up with dash mode 0 and no dash pattern.
        if (borderStyle.getDashStyle() != 6) {
            if (borderStyle.getDashStyle() == 0) {
                result.setDashMode(5);
                // Width 2 is the threshold for every dashed style here. Thinner strokes take the
                // first pattern, and widths of 2 and above take the second.
                if (lineWidth < 2.0F) {
                    result.setDashPattern(new float[]{19.0F, 5.0F});
                } else {
                    result.setDashPattern(new float[]{7.0F, 4.0F});
                }
            } else if (borderStyle.getDashStyle() == 10) {
                result.setDashMode(5);
                if (lineWidth < 2.0F) {
                    // Below 1.25 the dash lengths scale with the width, so width 1 gives {3, 1.2}
                    // and width 0.5 gives {1.5, 0.6}. From 1.25 up to 2 the fixed {3, 1} applies
                    // instead.
                    if (lineWidth < 1.25F) {
                        result.setDashPattern(new float[]{3.0F * lineWidth, 1.2F * lineWidth});
                    } else {
                        result.setDashPattern(new float[]{3.0F, 1.0F});
                    }
                } else {
                    result.setDashPattern(new float[]{2.0F, 4.0F});
                }
            } else if (borderStyle.getDashStyle() == 1) {
                result.setDashMode(5);
                if (lineWidth < 2.0F) {
                    result.setDashPattern(new float[]{9.0F, 6.0F, 3.0F, 6.0F});
                } else {
                    result.setDashPattern(new float[]{7.0F, 4.0F, 2.0F, 4.0F});
                }
            } else if (borderStyle.getDashStyle() == 9) {
                result.setDashMode(5);
                if (lineWidth < 2.0F) {
                    result.setDashPattern(new float[]{9.0F, 3.0F, 3.0F, 3.0F, 3.0F, 3.0F});
                } else {
                    result.setDashPattern(new float[]{7.0F, 4.0F, 2.0F, 4.0F, 2.0F, 4.0F});
                }
            } else if (borderStyle.getDashStyle() == 8) {
                // Styles 8, 12 and 11 replace the result with a gradient from the base colour to
                // the default colour. The border's own colour is not used, and no dash mode is
                // set.
                Color2 startColor = Color2.gradientStart();
                Color2 endColor = Color2.TRANSPARENT;
                GradientFill horizontalGradient = new GradientFill(14, startColor, endColor);
                result = new FillStyle(horizontalGradient, lineWidth);
            } else if (borderStyle.getDashStyle() == 12) {
                Color2 startColor = Color2.gradientStart();
                Color2 endColor = Color2.TRANSPARENT;
                GradientFill verticalGradient = new GradientFill(12, startColor, endColor);
                result = new FillStyle(verticalGradient, lineWidth);
            } else if (borderStyle.getDashStyle() == 11) {
                Color2 startColor = Color2.gradientStart();
                Color2 endColor = Color2.TRANSPARENT;
                GradientFill diagonalDownGradient = new GradientFill(9, startColor, endColor);
                result = new FillStyle(diagonalDownGradient, lineWidth);
            } else {
                result.setDashMode(0);
            }
        } else {
            result.setDashMode(0);
        }

        return result;
    }

    /**
     * Draws a line between two points if the border has a line.
     * @param target the draw target
     * @param x1 the x of the start point
     * @param y1 the y of the start point
     * @param x2 the x of the end point
     * @param y2 the y of the end point
     * @param borderStyle the border style
     */
    public static void drawFill(Canvas2 target, float x1, float y1, float x2, float y2, CssIdentCheck borderStyle) {
        // Without a line nothing is drawn and no style is created.
        if (borderStyle.hasLine()) {
            FillStyle fillStyle = createStyle(borderStyle);

            // dispose runs in finally, so the style is released even when drawLine throws.
            try {
                target.drawLine(fillStyle, x1, y1, x2, y2);
            } finally {
                if (fillStyle != null) {
                    fillStyle.dispose();
                }

            }
        }

    }

    /**
     * Draws a line.
     * @param target the draw target
     * @param p1 the start point of the line
     * @param p2 the end point of the line
     * @param borderStyle the border style
     */
    public static void drawLine(Canvas2 target, Point p1, Point p2, CssIdentCheck borderStyle) {
        drawFill(target, p1.getX(), p1.getY(), p2.getX(), p2.getY(), borderStyle);
    }

    /**
     * Draws a rectangle.
     *
     * @param target the draw target
     * @param rect the rectangle being drawn
     * @param borderStyle the border style
     */
    public static void drawRect(Canvas2 target, Rect2 rect, CssIdentCheck borderStyle) {
        drawBounds(target, new Rect3(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()), borderStyle);
    }

    /**
     * Draws a rectangle.
     * @param target the draw target
     * @param bounds the rectangle being drawn
     * @param borderStyle the border style
     */
    public static void drawBounds(Canvas2 target, Rect3 bounds, CssIdentCheck borderStyle) {
        drawOutline(target, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), borderStyle);
    }

    /**
     * Tests if a point is outside a rectangle.
     *
     * @param point the point to test
     * @param rect the rectangle to test
     * @return <code>true</code> if outside, <code>false</code> otherwise
     */
    public static boolean isOutsideRect(Point point, Rect2 rect) {
        return isOutsideBounds(point, new Rect3(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()));
    }

    /**
     * Tests if a point is outside a rectangle.
     * @param point the point to test
     * @param r the rectangle to test
     * @return <code>true</code> if outside, <code>false</code> otherwise
     */
    public static boolean isOutsideBounds(Point point, Rect3 r) {
        // The comparisons are strict, so a point lying on any edge, including getMaxX and getMaxY,
        // counts as inside.
        return point.getX() < r.getX() || point.getX() > r.getMaxX() || point.getY() < r.getY() || point.getY() > r.getMaxY();
    }

    /**
     * Draws the outline of a rectangle if the border has an outline.
     * @param target the draw target
     * @param x the left of the rectangle
     * @param y the top of the rectangle
     * @param w the width of the rectangle
     * @param h the height of the rectangle
     * @param borderStyle the border style
     */
    public static void drawOutline(Canvas2 target, float x, float y, float w, float h, CssIdentCheck borderStyle) {
        // This checks hasOutline, not the hasLine check that drawFill uses.
        if (borderStyle.hasOutline()) {
            FillStyle fillStyle = createStyle(borderStyle);

            // As in drawFill, the style is disposed even if drawRect throws.
            try {
                target.drawRect(fillStyle, x, y, w, h);
            } finally {
                if (fillStyle != null) {
                    fillStyle.dispose();
                }

            }
        }

    }
}
