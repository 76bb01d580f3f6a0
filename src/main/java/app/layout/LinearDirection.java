package app.layout;

/**
 * The direction of a linear gradient (DrawingML a:lin): its angle in degrees, clockwise from the
 * x axis, and whether the angle scales with the shape's aspect ratio (scaled). A renderer that
 * draws a rotated shape subtracts the rotation from an unscaled angle and puts it back afterwards.
 */
class LinearDirection {

    private float angle;

    private boolean scaled;

    float getAngle() {
        return this.angle;
    }

    void setAngle(float angle) {
        this.angle = angle;
    }

    boolean isScaled() {
        return this.scaled;
    }
}
