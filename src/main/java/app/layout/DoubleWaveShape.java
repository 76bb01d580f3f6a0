/*
 * Builds a closed outline whose top and bottom edges each run as two cubic Bézier waves.
 * createPath passes the shape's own position and size to buildArcPath. That method reads up to two
 * adjustment values for wave depth and horizontal shift, then narrows the wave span by the shift.
 * It then picks one of four drawing orders from the lock and clipping flags and the sign of the
 * shift.
 */
package app.layout;


/**
 * Shape whose top and bottom edges are each drawn as two cubic waves.
 */
class DoubleWaveShape extends BaseBorder {
    /** The base's shape under this renderer's name. */
    private final BorderStyle2 item;


    /**
     * Creates a shape node with the given owner and position.
     */
    DoubleWaveShape(Canvas2 parent, float left, float top, BorderStyle2 style) {
        super(parent, left, top, style);
        this.item = this.shape;
    }

    /**
     * Builds the shape's geometric outline for the given dimensions.
     */
    public Path2 buildArcPath(float dx, float dy, float dw, float dh) {
        Path2 path = new Path2();
        // The adjustment count picks the inputs: one value is a shift, or a depth when its id is
        // 327; two values give depth then shift; any other count uses a default depth of
        // 2880/21600 of the height and no shift.
        int nAdj = super.shape.adjustments.values.size();
        float arcDepth;
        float rawShift;
        if (nAdj == 1) {
            if (((AdjustValue) super.shape.adjustments.values.get(0)).getId() != 327) {
                arcDepth = dh * 2880f / 21600f;
                // Shift values are centred at 10800, half of 21600, so an adjustment of 10800
                // gives no shift.
                rawShift = (AngleMath.toFloat(((AdjustValue) super.shape.adjustments.values.get(0)).getValue()) - 10800f) * dw;
            } else {
                arcDepth = AngleMath.toFloat(((AdjustValue) super.shape.adjustments.values.get(0)).getValue()) * dh / 21600f;
                rawShift = dw * 0f;
            }
        } else if (nAdj == 2) {
            arcDepth = AngleMath.toFloat(((AdjustValue) super.shape.adjustments.values.get(0)).getValue()) * dh / 21600f;
            rawShift = (AngleMath.toFloat(((AdjustValue) super.shape.adjustments.values.get(1)).getValue()) - 10800f) * dw;
        } else {
            arcDepth = dh * 2880f / 21600f;
            rawShift = dw * 0f;
        }
        // horizontal shift of the waves and the width left for them
        float shift = rawShift / 21600f;
        float innerWidth = dw - Math.abs(shift) * 2f;
        float left = dx + Math.abs(shift) * 2f;

        float quarter = innerWidth / 4f;
        float half = innerWidth / 2f;
        float threeQuarters = innerWidth * 3f / 4f;

        // Each wave runs between edge points with control points at 2 and 4 depths on opposite
        // sides; the bottom values mirror the top ones about dy+dh.
        float topY = dy + arcDepth;
        float peakY = dy - arcDepth * 2f;
        float troughY = dy + arcDepth * 4f;
        float bottomY = dy + dh - arcDepth;
        float bottomPeakY = dy + dh + arcDepth * 2f;
        float bottomTroughY = dy + dh - arcDepth * 4f;

        // last bottom wave, filled in by each branch
        float startX;
        float ctrl1X;
        float ctrl2X;
        float endX;
        // Equal lock and clipping flags draw the top waves left to right and the bottom ones right
        // to left, and unequal flags reverse both; the sign of the shift decides which edge is
        // offset to left.
        if (super.shape.isLocked() == super.shape.isClipping()) {
            if (shift >= 0f) {
                path.addBezier(dx, topY, dx + quarter, peakY, dx + quarter, troughY, dx + half, topY);
                float mid = dx + half;
                path.addBezier(mid, topY, mid + quarter, peakY, mid + quarter, troughY, dx + innerWidth, topY);
                path.addBezier(dx + dw, bottomY, left + threeQuarters, bottomPeakY, left + threeQuarters, bottomTroughY, left + half, bottomY);
                startX = left + half;
                ctrl1X = left + quarter;
                ctrl2X = left + quarter;
                endX = left;
            } else {
                path.addBezier(left, topY, left + quarter, peakY, left + quarter, troughY, left + half, topY);
                float mid = left + half;
                path.addBezier(mid, topY, mid + quarter, peakY, mid + quarter, troughY, dx + dw, topY);
                path.addBezier(dx + innerWidth, bottomY, dx + threeQuarters, bottomPeakY, dx + threeQuarters, bottomTroughY, dx + half, bottomY);
                startX = dx + half;
                ctrl1X = dx + quarter;
                ctrl2X = dx + quarter;
                endX = dx;
            }
        } else if (shift >= 0f) {
            path.addBezier(dx + dw, topY, left + threeQuarters, peakY, left + threeQuarters, troughY, left + half, topY);
            path.addBezier(left + half, topY, left + quarter, peakY, left + quarter, troughY, left, topY);
            path.addBezier(dx, bottomY, dx + quarter, bottomPeakY, dx + quarter, bottomTroughY, dx + half, bottomY);
            startX = dx + half;
            ctrl1X = dx + threeQuarters;
            ctrl2X = dx + threeQuarters;
            endX = dx + innerWidth;
        } else {
            path.addBezier(dx + innerWidth, topY, dx + threeQuarters, peakY, dx + threeQuarters, troughY, dx + half, topY);
            path.addBezier(dx + half, topY, dx + quarter, peakY, dx + quarter, troughY, dx, topY);
            path.addBezier(left, bottomY, left + quarter, bottomPeakY, left + quarter, bottomTroughY, left + half, bottomY);
            startX = left + half;
            ctrl1X = left + threeQuarters;
            ctrl2X = left + threeQuarters;
            endX = dx + dw;
        }
        // The final bottom wave uses the x values chosen by the branch, so the bottom edge ends on
        // the side where the top edge began.
        path.addBezier(startX, bottomY, ctrl1X, bottomPeakY, ctrl2X, bottomTroughY, endX, bottomY);
        // Closing joins the last bottom point back to the first top point.
        path.closeFigure();
        return path;
    }

    /** Returns the base shape path for layout and drawing. */
    @Override
    Path2 createPath(Rect3 bounds) {
        // The shape's stored position and size are used; the bounds argument is not read.
        return buildArcPath(super.shape.getPosX(), super.shape.getPosY(), super.shape.getWidth(), super.shape.getHeight());
    }
}
