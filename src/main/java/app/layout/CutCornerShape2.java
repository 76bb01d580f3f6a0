/*
 * Builds a rectangle whose four corners are cut by quarter-circle notches centred on each corner.
 * The notch radius is 0.165 of the shorter side, or the first data entry in units of 1/100000 of
 * it. getAdjustedRect shrinks the given rectangle by the notch depth before handing it to the
 * superclass.
 */
package app.layout;


class CutCornerShape2 extends WidgetRenderer {
    CutCornerShape2(Canvas2 display, float x, float y, ShapeLayout widget) {
        super(display, x, y, widget);
    }

    private float cornerSize(Rect3 bounds) {
        float size = 0.165F * Math.min(bounds.getWidth(), bounds.getHeight());
        if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 0) {
            float maxSize = Math.min(bounds.getWidth(), bounds.getHeight());
            // For a 100 by 60 box, an entry of 20000 gives 12 instead of the default 9.9.
            size = maxSize * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000.0F;
        }

        return size;
    }

    @Override
    Rect3 getAdjustedRect(Rect3 bounds) {
        float size = cornerSize(bounds);
        // The inset per side is size * sqrt(2) / 2, about 7.07 for size 10, so width and height
        // each lose about 14.14; the passed rectangle is changed in place.
        float size2 = (float)Math.sqrt(2.0D) * size / 2.0F;
        bounds.setX(bounds.getX() + size2);
        bounds.setY(bounds.getY() + size2);
        bounds.setWidth(bounds.getWidth() - 2.0F * size2);
        bounds.setHeight(bounds.getHeight() - 2.0F * size2);
        return super.getAdjustedRect(bounds);
    }

    @Override
    Path2 newAppearance(Rect3 bounds) {
        Path2 path = new Path2();
        Point[] corners = new Point[8];

        // calculate the corner size
        float size = cornerSize(bounds);
        // A zero or negative size falls back to a plain closed rectangle.
        if (size <= 0.0F) {
            path.addRectangle(bounds);
            path.closeFigure();
            return path;
        }

        Size size2 = new Size(2.0F * size, 2.0F * size);
        // Moving the bounds origin back by size centres the 2 * size square on the top-left
        // corner; the later setX and setY calls recentre it on each of the other corners.
        bounds.setX(this.x - size);
        bounds.setY(this.y - size);
        Rect3 corner = new Rect3(bounds.getLocation(), size2);
        // Each corner gets two points at distance size along its two edges; lines join them, and
        // arcs swept -90 degrees bend inward around each corner.
        corners[0] = new Point(size + this.x, this.y);
        corners[1] = new Point(bounds.getWidth() - size + this.x, this.y);
        corners[2] = new Point(bounds.getWidth() + this.x, this.y + size);
        corners[3] = new Point(bounds.getWidth() + this.x, bounds.getHeight() - size + this.y);
        corners[4] = new Point(bounds.getWidth() - size + this.x, bounds.getHeight() + this.y);
        corners[5] = new Point(size + this.x, bounds.getHeight() + this.y);
        corners[6] = new Point(this.x, bounds.getHeight() - size + this.y);
        corners[7] = new Point(this.x, size + this.y);

        // draw the NW rectangle corner
        path.addLine(corners[6], corners[7]);
        path.addArc(corner, 90.0F, -90.0F);
        path.addLine(corners[0], corners[1]);

        // move to the NE rectangle corner
        corner.setX(bounds.getMaxX());
        path.addArc(corner, 180.0F, -90.0F);

        path.addLine(corners[2], corners[3]);

        // move to the SE rectangle corner
        corner.setY(bounds.getMaxY());
        path.addArc(corner, 270.0F, -90.0F);

        path.addLine(corners[4], corners[5]);

        // move to the SW rectangle corner
        corner.setX(bounds.getMinX());
        path.addArc(corner, 360.0F, -90.0F);

        path.addLine(corners[6], corners[7]);
        return path;
    }
}
