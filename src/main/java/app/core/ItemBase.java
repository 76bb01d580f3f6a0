package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The declarations of one CSS style attribute of the fixed-layout HTML output, kept in the order
 * they were first set (setting a property again replaces its value). Lengths are written in
 * points with up to two decimals; toString gives "name:value;name:value;...", empty when nothing
 * was set.
 */
final class ItemBase {
    private final Map<String, String> properties = new LinkedHashMap<>();

    /**
     * A CSS length: the value with up to two decimals followed by the unit ("12.5pt").
     */
    static String length(float value, String unit) {
        return IntFormat.formatFloatDigits(value, 2) + unit;
    }

    void put(String name, String value) {
        this.properties.put(name, value);
    }

    void putLength(String name, float value, String unit) {
        put(name, length(value, unit));
    }

    /**
     * A size property such as font-size; written like any length.
     */
    void putSize(String name, float value, String unit) {
        put(name, length(value, unit));
    }

    /**
     * The color, or defaultColor when no color text is given.
     */
    void putColorOr(String name, String color, String defaultColor) {
        put(name, color == null || color.isEmpty() ? defaultColor : color);
    }

    /**
     * left and top from a packed point (x in the low, y in the high 32 bits).
     */
    void setPosition(long point) {
        putLength("left", Float.intBitsToFloat((int) point), "pt");
        putLength("top", PackedPoint.getY(point), "pt");
    }

    /**
     * width and height from a packed size (width in the low, height in the high 32 bits).
     */
    void setSize(long size) {
        putLength("width", Float.intBitsToFloat((int) size), "pt");
        putLength("height", PackedPoint.getY(size), "pt");
    }

    /**
     * width and height of the rectangle.
     */
    void setSize(Rectangle bounds) {
        putLength("width", bounds.getWidth(), "pt");
        putLength("height", bounds.getHeight(), "pt");
    }

    /**
     * The smallest size the box may take (min-width and min-height) from a packed size; the
     * content may make it larger.
     */
    void setSizeConstraint(long size) {
        putLength("min-width", Float.intBitsToFloat((int) size), "pt");
        putLength("min-height", PackedPoint.getY(size), "pt");
    }

    /**
     * Position and size of the box from the rectangle.
     */
    void setBorderBox(Rectangle bounds) {
        putLength("left", bounds.getLeft(), "pt");
        putLength("top", bounds.getTop(), "pt");
        putLength("width", bounds.getWidth(), "pt");
        putLength("height", bounds.getHeight(), "pt");
    }

    /**
     * A CSS transform from the matrix, applied about the box's top left corner.
     */
    void setTransform(FloatMatrix transform) {
        put("transform", SvgStyles.transformAttribute(transform, 2, true));
        put("transform-origin", "0 0");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : this.properties.entrySet()) {
            sb.append(e.getKey()).append(':').append(e.getValue()).append(';');
        }
        return sb.toString();
    }
}
