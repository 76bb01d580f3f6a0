/*
 * Draws a rectangle with one corner cut off diagonally and places its text inside it. The cut size
 * is the shorter side times the first data-source entry divided by 100000, or 16% of the shorter
 * side when there are no entries. Orientation 1 to 4 picks the corner. newAppearance builds the
 * outline, and renderContent draws the text in bounds inset on the two sides that meet the cut.
 */
package app.layout;


class CutCornerShape extends WidgetRenderer {

    CutCornerShape(Canvas2 d, float x0, float y0, ShapeLayout parent) {
        super(d, x0, y0, parent);
    }

    /**
     * Example: a 100 by 50 rectangle with no entries gives size 8 and half 4. Orientation 1 then
     * moves the top down by 4 and takes 4 off the right, giving (x, y+4, 96, 46). Any orientation
     * outside 1 to 4 returns an unchanged copy.
     */
    private Rect3 insetByCorner(Rect3 r) {
        Rect3 rf = r;
        float size;
        float minorDim = Math.min(r.width(), r.height());
        if (this.shape.getDataSource() != null &&
                this.shape.getDataSource().entries.size() > 0) {
            size = minorDim * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000f; // calculate from fixed point
        } else {
            size = minorDim * 0.16f;
        }
        // A zero or negative size, for example from a negative entry, leaves the text area as the
        // full bounds and returns the same object.
        if (size <= 0) {
            return rf;
        }
        rf = new Rect3(r.x(), r.y(), r.width(), r.height());
        float half = size / 2;
        float sx = 0;
        float sy = 0;
        float ex = 0;
        float ey = 0;
        switch (this.shape.orientation) {
            case 1:
                // cut upper right: inset top and right
                sy = half;
                ex = half;
                break;
            case 2:
                // cut lower right: inset right and bottom
                ex = half;
                ey = half;
                break;
            case 3:
                // cut lower left: inset left and bottom
                sx = half;
                ey = half;
                break;
            case 4:
                // cut upper left: inset left and top
                sx = half;
                sy = half;
                break;
            default:
                break;
        }
        // Each inset is applied to the copy only, so the Rect3 passed in is not changed.
        rf.setX(rf.x() + sx);
        rf.setWidth(rf.width() - sx);
        rf.setWidth(rf.width() - ex);
        rf.setY(rf.y() + sy);
        rf.setHeight(rf.height() - sy);
        rf.setHeight(rf.height() - ey);
        return rf;
    }

    @Override
    void renderContent() {
        super.drawWidgetText(insetByCorner(this.shape.getBounds()));
    }

    @Override
    Path2 newAppearance(Rect3 r) {
        Path2 path = new Path2();
        float size;
        // The size is computed the same way as in insetByCorner, so the outline and the text inset
        // agree.
        float minorDim = Math.min(r.width(), r.height());
        if (this.shape.getDataSource() != null &&
                this.shape.getDataSource().entries.size() > 0) {
            size = minorDim * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000f; // calculate from fixed point
        } else {
            size = minorDim * 0.16f;
        }
        // With no cut, the outline is the plain rectangle.
        if (size <= 0) {
            path.addRectangle(r);
        } else {
            // The five vertices are the rectangle's corners, with the cut corner replaced by two
            // points that lie size away from it along its two edges. For example, case 1 with top
            // 0, right 100 and size 8 uses (92,0) and (100,8).
            Point[] pts = new Point[5];
            switch (this.shape.orientation) {
                case 1: // upper right
                    pts[0] = new Point(r.x(), r.y());
                    pts[1] = new Point(r.right() - size, r.y());
                    pts[2] = new Point(r.right(), r.y() + size);
                    pts[3] = new Point(r.right(), r.bottom());
                    pts[4] = new Point(r.x(), r.bottom());
                    break;
                case 2: // lower right
                    pts[0] = new Point(r.x(), r.y());
                    pts[1] = new Point(r.right(), r.y());
                    pts[2] = new Point(r.right(), r.bottom() - size);
                    pts[3] = new Point(r.right() - size, r.bottom());
                    pts[4] = new Point(r.x(), r.bottom());
                    break;
                case 3: // lower left
                    pts[0] = new Point(r.x(), r.y());
                    pts[1] = new Point(r.right(), r.y());
                    pts[2] = new Point(r.right(), r.bottom());
                    pts[3] = new Point(r.x() + size, r.bottom());
                    pts[4] = new Point(r.x(), r.bottom() - size);
                    break;
                case 4: // upper left
                    pts[0] = new Point(r.x() + size, r.y());
                    pts[1] = new Point(r.right(), r.y());
                    pts[2] = new Point(r.right(), r.bottom());
                    pts[3] = new Point(r.x(), r.bottom());
                    pts[4] = new Point(r.x(), r.y() + size);
                    break;
            }
            // The fifth segment joins the last vertex back to the first, closing the pentagon
            // before closeFigure.
            path.addLine(pts[0], pts[1]);
            path.addLine(pts[1], pts[2]);
            path.addLine(pts[2], pts[3]);
            path.addLine(pts[3], pts[4]);
            path.addLine(pts[4], pts[0]);
        }
        path.closeFigure();
        return path;
    }
}
