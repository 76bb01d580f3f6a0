/*
 * Builds a block-arrow outline from the shape's adjustment values. buildOutline turns those values
 * into a shaft thickness (angle) and an arrowhead position (positon). It then draws a closed
 * seven-point arrow, or one of two degenerate line sets. Points are placed from the origin
 * captured at construction; the bounds supply only width and height.
 */
package app.layout;


class CalloutShape4 extends BaseBorder {
    /** The base's originX under this renderer's name. */
    private final float initialX;
    /** The base's originY under this renderer's name. */
    private final float initialY;
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 model;


    /**
     * The copies are taken right after the super call, so buildOutline does not see later
     * reassignment of the base fields.
     */
    CalloutShape4(Canvas2 target, float offsetX, float offsetY, BorderStyle2 border) {
        super(target, offsetX, offsetY, border);
        this.initialX = this.originX;
        this.initialY = this.originY;
        this.model = this.shape;
    }

    @Override
    Path2 buildOutline(Rect3 bounds) {
        Point[] points = new Point[7];
        float angle;
        float positon;
        Path2 outline = new Path2();
        // The count of values picks the case: two set both quantities, one sets just one of them,
        // and any other count uses defaults for both.
        int kind = model.adjustments.values.size();
        // Adjust values are given in 1/21600 of the shape size.
        if (kind != 1) {
            if (kind != 2) {
                // Defaults with width 200 and height 100: angle = 100 - 100*0.2336574*2 ≈ 53.27
                // and positon = 200*0.74703705 ≈ 149.41.
                angle = bounds.getHeight();
                angle -= bounds.getHeight() * 0.2336574f * 2.0f;
                positon = bounds.getWidth() * 0.74703705f;
            } else {
                // An adjustment of 5400 on width 200 gives positon = 200 - 0.25*200 = 150, and on
                // height 100 gives angle = 100 - 0.25*100*2 = 50; values of 10800 or more push
                // angle to zero or below.
                positon = bounds.getWidth() - AngleMath.toFloat(((AdjustValue) model.adjustments.values.get(0)).getValue()) / 21600.0f * bounds.getWidth();
                angle = bounds.getHeight() - AngleMath.toFloat(((AdjustValue) model.adjustments.values.get(1)).getValue()) / 21600.0f * bounds.getHeight() * 2.0f;
            }
        } else {
            // With a single value, its id decides which quantity it sets, and the other keeps its
            // default.
            if (((AdjustValue) model.adjustments.values.get(0)).getId() == 327) {
                positon = bounds.getWidth() - AngleMath.toFloat(((AdjustValue) model.adjustments.values.get(0)).getValue()) / 21600.0f * bounds.getWidth();
                angle = bounds.getHeight() - bounds.getHeight() * 0.2336574f * 2.0f;
            } else {
                positon = bounds.getWidth() * 0.74703705f;
                angle = bounds.getHeight() - AngleMath.toFloat(((AdjustValue) model.adjustments.values.get(0)).getValue()) / 21600.0f * bounds.getHeight() * 2.0f;
            }
        }
        // An adjustment of 0 makes positon equal the width; with no thickness left, this draws
        // three open lines: one across the middle and the two halves of the right edge.
        if (angle <= 0.0f && positon == bounds.getWidth()) {
            points[0] = new Point(this.initialX, this.initialY + bounds.getHeight() / 2.0f);
            points[1] = new Point(this.initialX + bounds.getWidth(), this.initialY);
            points[2] = new Point(this.initialX + bounds.getWidth(), this.initialY + bounds.getHeight() / 2.0f);
            points[3] = new Point(this.initialX + bounds.getWidth(), this.initialY + bounds.getHeight());
            outline.addLine(points[0], points[2]);
            outline.addLine(points[1], points[2]);
            outline.addLine(points[2], points[3]);
        }
        else if (angle <= 0.0f && positon <= 0.0f) {
            points[0] = new Point(this.initialX, this.initialY);
            points[1] = new Point(this.initialX + bounds.getWidth(), this.initialY + bounds.getHeight() / 2.0f);
            points[2] = new Point(this.initialX, this.initialY + bounds.getHeight());
            outline.addLine(points[0], points[1]);
            outline.addLine(points[1], points[2]);
            outline.addLine(points[2], points[0]);
        } else {
            // Zoom 1 and 2 put the tip at the left middle with the head base at x = width -
            // positon; zoom 3 and 4 put the tip at the right middle with the base at x = positon.
            // The shaft, angle tall, starts (height - angle)/2 from the top, so height 100 and
            // angle 50 give y 25 to 75.
            switch (model.zoom) {
                case 1:
                case 2: {
                    points[0] = new Point(this.initialX, this.initialY + bounds.getHeight() / 2.0f);
                    points[1] = new Point(bounds.getWidth() - positon + this.initialX, this.initialY);
                    points[2] = new Point(bounds.getWidth() - positon + this.initialX, this.initialY + (bounds.getHeight() - angle) / 2.0f);
                    points[3] = new Point(this.initialX + bounds.getWidth(), this.initialY + (bounds.getHeight() - angle) / 2.0f);
                    points[4] = new Point(this.initialX + bounds.getWidth(), (bounds.getHeight() - angle) / 2.0f + angle + this.initialY);
                    points[5] = new Point(bounds.getWidth() - positon + this.initialX, bounds.getHeight() - (bounds.getHeight() - angle) / 2.0f + this.initialY);
                    points[6] = new Point(bounds.getWidth() - positon + this.initialX, this.initialY + bounds.getHeight());
                    break;
                }
                case 3:
                case 4: {
                    points[0] = new Point(this.initialX, this.initialY + (bounds.getHeight() - angle) / 2.0f);
                    points[1] = new Point(this.initialX + positon, this.initialY + (bounds.getHeight() - angle) / 2.0f);
                    points[2] = new Point(this.initialX + positon, this.initialY);
                    points[3] = new Point(this.initialX + bounds.getWidth(), this.initialY + bounds.getHeight() / 2.0f);
                    points[4] = new Point(this.initialX + positon, this.initialY + bounds.getHeight());
                    points[5] = new Point(this.initialX + positon, bounds.getHeight() - (bounds.getHeight() - angle) / 2.0f + this.initialY);
                    points[6] = new Point(this.initialX, bounds.getHeight() - (bounds.getHeight() - angle) / 2.0f + this.initialY);
                    break;
                }
            }
            // The points are joined in order and closed, tracing the arrow once around.
            outline.addLine(points[0], points[1]);
            outline.addLine(points[1], points[2]);
            outline.addLine(points[2], points[3]);
            outline.addLine(points[3], points[4]);
            outline.addLine(points[4], points[5]);
            outline.addLine(points[5], points[6]);
            outline.addLine(points[6], points[0]);
            outline.closeFigure();
        }
        return outline;
    }
}
