package app.layout;

import app.core.Color2;

/**
 * A brush whose colour changes along a line, from the start colour to the end colour, or through
 * the stops when they are set. The line runs between two points, or across a rectangle at an
 * angle in degrees (0 left to right, 90 top to bottom). The wrap mode says what lies beyond the
 * ends: 0 tile, 1 tile flipped in x, 2 flipped in y, 3 flipped in both, 4 clamp.
 */
public class LinearGradient2 extends ImageResource {

    private final Point start;

    private final Point end;

    private final Rect3 bounds;

    private final float angle;

    private final Color2 startColor;

    private final Color2 endColor;

    private GradientStops stops;

    private int wrapMode;

    /** Applied to the gradient's geometry when it is drawn; identity unless set. */
    private Transform transform = new Transform();

    public LinearGradient2(Point start, Point end, Color2 startColor, Color2 endColor) {
        this.start = start;
        this.end = end;
        this.bounds = null;
        this.angle = (float) Math.toDegrees(Math.atan2(end.getY() - start.getY(), end.getX() - start.getX()));
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public LinearGradient2(Rect3 bounds, Color2 startColor, Color2 endColor, float angle) {
        this.bounds = bounds;
        this.angle = angle;
        this.start = null;
        this.end = null;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    /**
     * Across the rectangle in a set direction: 0 horizontal, 1 vertical, 2 forward diagonal
     * (45 degrees), 3 backward diagonal (135 degrees).
     */
    public LinearGradient2(Rect3 bounds, Color2 startColor, Color2 endColor, int mode) {
        this(bounds, startColor, endColor, modeAngle(mode));
    }

    private static float modeAngle(int mode) {
        switch (mode) {
            case 1:
                return 90f;
            case 2:
                return 45f;
            case 3:
                return 135f;
            default:
                return 0f;
        }
    }

    public void setStops(GradientStops stops) {
        this.stops = stops;
    }

    public void setWrapMode(int wrapMode) {
        this.wrapMode = wrapMode;
    }

    public GradientStops getStops() {
        return this.stops;
    }

    /** The colour at the start of the gradient (used when no stops are set). */
    public Color2 getStartColor() {
        return this.startColor;
    }

    /** The colour at the end of the gradient (used when no stops are set). */
    public Color2 getEndColor() {
        return this.endColor;
    }

    /**
     * The rectangle the gradient spans: the given one, or for a gradient between two points the
     * rectangle those points are opposite corners of.
     */
    public Rect3 getBounds() {
        if (this.bounds != null) {
            return this.bounds;
        }
        float x = Math.min(this.start.getX(), this.end.getX());
        float y = Math.min(this.start.getY(), this.end.getY());
        return new Rect3(x, y, Math.abs(this.end.getX() - this.start.getX()), Math.abs(this.end.getY() - this.start.getY()));
    }

    /** The angle in degrees of a gradient across a rectangle; null for one between two points. */
    public Float getAngle() {
        return this.bounds == null ? null : Float.valueOf(this.angle);
    }

    public Transform getTransform() {
        return this.transform;
    }

    public void setTransform(Transform transform) {
        this.transform = transform;
    }

    /** What lies beyond the ends: the wrap mode (4 clamp). */
    public int getSpreadMode() {
        return this.wrapMode;
    }
}
