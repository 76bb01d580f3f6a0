/*
 * Builds the outline of a double-headed horizontal arrow inside the given rectangle, offset by
 * originX and originY. Each adjustment value is converted with AngleMath.toFloat, divided by 21600
 * and applied as a fraction of the width or height. These values set a0, the x of the right head's
 * base, mirrored as width minus a0 for the left head, and a1, the shaft thickness. Two degenerate
 * cases return open line sets early; otherwise ten points are joined into one closed figure.
 */
package app.layout;


class CalloutShape2 extends WidgetRenderer {

    CalloutShape2(Canvas2 drawTarget, float x, float y, ShapeLayout layoutItem) {
        super(drawTarget, x, y, layoutItem);
    }

    @Override
    Path2 newAppearance(Rect3 rect3) {
        Point[] points = new Point[10];
        Path2 path = new Path2();

        // a0: head length along the width, a1: shaft thickness along the height
        float a0;
        float a1;
        // The number of adjustment values, not their ids, picks the branch. One value feeds a
        // single dimension, two values feed both in list order, and zero or three or more use
        // fixed fractions for both.
        switch (this.shape.adjustments.values.size()) {
            case 1: {
                // With one value, id 327 makes it drive a0 and keeps a1 at its fixed fraction; any
                // other id makes it drive a1 and keeps a0 fixed.
                if (((AdjustValue) this.shape.adjustments.values.get(0)).getId() != 327) {
                    a0 = rect3.getWidth() * 0.74703705f;
                    a1 = rect3.getHeight()
                            - ((AngleMath.toFloat(((AdjustValue) this.shape.adjustments.values.get(0)).getValue()) / 21600.0f) * rect3.getHeight()) * 2.0f;
                } else {
                    a0 = rect3.getWidth() - ((AngleMath.toFloat(((AdjustValue) this.shape.adjustments.values.get(0)).getValue()) / 21600.0f) * rect3.getWidth());
                    a1 = rect3.getHeight() - rect3.getHeight() * 0.2336574f * 2.0f;
                }
                break;
            }

            // For example, with a 200 by 100 rectangle and values 5400 and 5400, 5400/21600 is
            // 0.25, so a0 is 200 - 50 = 150 and a1 is 100 - 25*2 = 50. This gives heads 50 wide at
            // each end and a shaft running from y 25 to y 75.
            case 2: {
                a0 = rect3.getWidth() - (AngleMath.toFloat(((AdjustValue) this.shape.adjustments.values.get(0)).getValue()) / 21600.0f * rect3.getWidth());
                a1 = rect3.getHeight() - (AngleMath.toFloat(((AdjustValue) this.shape.adjustments.values.get(1)).getValue()) / 21600.0f) * rect3.getHeight() * 2.0f;
                break;
            }

            // For a 200 by 100 rectangle the fixed fractions give an a0 of about 149.4 and an a1
            // of about 53.3.
            default:
                a0 = rect3.getWidth() * 0.74703705f;
                a1 = rect3.getHeight() - (rect3.getHeight() * 0.2336574f) * 2.0f;
                break;
        }

        // Because the fraction is doubled, an a1 value of 10800 or more makes a1 zero or negative.
        // Combined with an a0 exactly equal to the width (an a0 value of 0), the method returns
        // only three unclosed lines: a centre line from the left edge to the right edge, plus the
        // full right edge.
        if (a1 <= 0.0f && a0 == rect3.getWidth()) {
            points[0] = new Point(this.originX, rect3.getHeight() / 2.0f + this.originY);
            points[1] = new Point(rect3.getWidth() + this.originX, this.originY);
            points[2] = new Point(rect3.getWidth() + this.originX, rect3.getHeight() / 2.0f + this.originY);
            points[3] = new Point(rect3.getWidth() + this.originX, rect3.getHeight() + this.originY);
            path.addLine(points[0], points[2]);
            path.addLine(points[1], points[2]);
            path.addLine(points[2], points[3]);
            return path;
        }

        // With both a1 and a0 at or below zero, the outline becomes a single right-pointing
        // triangle, drawn as three lines without closeFigure.
        if (a1 <= 0.0f && a0 <= 0.0f) {
            points[0] = new Point(this.originX, this.originY);
            points[1] = new Point(rect3.getWidth() + this.originX, rect3.getHeight() / 2.0f + this.originY);
            points[2] = new Point(this.originX, rect3.getHeight() + this.originY);
            path.addLine(points[0], points[1]);
            path.addLine(points[1], points[2]);
            path.addLine(points[2], points[0]);
            return path;
        }

        // The four orientation cases compute identical points, so orientations 1 to 4 do not
        // change the outline.
        switch (this.shape.orientation) {
            case 1: {
                // The points run in screen order: the left tip, the top edges from left to right
                // (left head corner, shaft top, right head corner), the right tip, then the bottom
                // edges from right to left in mirror order.
                points[0] = new Point(this.originX, rect3.getHeight() / 2.0f + this.originY);
                points[1] = new Point(rect3.getWidth() - a0 + this.originX, this.originY);
                points[2] = new Point(rect3.getWidth() - a0 + this.originX, ((rect3.getHeight() - a1) / 2.0f) + this.originY);
                points[3] = new Point((this.originX + a0), (((rect3.getHeight() - a1) / 2.0f) + this.originY));
                points[4] = new Point((this.originX + a0), this.originY);
                points[5] = new Point(this.originX + rect3.getWidth(), rect3.getHeight() / 2.0f + this.originY);
                points[6] = new Point(this.originX + a0, rect3.getHeight() + this.originY);
                points[7] = new Point(this.originX + a0, (((rect3.getHeight() - a1) / 2.0f) + a1) + this.originY);
                points[8] = new Point(rect3.getWidth() - a0 + this.originX, (((rect3.getHeight() - a1) / 2.0f) + a1) + this.originY);
                points[9] = new Point(rect3.getWidth() - a0 + this.originX, rect3.getHeight() + this.originY);
                break;
            }
            case 2: {
                points[0] = new Point(this.originX, rect3.getHeight() / 2.0f + this.originY);
                points[1] = new Point(rect3.getWidth() - a0 + this.originX, this.originY);
                points[2] = new Point(rect3.getWidth() - a0 + this.originX, ((rect3.getHeight() - a1) / 2.0f) + this.originY);
                points[3] = new Point((this.originX + a0), (((rect3.getHeight() - a1) / 2.0f) + this.originY));
                points[4] = new Point((this.originX + a0), this.originY);
                points[5] = new Point(this.originX + rect3.getWidth(), rect3.getHeight() / 2.0f + this.originY);
                points[6] = new Point(this.originX + a0, rect3.getHeight() + this.originY);
                points[7] = new Point(this.originX + a0, (((rect3.getHeight() - a1) / 2.0f) + a1) + this.originY);
                points[8] = new Point(rect3.getWidth() - a0 + this.originX, (((rect3.getHeight() - a1) / 2.0f) + a1) + this.originY);
                points[9] = new Point(rect3.getWidth() - a0 + this.originX, rect3.getHeight() + this.originY);
                break;
            }
            case 3: {
                points[0] = new Point(this.originX, rect3.getHeight() / 2.0f + this.originY);
                points[1] = new Point(rect3.getWidth() - a0 + this.originX, this.originY);
                points[2] = new Point(rect3.getWidth() - a0 + this.originX, ((rect3.getHeight() - a1) / 2.0f) + this.originY);
                points[3] = new Point((this.originX + a0), (((rect3.getHeight() - a1) / 2.0f) + this.originY));
                points[4] = new Point((this.originX + a0), this.originY);
                points[5] = new Point(this.originX + rect3.getWidth(), rect3.getHeight() / 2.0f + this.originY);
                points[6] = new Point(this.originX + a0, rect3.getHeight() + this.originY);
                points[7] = new Point(this.originX + a0, (((rect3.getHeight() - a1) / 2.0f) + a1) + this.originY);
                points[8] = new Point(rect3.getWidth() - a0 + this.originX, (((rect3.getHeight() - a1) / 2.0f) + a1) + this.originY);
                points[9] = new Point(rect3.getWidth() - a0 + this.originX, rect3.getHeight() + this.originY);
                break;
            }
            case 4: {
                points[0] = new Point(this.originX, rect3.getHeight() / 2.0f + this.originY);
                points[1] = new Point(rect3.getWidth() - a0 + this.originX, this.originY);
                points[2] = new Point(rect3.getWidth() - a0 + this.originX, ((rect3.getHeight() - a1) / 2.0f) + this.originY);
                points[3] = new Point((this.originX + a0), (((rect3.getHeight() - a1) / 2.0f) + this.originY));
                points[4] = new Point((this.originX + a0), this.originY);
                points[5] = new Point(this.originX + rect3.getWidth(), rect3.getHeight() / 2.0f + this.originY);
                points[6] = new Point(this.originX + a0, rect3.getHeight() + this.originY);
                points[7] = new Point(this.originX + a0, (((rect3.getHeight() - a1) / 2.0f) + a1) + this.originY);
                points[8] = new Point(rect3.getWidth() - a0 + this.originX, (((rect3.getHeight() - a1) / 2.0f) + a1) + this.originY);
                points[9] = new Point(rect3.getWidth() - a0 + this.originX, rect3.getHeight() + this.originY);
                break;
            }
        }

        // The tenth edge runs from the left head's bottom corner back to the tip before the figure
        // is closed.
        path.addLine(points[0], points[1]);
        path.addLine(points[1], points[2]);
        path.addLine(points[2], points[3]);
        path.addLine(points[3], points[4]);
        path.addLine(points[4], points[5]);
        path.addLine(points[5], points[6]);
        path.addLine(points[6], points[7]);
        path.addLine(points[7], points[8]);
        path.addLine(points[8], points[9]);
        path.addLine(points[9], points[0]);
        path.closeFigure();
        return path;
    }
}
