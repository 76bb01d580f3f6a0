package app.layout;

/**
 * One function of an SVG transform list: its name ("translate", "rotate", "scale", "skewX",
 * "skewY", "matrix") and its numeric arguments in order.
 */
final class TransformEntry {
    final String name;
    final float[] values;

    TransformEntry(String name, float[] values) {
        this.name = name;
        this.values = values;
    }
}
