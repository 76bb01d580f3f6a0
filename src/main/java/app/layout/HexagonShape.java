/*
 * Draws a hexagon widget and places its text inside it. newAppearance outlines the shape from
 * computeInset and saves the inner rectangle that insetBounds returns for subtype 117. For other
 * subtypes insetBounds shrinks the bounds by margins derived from the same inset.
 */
package app.layout;


class HexagonShape
        extends WidgetRenderer {
    private Rect3 innerBounds = new Rect3();

    HexagonShape(Canvas2 peer, float x, float y, ShapeLayout layout) {
        super(peer, x, y, layout);
        innerBounds = new Rect3(x, y,
                layout.getFrame().getWidth(), layout.getFrame().getHeight());
    }

    /**
     * The inset defaults to 20% of the width; a first data source entry v overrides it as
     * min(width, height)*v/100000, e.g. v=50000 on a 200x100 box gives 50. Capping at half the
     * width keeps the two top points from crossing.
     */
    private float computeInset(Rect3 bounds) {
        float inset = bounds.getWidth() * 0.2F;

        if (this.shape.getDataSource() != null && this.shape.getDataSource().entries
                .size() > 0) {
            inset = Math.min(bounds.getWidth(), bounds.getHeight())
                    * AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000f;
        }

        float maxInset = bounds.getWidth() / 2.0F;

        if (inset > maxInset)
            inset = maxInset;
        return inset;
    }

    private Rect3 insetBounds(Rect3 bounds) {
        if (this.shape.getSubType() == 117)
            // this subtype uses the bounds stored by newAppearance
            return innerBounds;
        float inset = computeInset(bounds);
        Rect3 rect2;
        float dx, dy;
        // Below a tiny inset the margins are 9% of the shape size; otherwise dx =
        // inset*w/(inset+w) with w = 80% of the width, which stays under both, and dy keeps the
        // height-to-width ratio. The passed rectangle is changed in place.
        if (inset < 0.0001) {
            rect2 = this.shape.getBounds();
            dx = rect2.getWidth() * 0.09F;
            dy = rect2.getHeight() * 0.09F;
        } else {
            rect2 = this.shape.getBounds();
            float w = rect2.getWidth() * 0.8F;
            dx = (float) (inset * w / (inset + w));
            dy = (float) (rect2.getHeight() / rect2.getWidth() * dx);
        }
        bounds.setX(bounds.getX() + dx);
        bounds.setWidth(bounds.getWidth() - dx * 2);
        bounds.setY(bounds.getY() + dy);
        bounds.setHeight(bounds.getHeight() - dy * 2);
        return bounds;
    }

    @Override
    void renderContent() {
        Rect3 boundingBox = this.shape.getBounds();

        Rect3 rect = insetBounds(boundingBox);
        super.drawWidgetText(rect);
    }

    @Override
    Path2 newAppearance(Rect3 bounds) {
        Path2 gp = new Path2();
        float inset = computeInset(bounds);
        // A zero or negative inset draws a plain rectangle and leaves innerBounds as it was.
        if (inset <= 0) {
            gp.addRectangle(bounds);
            gp.closeFigure();
            return gp;
        }
        float x = bounds.getX();
        float y = bounds.getY();
        Point pts[] = new Point[6];
        pts[0] = new Point(x + inset, y);
        pts[1] = new Point(bounds.getWidth() - inset + x, y);
        pts[2] = new Point(x + bounds.getWidth(), y + bounds.getHeight() / 2);
        pts[3] = new Point(bounds.getWidth() - inset + x, y + bounds.getHeight());
        pts[4] = new Point(x + inset, y + bounds.getHeight());
        pts[5] = new Point(x, y + bounds.getHeight() / 2);
        gp.addLine(pts[0], pts[1]);
        gp.addLine(pts[1], pts[2]);
        gp.addLine(pts[2], pts[3]);
        gp.addLine(pts[3], pts[4]);
        gp.addLine(pts[4], pts[5]);
        gp.addLine(pts[5], pts[0]);
        gp.closeFigure();
        innerBounds = new Rect3(pts[0].getX(), pts[0].getY(),
                pts[1].getX() - pts[0].getX(), pts[4].getY() - pts[0].getY());

        return gp;
    }
}
