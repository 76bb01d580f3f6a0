/*
 * Builds a closed outline inside the bounds from eight straight segments. Each quarter runs from
 * an axis point on the outer ellipse to a 45-degree point on a smaller inner ellipse, then on to
 * the next axis point. The first adjustment value sets how deep the inner points sit.
 */
package app.layout;


class ArcShape extends BaseBorder {
    ArcShape(Canvas2 target, float width, float height, BorderStyle2 style) {
        super(target, width, height, style);
    }

    @Override
    Path2 buildShape(Rect3 bounds) {
        float x = bounds.getX();
        float y = bounds.getY();
        float width = bounds.getWidth();
        float height = bounds.getHeight();
        float scale;
        float curve;
        if (shape.adjustments.values.size() > 0) {
            scale = height / 2.0f;
            // The adjustment is divided by 10800 and subtracted from 1. Without an adjustment a
            // fixed curve of 0.24898148 is used.
            curve = 1.0f - AngleMath.toFloat(((AdjustValue) shape.adjustments.values.get(0)).getValue()) / 10800.0f;
        } else {
            scale = height / 2.0f;
            curve = 0.24898148f;
        }
        // The inner ellipse is 2h tall, and its width is scaled by the same ratio as its height.
        // With height 100, width 200 and curve 0.25: h = 12.5, h1half = 37.5, h2 = 25, w2 = 50.
        float h = scale * curve;
        float h1half = (height / 2.0f) - h;
        float h2 = height - (h1half * 2.0f);
        float w2 = (h2 * width) / height;

        Path2 path = new Path2();
        Point[] p = new Point[3];
        // four quarter arcs, each bent through a point at 45 degrees
        for (int i = 0; i < 4; i++) {
            // p[0] and p[2] lie on the outer ellipse at i*90 and (i+1)*90 degrees. Sine is
            // negated, so y decreases as the angle grows.
            p[0] = new Point(
                    (float) (x + (width / 2.0f) + (((width / 2.0d) * Math.cos(AngleUtil.toRadians(i * 90))))),
                    (float) (y + (height / 2.0f) + (-(height / 2.0d) * Math.sin(AngleUtil.toRadians(i * 90)))));
            p[1] = new Point(
                    (float) (x + (width / 2.0f) + ((w2 / 2.0d) * Math.cos(AngleUtil.toRadians(i * 90 + 45)))),
                    (float) (y + (height / 2.0f) + (-(h2 / 2.0d) * Math.sin(AngleUtil.toRadians(i * 90 + 45)))));
            p[2] = new Point(
                    (float) (x + (width / 2.0f) + (((width / 2.0d) * Math.cos(AngleUtil.toRadians((i + 1) * 90))))),
                    (float) (y + (height / 2.0f) + (-(height / 2.0d) * Math.sin(AngleUtil.toRadians((i + 1) * 90)))));
            path.addLine(p[0], p[1]);
            path.addLine(p[1], p[2]);
        }
        return path;
    }
}
