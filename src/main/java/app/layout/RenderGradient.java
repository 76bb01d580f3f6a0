package app.layout;

/**
 * The gradient settings of a shape's fill (RenderOptions2.getGradient; DrawingML a:gradFill): the
 * gradient type (0 linear, the shade along a direction; other values path gradients) and, for a
 * linear gradient, its direction. A new fill has a linear gradient at angle 0.
 */
class RenderGradient {

    private int type;

    private final LinearDirection direction = new LinearDirection();

    /** 0 linear; other values are path (radial, rectangular, shape) gradients. */
    int getType() {
        return this.type;
    }

    LinearDirection getDirection() {
        return this.direction;
    }
}
