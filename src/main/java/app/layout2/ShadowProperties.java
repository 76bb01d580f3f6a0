package app.layout2;

/**
 * Writes the v:shadow element of a VML shape from the shape's shadow properties (the OfficeArt
 * block 512 to 575: shadowType, shadowColor, shadowHighlight, shadowOpacity, the offsets and the
 * origin, and the boolean flags fShadow and fShadowObscured). ShapeWriter3 hands every property
 * of that block to setProperty and calls writeShadow once all are in.
 */
final class ShadowProperties {
    /**
     * Counts the received properties that justify writing the element; writeShadow emits nothing
     * while it is 0.
     */
    private int setCount = 0;
    private String on = null;
    private String type = null;
    private String obscured = null;
    private String color = null;
    private String color2 = null;
    private String opacity = null;
    private Integer offsetX = null;
    private Integer offsetY = null;
    private Integer secondOffsetX = null;
    private Integer secondOffsetY = null;
    private String originX = null;
    private String originY = null;
    private PropertyWriter writer;
    private ContentSource shape;

    ShadowProperties(PropertyWriter writer, ContentSource shape) {
        this.writer = writer;
        this.shape = shape;
    }

    /**
     * Nothing is written, not even the element, until setProperty has counted at least one
     * property. The attributes follow in a fixed order, each only when not blank.
     */
    final void writeShadow() {
        if (this.setCount <= 0) {
            return;
        }
        this.writer.startElement("v:shadow");
        this.writer.writeStringIfNotBlank("on", this.on);
        this.writer.writeStringIfNotBlank("type", this.type);
        this.writer.writeStringIfNotBlank("obscured", this.obscured);
        this.writer.writeStringIfNotBlank("color", this.color);
        this.writer.writeStringIfNotBlank("opacity", this.opacity);
        this.writer.writeStringIfNotBlank("offset", formatOffset(this.offsetX, this.offsetY));
        this.writer.writeStringIfNotBlank("color2", this.color2);
        this.writer.writeStringIfNotBlank("offset2", formatOffset(this.secondOffsetX, this.secondOffsetY));
        this.writer.writeStringIfNotBlank("origin", formatOrigin(this.originX, this.originY));
        this.writer.endElement();
    }

    /**
     * An offset pair in points ("2pt,2pt"); a missing side stays empty ("2pt,"), and null when
     * neither side is set.
     */
    private static String formatOffset(Integer x, Integer y) {
        if (x == null && y == null) {
            return null;
        }
        return (x == null ? "" : ValueFormatter.formatPointsFromEmu(x)) + ","
                + (y == null ? "" : ValueFormatter.formatPointsFromEmu(y));
    }

    private static String formatOrigin(String x, String y) {
        if (x == null && y == null) {
            return null;
        }
        return (x == null ? "" : x) + "," + (y == null ? "" : y);
    }

    /**
     * The shadow type codes 0 to 5 (offset, double, rich, shape, drawing, emboss) as the VML type
     * names; any other code gives null.
     */
    private static String typeName(int code) {
        switch (code) {
            case 0:
                return "single";
            case 1:
                return "double";
            case 2:
                return "perspective";
            case 3:
                return "shaperelative";
            case 4:
                return "drawingrelative";
            case 5:
                return "emboss";
            default:
                return null;
        }
    }

    final void setProperty(int id, Object value) {
        // Every property counts, except a flag that only repeats its default.
        this.setCount++;
        switch (id) {
            case 512:
                this.type = typeName((Integer) value);
                return;
            case 513:
                this.color = this.shape.formatColor((app.core.Color2) value);
                return;
            case 514:
                this.color2 = this.shape.formatColor((app.core.Color2) value);
                return;
            case 516:
                this.opacity = ValueFormatter.formatIntNullable(value);
                return;
            case 517:
                this.offsetX = (Integer) value;
                return;
            case 518:
                this.offsetY = (Integer) value;
                return;
            case 519:
                this.secondOffsetX = (Integer) value;
                return;
            case 520:
                this.secondOffsetY = (Integer) value;
                return;
            case 528:
                this.originX = ValueFormatter.formatFixedOrInt((Integer) value, true);
                return;
            case 529:
                this.originY = ValueFormatter.formatFixedOrInt((Integer) value, true);
                return;
            case 574:
                // fShadow: the shadow is shown; off by default.
                this.on = flagOrNull(value, false);
                return;
            case 575:
                // fShadowObscured: the shadow shows through a transparent shape; off by default.
                this.obscured = flagOrNull(value, false);
                return;
            default:
                return;
        }
    }

    /**
     * A flag equal to its default is not written and does not count toward the element.
     */
    private String flagOrNull(Object value, boolean defaultValue) {
        String text = ValueFormatter.formatBoolIfDiffers(value, defaultValue);
        if (text == null) {
            this.setCount--;
        }
        return text;
    }
}
