/*
 * Builds a closed band whose top and bottom edges are cubic Bézier waves, with the wave height and
 * a sideways skew taken from the shape's adjustment values on a 21600-unit scale. createShape
 * ignores the rectangle it receives and passes the shape's own position and size to buildArc,
 * which returns the path.
 */
package app.layout;


class ArcShape2 extends BaseBorder {
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 style;

    ArcShape2(Canvas2 parent, float width, float height, BorderStyle2 style) {
        super(parent, width, height, style);
        // Keeps a reference to the base's shape; buildArc reads super.shape directly rather than
        // this field.
        this.style = this.shape;
    }

    private Path2 buildArc(float x, float y, float w, float h) {
        Path2 path = new Path2();
        // The number of adjustments decides their meaning: two means wave height then skew, one
        // means either, depending on its id, and any other count falls back to defaults.
        int adjustmentCount = super.shape.adjustments.values.size();
        float log = 0.0F;
        float bump = 0.0F;
        if (adjustmentCount != 1) {
            if (adjustmentCount == 2) {
                // The first value scales the height, so 4320 with h = 100 gives a wave height of
                // 20.
                log = AngleMath.toFloat(super.shape.adjustments.values.get(0).getValue()) * h / 21600.0F;
                bump = (AngleMath.toFloat(super.shape.adjustments.values.get(1).getValue()) - 10800.0F) * w;
            } else {
                // Default wave height is 2880/21600 of h, for example 13.33 when h = 100, and
                // there is no skew.
                log = h * 2880.0F / 21600.0F;
                bump = w * 0.0F;
            }
        } else if (super.shape.adjustments.values.get(0).getId() != 327) {
            log = h * 2880.0F / 21600.0F;
            bump = (AngleMath.toFloat(super.shape.adjustments.values.get(0).getValue()) - 10800.0F) * w;
        } else {
            log = AngleMath.toFloat(super.shape.adjustments.values.get(0).getValue()) * h / 21600.0F;
            bump = w * 0.0F;
        }
        // Skew is the value minus the 10800 midpoint, times w, over 21600. With w = 216 and value
        // 12960 this gives 21.6, so middleWidth is 216 - 43.2 = 172.8.
        float adjustment = bump / 21600.0F;
        float middleWidth = w - Math.abs(adjustment) * 2.0F;
        // When the locked and clipping flags differ, nothing is added and an empty path is
        // returned.
        if (super.shape.isLocked() == super.shape.isClipping()) {
            // top wave left to right, then bottom wave back; the adjustment shifts one of them sideways
            float startX;
            float startY;
            float control1X;
            float control1Y;
            float control2X;
            float control2Y;
            // A positive skew leaves the top wave at x and shifts the bottom wave right by
            // 2·|adjustment|. A negative skew does the opposite.
            if (adjustment >= 0.0F) {
                float topY = y + log;
                float halfWidth = middleWidth / 2.0F;
                float rise = log * 2.0F;
                float fall = log * 4.0F;
                path.addBezier(x, topY, x + halfWidth, y - rise, x + halfWidth, y + fall, x + middleWidth, topY);
                startX = x + w;
                float bottomY = y + h;
                startY = bottomY - log;
                control1X = x + Math.abs(adjustment) * 2.0F + halfWidth;
                control1Y = bottomY + rise;
                control2X = x + Math.abs(adjustment) * 2.0F + halfWidth;
                control2Y = bottomY - fall;
                // Moves x so that the closing Bézier on the next shared line ends at the shifted
                // left edge of the bottom wave.
                x += Math.abs(adjustment) * 2.0F;
            } else {
                // The top wave starts 2·|adjustment| to the right and still ends at x + w, while
                // the bottom wave runs from x + middleWidth back to x.
                float shiftedX = x + Math.abs(adjustment) * 2.0F;
                float topY = y + log;
                float halfWidth = middleWidth / 2.0F;
                float rise = log * 2.0F;
                float fall = log * 4.0F;
                path.addBezier(shiftedX, topY, shiftedX + halfWidth, y - rise, shiftedX + halfWidth, y + fall, x + w, topY);
                startX = x + middleWidth;
                float bottomY = y + h;
                startY = bottomY - log;
                control2X = x + halfWidth;
                control1Y = bottomY + rise;
                control2Y = bottomY - fall;
                control1X = control2X;
            }
            path.addBezier(startX, startY, control1X, control1Y, control2X, control2Y, x, startY);
            path.closeFigure();
        }
        return path;
    }

    @Override
    Path2 createShape(Rect3 dim) {
        return buildArc(super.shape.getPosX(), super.shape.getPosY(), super.shape.getWidth(), super.shape.getHeight());
    }
}
