/*
 * Builds the outline of a zigzag ring that fills the given bounds. Thirty-two outer points on the
 * ellipse of the bounds alternate with thirty-two inner points on a smaller, centred ellipse.
 * newAppearance returns the points as line segments, and the shape's first adjustment, when there
 * is one, sets how large the inner ellipse is.
 */
package app.layout;


class ArcPathBuilder extends WidgetRenderer
{
    ArcPathBuilder(final Canvas2 canvas2, final float offsetX, final float offsetY, final ShapeLayout layoutItem) {
        super(canvas2, offsetX, offsetY, layoutItem);
    }
    
    @Override
    Path2 newAppearance(final Rect3 rect3) {
        final float x = rect3.getX();
        final float y = rect3.getY();
        final float width = rect3.getWidth();
        final float height = rect3.getHeight();
        float halfHeight;
        float ratio;
        if (shape.getAdjustments().getCount() > 0) {
            halfHeight = height / 2.0f;
            // Ratio of the inner half-height to the outer one: a converted adjustment value of
            // 2700 gives 1 - 2700/10800 = 0.75, and a value of 0 gives 1, so the inner ellipse is
            // as large as the outer one.
            ratio = 1.0f - AngleMath.toFloat(((AdjustValue) shape.getAdjustments().get(0)).getValue()) / 10800.0f;
        }
        else {
            halfHeight = height / 2.0f;
            ratio = 0.7708333f;
        }
        final float innerHalf = halfHeight * ratio;
        // This reduces to 2 * innerHalf, so with the default ratio and a height of 100 the inner
        // ellipse is about 77.08 high; innerWidth keeps the outer aspect ratio.
        final float innerHeight = height - (rect3.getHeight() / 2.0f - innerHalf) * 2.0f;
        final float innerWidth = innerHeight * width / height;
        final Path2 path2 = new Path2();
        final Point[] array = new Point[3];
        for (int i = 0; i < 32; ++i) {
            // Each of the 32 steps spans 11.25 degrees, which closes the ring at 360; the inner
            // point sits half a step in. Sine is negated because y grows downward, and each
            // coordinate is truncated to int.
            array[0] = new Point((int)(x + width / 2.0f + Math.cos(AngleUtil.toRadians(i * 11.25)) * width / 2.0), (int)(y + height / 2.0f + -Math.sin(AngleUtil.toRadians(i * 11.25)) * height / 2.0));
            array[2] = new Point((int)(x + width / 2.0f + Math.cos(AngleUtil.toRadians((i + 1) * 11.25)) * width / 2.0), (int)(y + height / 2.0f + -Math.sin(AngleUtil.toRadians((i + 1) * 11.25)) * height / 2.0));
            array[1] = new Point((int)(x + width / 2.0f + Math.cos(AngleUtil.toRadians(i * 11.25 + 5.625)) * innerWidth / 2.0), (int)(y + height / 2.0f + -Math.sin(AngleUtil.toRadians(i * 11.25 + 5.625)) * innerHeight / 2.0));
            path2.addLine(array[0], array[1]);
            path2.addLine(array[1], array[2]);
        }
        return path2;
    }
}
