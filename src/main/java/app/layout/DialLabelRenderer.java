/*
 * Draws a bordered shape whose outline is a six-point polygon with a pointed end and a notched
 * end, and lays its label into bounds trimmed on one side. layoutLabel resets the canvas, starts
 * from the raw bounds, shifts them by half the sizer stroke, then moves the left edge or narrows
 * the width depending on the border value. createShape sets the point depth from the first
 * adjustment value and mirrors the outline by zoom.
 */
package app.layout;


class DialLabelRenderer extends BaseBorder {
    /** The base's target under this renderer's name. */
    private final Canvas2 canvas;

    DialLabelRenderer(Canvas2 canvas, float width, float height, BorderStyle2 shape) {
        super(canvas, width, height, shape);
        this.canvas = this.target;
    }

    @Override
    void layoutLabel() {
        this.canvas.reset();
        Rect3 bounds = this.shape.getRawBounds();
        // With a sizer present, the bounds move by minus half its stroke width on both axes; width
        // and height are unchanged.
        if (!this.shape.getSizer().isEmpty()) {
            bounds.translate(-(this.shape.getSizer().getStrokeWidth() / 2.0F), -(this.shape.getSizer().getStrokeWidth() / 2.0F));
        }

        // A ninth of the raw width, e.g. 10 for a width of 90.
        float indent = this.shape.getRawBounds().getWidth() / 9.0F;
        float strokeWidth = (float) UnitConverter2.pointsToPixels(this.shape.getStrokeStyle().getSize());
        // Borders 7 and 9 push the left edge right by the indent, plus the stroke width when the
        // effect's first value is 0; borders 0 and 8 shrink the width by the indent, plus the
        // stroke width when the third value is 0; any other border keeps the bounds.
        if (this.shape.getBorder() != 7 && this.shape.getBorder() != 9) {
            if (this.shape.getBorder() == 0 || this.shape.getBorder() == 8) {
                if ((int)this.shape.getEffect().getThird() == 0) {
                    bounds.setWidth(bounds.getWidth() - strokeWidth);
                }

                bounds.setWidth(bounds.getWidth() - indent);
            }
        } else {
            if ((int)this.shape.getEffect().getFirst() == 0) {
                bounds.setX(bounds.getX() + strokeWidth);
            }

            bounds.setX(bounds.getX() + indent);
        }

        // A label that is exactly one newline is skipped.
        if (!this.shape.getLabel().equals("\n")) {
            BoundsUtils.drawLabel(this.canvas, this.shape, bounds);
        }

    }

    @Override
    Path2 createShape(Rect3 bounds) {
        float x = bounds.getX();
        float y = bounds.getY();
        float width = bounds.getWidth();
        float height = bounds.getHeight();
        // Default used when the shape has no adjustments; otherwise the first adjustment's
        // converted value over 21600, so a converted 10800 gives 0.5.
        float ratio = 0.7343981F;
        if (this.shape.adjustments.values.size() > 0) {
            int value = ((AdjustValue)this.shape.adjustments.values.get(0)).getValue();
            ratio = AngleMath.toFloat(Integer.valueOf(value)) / 21600.0F;
        }

        // Horizontal depth of the point and the notch: width 100 with ratio 0.75 gives 25, so the
        // point's shoulders sit at x+75 and the notch at x+25.
        float tip = width - width * ratio;
        Path2 path = new Path2();
        Point[] points = new Point[6];
        // Zoom 1 or 2 points right and is added as one polygon; 3 or 4 points left and is added as
        // six lines closing back to the first point; any other zoom returns an empty path.
        switch(this.shape.zoom) {
            case 1:
            case 2:
                points[0] = new Point(x, y);
                points[1] = new Point(x + width - tip, y);
                points[2] = new Point(x + width, y + height / 2.0F);
                points[3] = new Point(x + width - tip, y + height);
                points[4] = new Point(x, y + height);
                points[5] = new Point(x + tip, y + height / 2.0F);
                path.addPolygon(points);
                break;
            case 3:
            case 4:
                points[0] = new Point(x + width, y);
                points[1] = new Point(x + tip, y);
                points[2] = new Point(x, y + height / 2.0F);
                points[3] = new Point(x + tip, y + height);
                points[4] = new Point(x + width, y + height);
                points[5] = new Point(x + width - tip, y + height / 2.0F);
                path.addLine(points[0], points[1]);
                path.addLine(points[1], points[2]);
                path.addLine(points[2], points[3]);
                path.addLine(points[3], points[4]);
                path.addLine(points[4], points[5]);
                path.addLine(points[5], points[0]);
        }

        return path;
    }
}
