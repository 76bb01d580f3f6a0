/*
 * Describes a right triangle in one of four orientations, read from shape.orientation and anchored
 * at the renderer's x and y. newAppearance traces the triangle's outline as a closed path sized by
 * the given rectangle. getAdjustedRect places an inner rectangle near the triangle's right-angle
 * corner for the same orientation. An unknown orientation leaves the rectangle untouched and gives
 * an empty path.
 */
package app.layout;


class ArrowShape5 extends WidgetRenderer {
    ArrowShape5(Canvas2 w, float x, float y, ShapeLayout bounds) {
        super(w, x, y, bounds);
    }

    @Override
    Rect3 getAdjustedRect(Rect3 r) {
        Point[] points = new Point[3];
        Rect3 rc = new Rect3(originX, originY, this.shape.getBounds().getWidth(), this.shape.getBounds().getHeight());
        switch (this.shape.orientation) {
            // Right angle at bottom-left, so the rectangle starts 10% in from the left and 60%
            // down.
            case 1:
                points[0] = new Point(this.x, this.y);
                points[1] = new Point(this.x + rc.getWidth(), this.y + rc.getHeight());
                points[2] = new Point(this.x, this.y + rc.getHeight());

                r.setX(points[0].getX() + rc.getWidth() * 0.1F);
                r.setY(points[0].getY() + rc.getHeight() * 0.6F);
                break;
            case 2:
                points[0] = new Point(this.x, this.y);
                points[1] = new Point(this.x + rc.getWidth(), this.y);
                points[2] = new Point(this.x, this.y + rc.getHeight());

                r.setX(points[0].getX() + rc.getWidth() * 0.1F);
                r.setY(points[0].getY() + rc.getHeight() * 0.1F);
                break;
            case 3:
                points[0] = new Point(this.x, this.y);
                points[1] = new Point(this.x + rc.getWidth(), this.y);
                points[2] = new Point(this.x + rc.getWidth(), this.y + rc.getHeight());

                r.setX(points[0].getX() + rc.getWidth() * 0.4F);
                r.setY(points[0].getY() + rc.getHeight() * 0.1F);

                break;
            // Right angle at bottom-right, so x is offset 40% from the left edge to keep the
            // half-width rectangle against the right side.
            case 4:

                points[0] = new Point(this.x + rc.getWidth(), this.y);
                points[1] = new Point(this.x + rc.getWidth(), this.y + rc.getHeight());
                points[2] = new Point(this.x, this.y + rc.getHeight());

                r.setX(points[2].getX() + rc.getWidth() * 0.4F);
                r.setY(points[0].getY() + rc.getHeight() * 0.6F);
                break;
            // Any other orientation returns r without setting its size.
            default:
                return r;
        }
        r.setWidth(rc.getWidth() * 0.5F);
        r.setHeight(rc.getHeight() * 0.3F);
        return r;
    }

    @Override
    Path2 newAppearance(Rect3 dr) {
        Path2 path2d = new Path2();
        Point[] points = new Point[3];
        switch (this.shape.orientation) {
            case 1:
                points[0] = new Point(this.x, this.y);
                points[1] = new Point(this.x + dr.getWidth(), this.y + dr.getHeight());
                points[2] = new Point(this.x, this.y + dr.getHeight());
                break;
            case 2:
                points[0] = new Point(this.x, this.y);
                points[1] = new Point(this.x + dr.getWidth(), this.y);
                points[2] = new Point(this.x, this.y + dr.getHeight());
                break;
            case 3:
                points[0] = new Point(this.x, this.y);
                points[1] = new Point(this.x + dr.getWidth(), this.y);
                points[2] = new Point(this.x + dr.getWidth(), this.y + dr.getHeight());
                break;
            case 4:
                points[0] = new Point(this.x + dr.getWidth(), this.y);
                points[1] = new Point(this.x + dr.getWidth(), this.y + dr.getHeight());
                points[2] = new Point(this.x, this.y + dr.getHeight());
                break;
            // An unknown orientation yields a path with no figure.
            default:
                return path2d;
        }

        path2d.addLine(points[0], points[1]);
        path2d.addLine(points[1], points[2]);
        path2d.addLine(points[2], points[0]);
        path2d.closeFigure();
        return path2d;
    }
}
