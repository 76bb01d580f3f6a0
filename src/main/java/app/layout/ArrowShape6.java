/*
 * Paints the widget's bounds at (x, y) as a rectangle with one corner cut off diagonally, plus a
 * small triangle along the cut edge. The cut size comes from the first data entry or a default
 * fraction, scaled by the shorter side, and the orientation picks which corner is cut. Both
 * polygons are filled and then stroked, and the widget's content is drawn last, all between a
 * saved and a restored graphics state.
 */
package app.layout;

import app.font.cff.FillStyle;

class ArrowShape6 extends WidgetRenderer {
    ArrowShape6(Canvas2 display, float x, float y, ShapeLayout widget) {
        super(display, x, y, widget);
    }

    @Override
    void paintWidget() {
        float ox = this.x;
        float oy = this.y;
        float width = this.shape.getBounds().getWidth(), height = this.shape.getBounds().getHeight(), adj = 0.17F;
        if (this.shape.getDataSource() != null && this.shape.getDataSource().entries.size() > 0) {
            // The entry is in units of 1/100000, so 25000 becomes 0.25 of the shorter side.
            adj = AngleMath.toFloat(this.shape.getDataSource().entries.get(0)) / 100000.0F;
        }

        Rect3 bbox = new Rect3(ox, oy, width, height);
        FillStyle border = PathFactory.createStroke(this.shape.getBorderInfo());
        float side = width > height ? height : width;
        // adj turns from a fraction into a length: a 200 by 100 box with the default 0.17 cuts 17
        // units.
        adj *= side;
        // The saved state undoes the render mode set next, but only after the content has also
        // been painted.
        GraphicsState state = this.target.saveState();
        this.target.setRenderMode(4, true);
        Point[] head = new Point[3];
        Point[] tail = new Point[5];
        ShapeLayout geom = this.shape;
        // Case 1 cuts the bottom-right corner, 2 the top-right, 3 the top-left and 4 the
        // bottom-left. The triangle shares the two cut vertices and adds a point 0.8 * adj in from
        // the removed corner, so adj 17 in case 1 gives (ox + width - 13.6, oy + height - 13.6).
        switch (geom.orientation) {
            case 1:
                tail[0] = new Point(ox, oy);
                tail[1] = new Point(ox + width, oy);
                tail[2] = new Point(ox + width, oy + height - adj);
                tail[3] = new Point(ox + width - adj, oy + height);
                tail[4] = new Point(ox, oy + height);
                head[0] = tail[2];
                head[1] = tail[3];
                head[2] = new Point(ox + width - adj * 0.8F, oy + height - adj * 0.8F);
                break;
            case 2:
                tail[0] = new Point(ox, oy);
                tail[1] = new Point(ox + width - adj, oy);
                tail[2] = new Point(ox + width, oy + adj);
                tail[3] = new Point(ox + width, oy + height);
                tail[4] = new Point(ox, oy + height);
                head[0] = tail[1];
                head[1] = tail[2];
                head[2] = new Point(ox + width - adj * 0.8F, oy + adj * 0.8F);
                break;
            case 3:
                tail[0] = new Point(ox + adj, oy);
                tail[1] = new Point(ox + width, oy);
                tail[2] = new Point(ox + width, oy + height);
                tail[3] = new Point(ox, oy + height);
                tail[4] = new Point(ox, oy + adj);
                head[0] = tail[0];
                head[1] = tail[4];
                head[2] = new Point(ox + adj * 0.8F, oy + adj * 0.8F);
                break;
            case 4:
                tail[0] = new Point(ox, oy);
                tail[1] = new Point(ox + width, oy);
                tail[2] = new Point(ox + width, oy + height);
                tail[3] = new Point(ox + adj, oy + height);
                tail[4] = new Point(ox, oy + height - adj);
                head[0] = tail[3];
                head[1] = tail[4];
                head[2] = new Point(ox + adj * 0.8F, oy + height - adj * 0.8F);
                break;
            default:
                break;
        }

        // Both polygons use one fill, created with the bounding rectangle as its path.
        if (!geom.getFillInfo().isDirty()) {
            Path2 clip = new Path2();
            clip.addRectangle(bbox);
            ImageResource pattern = PathFactory.createFill(this.shape.getFillInfo(), clip);
            this.target.fillPolygon(pattern, tail);
            this.target.fillPolygon(pattern, head);
        }

        // Stroked after filling so the outlines lie over the fill.
        if (!geom.getBorderInfo().isDirty()) {
            this.target.drawPolygon(border, tail);
            this.target.drawPolygon(border, head);
        }

        super.renderContent();
        this.target.restoreState(state);
    }
}
