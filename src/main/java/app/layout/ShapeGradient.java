package app.layout;

import java.util.ArrayList;

/**
 * The gradient of a drawing object's gradient fill (ShapeFill.getGradient): whether it scales with
 * the shape, its angle in degrees, its path type (0 linear, 1 circle, 2 rectangle, 3 shape), its
 * tile flip and its stops in order.
 */
class ShapeGradient {

    /** One stop: its colour, its alpha in percent (100 opaque) and its position in percent. */
    static final class Stop {
        final DrawingColor color;
        private final int alpha;
        private final double position;

        Stop(DrawingColor color, int alpha, double position) {
            this.color = color;
            this.alpha = alpha;
            this.position = position;
        }

        int getAlpha() {
            return this.alpha;
        }

        double getPosition() {
            return this.position;
        }
    }

    /** The stops of the gradient. */
    static final class Stops {
        private final ArrayList stops = new ArrayList();

        int getCount() {
            return this.stops.size();
        }

        Stop get(int index) {
            return (Stop) this.stops.get(index);
        }

        void add(Stop stop) {
            this.stops.add(stop);
        }
    }

    /** Whether the gradient scales with the shape. */
    boolean scaled;

    private double angle;
    private int pathType;
    private int tileFlip;
    private final Stops stops = new Stops();

    double getAngle() {
        return this.angle;
    }

    void setAngle(double angle) {
        this.angle = angle;
    }

    int getPathType() {
        return this.pathType;
    }

    void setPathType(int pathType) {
        this.pathType = pathType;
    }

    int getTileFlip() {
        return this.tileFlip;
    }

    void setTileFlip(int tileFlip) {
        this.tileFlip = tileFlip;
    }

    Stops getStops() {
        return this.stops;
    }
}
