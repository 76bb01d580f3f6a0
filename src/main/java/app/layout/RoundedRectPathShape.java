/*
 * Builds a rounded-rectangle outline. It alternates straight edges with 90-degree corner arcs
 * drawn in a square box whose side is twice the corner radius, moved corner to corner. The radius
 * comes from the first adjustment, else 13% of the height. A radius of zero or less falls back to
 * a plain rectangle.
 */
package app.layout;


class RoundedRectPathShape extends WidgetRenderer {
    RoundedRectPathShape(Canvas2 canvas, float x, float y,
                         ShapeLayout item) {
        super(canvas, x, y, item);
    }

    @Override
    Path2 newAppearance(Rect3 rect3) {
        Path2 path2 = new Path2();
        Point[] pointfs = new Point[8];
        float f;
        if (shape.getAdjustments().getCount()>0) {
            // The adjustment value is scaled against 21600 and applied to the shorter side of the
            // rectangle.
            f = (Math.min(rect3.getWidth(), rect3.getHeight())
                 * AngleMath
                         .toFloat((((AdjustValue)
                              shape.getAdjustments().get(0))).getValue())
                 / 21600.0F);

        } else
            f = rect3.getHeight() * 0.13F;
        // A zero or negative radius gives a closed plain rectangle, so the arc geometry below
        // never gets an empty box.
        if (f <= 0.0F) {
            path2.addRectangle(rect3);
            path2.closeFigure();
            return path2;
        }
        // For height 100 with no adjustment, f is 13 and the corner box is 26 by 26.
        Size size = new Size (f * 2.0F, f * 2.0F);

        // This moves the caller's rect3 origin f up and left of originX/originY, so the argument
        // is changed in place. The corner box starts at that shifted origin.
        rect3.setX(originX + -f);
        rect3.setY(originY + -f);
        Rect3 cornerRect = new Rect3(rect3.getLocation(),
                                                                       size);
        pointfs[0] = (new Point(originX + f, originY));
        pointfs[1] = (new Point(
                               rect3.getWidth() - f + originX, originY));
        pointfs[2] = (new Point(
                               rect3.getWidth() + originX, originY + f));
        pointfs[3] = (new Point(
                               rect3.getWidth() + originX,
                               rect3.getHeight() - f + originY));
        pointfs[4] = (new Point(
                               rect3.getWidth() - f + originX,
                               rect3.getHeight() + originY));
        pointfs[5] = (new Point(
                               originX + f, rect3.getHeight() + originY));
        pointfs[6] = (new Point(
                               originX,
                               rect3.getHeight() - f + originY));
        pointfs[7] = (new Point(
                               originX, f + originY));
        // The path starts on the left edge and goes clockwise. Each corner arc sweeps -90°,
        // starting at 90°, then 180°, 270° and 360°.
        path2.addLine(pointfs[6], pointfs[7]);
        path2.addArc(cornerRect, 90.0F, -90F);
        path2.addLine(pointfs[0], pointfs[1]);
        // The corner box is moved using rect3's max and min edges, which were shifted by -f above.
        // The order of these moves matters because each one keeps the other coordinate from the
        // previous corner.
        cornerRect.setX(rect3.getMaxX());
        path2.addArc(cornerRect, 180F, -90F);
        path2.addLine(pointfs[2], pointfs[3]);
        cornerRect.setY(rect3.getMaxY());
        path2.addArc(cornerRect, 270F, -90F);
        path2.addLine(pointfs[4], pointfs[5]);
        cornerRect.setX(rect3.getMinX());
        path2.addArc(cornerRect, 360F, -90F);
        path2.addLine(pointfs[6], pointfs[7]);
        return path2;
    }
}
