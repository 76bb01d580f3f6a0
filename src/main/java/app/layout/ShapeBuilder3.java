/*
 * Renders a widget whose outline is built from arcs and straight sides, and keeps its text inside
 * the middle band of the bounds.
 */
package app.layout;


class ShapeBuilder3 extends WidgetRenderer {
    ShapeBuilder3(final Canvas2 canvas2, final float n, final float n2, final ShapeLayout shapeLayout) {
        super(canvas2, n, n2, shapeLayout);
    }

    /**
     * Keeps the middle 60% vertically: a rect at y 10 with height 50 becomes y 20 with height 30,
     * with the same x and width.
     */
    private Rect3 shrinkBounds(final Rect3 rect3) {
        return new Rect3(rect3.getX(), rect3.getY() + rect3.getHeight() * 0.2f, rect3.getWidth(), rect3.getHeight() * 0.6f);
    }

    @Override
    void drawWidgetText(final Rect3 rect3) {
        super.drawWidgetText(this.shrinkBounds(rect3));
    }

    @Override
    Path2 newAppearance(final Rect3 rect3) {
        final float r = rect3.getX();
        final float s = rect3.getY();
        final float t = rect3.getWidth();
        final float u = rect3.getHeight();
        final Path2 path2 = new Path2();
        // Orientations 2 and 4 and orientations 1 and 3 draw the same box with mirrored arc
        // sweeps; any other orientation returns an empty path.
        switch (this.shape.orientation) {
            case 2:
            case 4: {
                // Each arc's box is half the width wide and a fifth of the height tall, so its
                // ends sit at a tenth of the height, where the straight sides start. For a rect
                // (0,0,100,50) the top boxes are (0,0,50,10) and (50,0,50,10), and the right side
                // runs from y 5 to 45.
                path2.addArc(r, s, 0.5f * t, u * 0.2f, 180.0f, 180.0f);
                path2.addArc(r + rect3.getWidth() * 0.5f, s, 0.5f * t, u * 0.2f, 180.0f, -180.0f);
                final float right = r + t;
                final float upper = s + u * 0.1f;
                final float lower = s + u * 0.9f;
                path2.addLine(right, upper, right, lower);
                // The bottom arcs sit in the band that starts at 0.8 of the height and are
                // traversed right to left, so the outline runs from the right side back to the
                // left one.
                path2.addArc(r + rect3.getWidth() * 0.5f, s + u * 0.8f, 0.5f * t, u * 0.2f, 0.0f, 180.0f);
                path2.addArc(r, s + u * 0.8f, 0.5f * t, u * 0.2f, 0.0f, -180.0f);
                path2.addLine(r, lower, r, upper);
                return path2;
            }
            case 1:
            case 3: {
                // Same outline with the arcs bent the other way
                path2.addArc(r, s, 0.5f * t, u * 0.2f, 180.0f, -180.0f);
                path2.addArc(r + 0.5f * t, s, 0.5f * t, u * 0.2f, 180.0f, 180.0f);
                final float right = r + t;
                final float upper = s + u * 0.1f;
                final float lower = s + u * 0.9f;
                path2.addLine(right, upper, right, lower);
                path2.addArc(r + 0.5f * t, s + u * 0.8f, 0.5f * t, u * 0.2f, 0.0f, -180.0f);
                path2.addArc(r, s + u * 0.8f, 0.5f * t, u * 0.2f, 0.0f, 180.0f);
                path2.addLine(r, lower, r, upper);
                return path2;
            }
            default:
                return path2;
        }
    }
}
