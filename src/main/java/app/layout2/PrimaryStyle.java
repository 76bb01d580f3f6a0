package app.layout2;

/**
 * The flat text of a diagram style's text properties (dgm:txPr/a:flatTx): the z coordinate the
 * text is placed at in a 3-D scene.
 */
final class PrimaryStyle {
    private final double z;

    PrimaryStyle(double z) {
        this.z = z;
    }

    final double getZ() {
        return this.z;
    }

    /** The z coordinate as the z attribute writes it: a whole number without a fraction. */
    final String getText() {
        return this.z == Math.rint(this.z) ? Long.toString((long) this.z) : Double.toString(this.z);
    }
}
