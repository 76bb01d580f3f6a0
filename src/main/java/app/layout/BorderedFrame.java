/*
 * Paints a framed widget: it fills, then outlines, a shape built from the widget's bounds and
 * origin, and then renders the widget's content on top. paintWidget saves the canvas state first
 * and restores it last, so the render mode it sets stays local to this widget. The fill and the
 * outline each compute the same corner size. If that size is not positive, the shape becomes two
 * vertical edge lines. Otherwise it becomes four quarter-circle corner arcs. The fill joins the
 * arcs into one closed figure, while the outline splits them into a right pair and a left pair.
 */
package app.layout;

import app.font.cff.FillStyle;

class BorderedFrame extends WidgetRenderer {
    BorderedFrame(Canvas2 g, float xpos, float ypos, ShapeLayout frame) {
        super(g, xpos, ypos, frame);
    }

    @Override
    void paintWidget() {
        // The state taken here is handed back to restoreState at the end, after renderContent, so
        // settings changed below do not leak to later widgets.
        GraphicsState state = this.target.saveState();
        this.target.setRenderMode(4, true);
        // The stroke is built once, before the fill step, and is used only by drawPath in the
        // outline step.
        final FillStyle b = PathFactory
                .createStroke(this.shape
                        .getBorderInfo());
        // The fill is skipped when the fill info reports itself dirty. The outline has its own
        // independent check below.
        if (!this.shape.getFillInfo()
                .isDirty()) {
            this.shape.getBounds().getWidth();
            this.shape.getBounds().getHeight();
            Path2 path = new Path2();
            Point[] p = new Point[4];
            // The corner size is height * AngleMath.toFloat(first entry) / 1E5 when the data
            // source has entries. With no data source or an empty entry list, it is 0.24 * height,
            // e.g. 24 for a height of 100.
            float n = 0.24F;
            if (this.shape
                    .getDataSource() != null) {
                if (this.shape
                        .getDataSource().entries
                        .size() > 0)
                    n = this.shape.getBounds().getHeight()
                            * AngleMath
                                    .toFloat(this.shape
                                            .getDataSource().entries
                                            .get(0))
                            / 1E5F;
                else
                    n = 0.24F * this.shape.getBounds().getHeight();
            } else {
                n = 0.24F * this.shape.getBounds().getHeight();
            }
            // A corner size of zero or less draws no arcs: the left edge and the right edge become
            // two separate lines, split by startFigure.
            if (n <= 0F) {
                p[0] = new Point(this.x, this.y);
                p[1] = new Point(this.x, this.y
                        + this.shape.getBounds().getHeight());
                p[2] = new Point(this.x
                        + this.shape.getBounds().getWidth(), this.y);
                p[3] = new Point(this.x
                        + this.shape.getBounds().getWidth(), this.y
                        + this.shape.getBounds().getHeight());
                path.addLine(p[0], p[1]);
                path.startFigure();
                path.addLine(p[2], p[3]);
            } else {
                // The corner size is doubled into the diameter of the square that holds each arc;
                // a size of 24 gives a 48 x 48 square.
                n = n * 2F;
                Rect3 rect = new Rect3(new Point(
                        this.x, this.y), new Size(n, n));
                // The square is moved in turn to the top-right, bottom-right, bottom-left and
                // top-left corners. Each move changes only one coordinate, so the order of the
                // setX/setY calls matters.
                rect.setX(this.shape.getBounds().getWidth() - n + this.x);
                path.addArc(rect, 270F, 90F);
                rect.setY(this.shape.getBounds().getHeight() - n + this.y);
                path.addArc(rect, 0F, 90F);
                rect.setX(this.x);
                path.addArc(rect, 90F, 90F);
                rect.setY(this.y);
                path.addArc(rect, 180F, 90F);
                // Closing the figure joins the four arcs into one region that fillPath can fill.
                path.closeFigure();
            }
            ImageResource img = PathFactory.createFill(this.shape
                    .getFillInfo(), path);
            this.target.fillPath(img, path);
        }
        // The outline repeats the corner-size rule of the fill, but tests the null data source and
        // the empty entry list in one condition.
        if (!this.shape.getBorderInfo().isDirty()) {
            Path2 path = new Path2();
            Point[] p = new Point[4];
            float n = 0F;
            if (this.shape.getDataSource() != null
                    && this.shape.getDataSource().entries.size() > 0)
                n = this.shape.getBounds().getHeight()
                        * AngleMath.toFloat(this.shape
                                .getDataSource().entries.get(0))
                        / 1E5F;
            else
                n = 0.24F * this.shape.getBounds().getHeight();
            if (n <= 0F) {
                p[0] = new Point(this.x, this.y);
                p[1] = new Point(this.x, this.y
                        + this.shape.getBounds().getHeight());
                p[2] = new Point(this.x
                        + this.shape.getBounds().getWidth(), this.y);
                p[3] = new Point(this.x
                        + this.shape.getBounds().getWidth(), this.y
                        + this.shape.getBounds().getHeight());
                path.addLine(p[0], p[1]);
                path.startFigure();
                path.addLine(p[2], p[3]);
            } else {
                n = n * 2F;
                Rect3 rect = new Rect3(new Point(
                        this.x, this.y), new Size(n, n));
                rect.setX(this.shape.getBounds().getWidth() - n + this.x);
                path.addArc(rect, 270F, 90F);
                rect.setY(this.shape.getBounds().getHeight() - n + this.y);
                path.addArc(rect, 0F, 90F);
                // Unlike the fill, the outline starts a new figure after the right-hand arcs and
                // again after the left-hand arcs. It therefore draws two open curves, with nothing
                // joining them along the top and bottom.
                path.startFigure();
                rect.setX(this.x);
                path.addArc(rect, 90F, 90F);
                rect.setY(this.y);
                path.addArc(rect, 180F, 90F);
                path.startFigure();
            }
            this.target.drawPath(b, path);
        }
        // The content is rendered after both the fill and the outline, so it is painted over them,
        // and it is rendered before the saved state is restored.
        super.renderContent();
        this.target.restoreState(state);
    }
}
