package app.layout;

import app.font.cff.FillStyle;

class BorderedFrame extends BasePainter {
    BorderedFrame(Canvas2 g, float xpos, float ypos, ShapeLayout frame) {
        super(g, xpos, ypos, frame);
    }

    /**
     * Fills, then strokes, then renders content on top. All of this runs between saveState and
     * restoreState, so the hint and drawing state do not carry over to later painting.
     */
    @Override
    void paintWidget() {
        GraphicsState state = graphics.saveState();
        graphics.setHint(4, true);
        final FillStyle b = PathFactory
                .createStroke(widget
                        .getLine());
        if (!widget.getFill()
                .isNone()) {
            widget.getBounds().getWidth();
            widget.getBounds().getHeight();
            Path2 path = new Path2();
            Point[] p = new Point[4];
            // Corner radius is the first adjustment value times height over 100000, otherwise 0.24
            // of height. Height 100 with adjustment 20000 gives 20; the default gives 24.
            float n = 0.24F;
            if (widget
                    .getAdjustments() != null) {
                if (widget
                        .getAdjustments().values
                        .size() > 0)
                    n = widget.getBounds().getHeight()
                            * AngleMath
                                    .parseValue(widget
                                            .getAdjustments().values
                                            .get(0))
                            / 1E5F;
                else
                    n = 0.24F * widget.getBounds().getHeight();
            } else {
                n = 0.24F * widget.getBounds().getHeight();
            }
            // A radius of zero or less draws only the left and right edges, as two separate lines.
            if (n <= 0F) {
                p[0] = new Point(initialX, initialY);
                p[1] = new Point(initialX, initialY
                        + widget.getBounds().getHeight());
                p[2] = new Point(initialX
                        + widget.getBounds().getWidth(), initialY);
                p[3] = new Point(initialX
                        + widget.getBounds().getWidth(), initialY
                        + widget.getBounds().getHeight());
                path.addLine(p[0], p[1]);
                path.startFigure();
                path.addLine(p[2], p[3]);
            } else {
                // Doubled because each arc's rectangle is the corner circle's bounding square, so
                // its side is the diameter.
                n = n * 2F;
                Rect3 rect = new Rect3(new Point(
                        initialX, initialY), new Size(n, n));
                // Corners run clockwise from top-right and are closed into one outline so the
                // interior can be filled.
                rect.setX(widget.getBounds().getRight() - n);
                path.addArc(rect, 270F, 90F);
                rect.setY(widget.getBounds().getBottom() - n);
                path.addArc(rect, 0F, 90F);
                rect.setX(widget.getBounds().getLeft());
                path.addArc(rect, 90F, 90F);
                rect.setY(widget.getBounds().getTop());
                path.addArc(rect, 180F, 90F);
                path.closeFigure();
            }
            ImageResource img = PathFactory.createFillImage(widget
                    .getFill(), path);
            graphics.fillPath(img, path);
        }
        if (!widget.getLine().isNone()) {
            Path2 path = new Path2();
            Point[] p = new Point[4];
            float n = 0F;
            // Same radius rule as the fill.
            if (widget.getAdjustments() != null
                    && widget.getAdjustments().values.size() > 0)
                n = widget.getBounds().getHeight()
                        * AngleMath.toFloat(widget
                                .getAdjustments().values.get(0))
                        / 1E5F;
            else
                n = 0.24F * widget.getBounds().getHeight();
            if (n <= 0F) {
                p[0] = new Point(initialX, initialY);
                p[1] = new Point(initialX, initialY
                        + widget.getBounds().getHeight());
                p[2] = new Point(initialX
                        + widget.getBounds().getWidth(), initialY);
                p[3] = new Point(initialX
                        + widget.getBounds().getWidth(), initialY
                        + widget.getBounds().getHeight());
                path.addLine(p[0], p[1]);
                path.startFigure();
                path.addLine(p[2], p[3]);
            } else {
                n = n * 2F;
                Rect3 rect = new Rect3(new Point(
                        initialX, initialY), new Size(n, n));
                rect.setX(widget.getBounds().getWidth() - n + initialX);
                path.addArc(rect, 270F, 90F);
                rect.setY(widget.getBounds().getHeight() - n + initialY);
                path.addArc(rect, 0F, 90F);
                // New figures split the outline into a left and a right bracket, leaving the top
                // and bottom edges undrawn, as in the straight-line case.
                path.startFigure();
                rect.setX(initialX);
                path.addArc(rect, 90F, 90F);
                rect.setY(initialY);
                path.addArc(rect, 180F, 90F);
                path.startFigure();
            }
            graphics.strokePath(b, path);
        }
        super.renderContent();
        graphics.restoreState(state);
    }
}
