/*
 * Draws a slanted quadrilateral whose slant is insetRatio of the width. The text rectangle is
 * inset by the same amount on both sides. Orientations 1 and 3 slant one way and 2 and 4 the
 * other. The corners are placed from originX and originY, not from the rectangle's own position.
 */
package app.layout;


class InsetShape extends WidgetRenderer {
    /**
     * The field is static and not final, so changing it affects the shape and text inset of every
     * instance.
     */
    static float insetRatio = 0.2F;
    
    InsetShape(Canvas2 canvas, float x, float y,
                 ShapeLayout item) {
        super(canvas, x, y, item);
    }

    private Rect3 insetRect(Rect3 rect3) {
        // For width 100, inset is 20, giving text at x+20 with width 60.
        float inset = insetRatio * (float) rect3.getWidth();
        float x = rect3.getX() + inset;
        float y = rect3.getY();
        float width = rect3.getWidth() - inset * 2.0F;
        return new Rect3(x, y, width, rect3.getHeight());
    }

    @Override
    void drawWidgetText(Rect3 rect3) {
        rect3 = insetRect(rect3);
        super.drawWidgetText(rect3);
    }

    @Override
    Path2 newAppearance(Rect3 rect3) {
        rect3.getX();
        rect3.getY();
        rect3.getWidth();
        rect3.getHeight();
        Point[] pointfs = new Point[4];
        float inset = insetRatio * (float) rect3.getWidth();
        switch (shape.orientation) {
        case 1:
        case 3:
            // Top edge runs from origin+inset to the right edge, and bottom edge from the left to
            // width-inset.
            pointfs[0] = new Point(originX + inset,
                                    originY);
            pointfs[1] = new Point(
                                    rect3.getWidth() + originX,
                                    originY);
            pointfs[2] = new Point(
                                    rect3.getWidth() - inset + originX,
                                    rect3.getHeight() + originY);
            pointfs[3] = new Point(
                                    originX,
                                    rect3.getHeight() + originY);
            break;
        case 2:
        case 4:
            // Mirrored slant: the top edge ends inset short of the right edge, and the bottom edge
            // starts inset from the left.
            pointfs[0] = new Point(originX,
                                    originY);
            pointfs[1] = new Point(
                                    rect3.getWidth() - inset + originX,
                                    (float) originY);
            pointfs[2] = new Point(
                                    rect3.getWidth() + (float) originX,
                                    rect3.getHeight() + (float) originY);
            pointfs[3] = new Point(
                                    inset + originX,
                                    rect3.getHeight() + (float) originY);
            break;
        }
        Path2 path2 = new Path2();
        path2.addPolygon(pointfs);
        return path2;
    }
}
