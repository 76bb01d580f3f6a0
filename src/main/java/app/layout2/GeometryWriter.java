package app.layout2;

import app.core.IntKeyDictionary;

/**
 * Writes the o:extrusion element of a VML shape from the shape's 3-D properties (the OfficeArt
 * blocks 640 to 767), the reverse of VmlShapeImporter: ShapeWriter3 hands every property of those
 * blocks to applyProperty and calls writeGeometry once all are in. Values keep the units the
 * importer stores them in: 16.16 fixed values, EMU for depths and the viewpoint, 16.16 degrees
 * for angles.
 */
final class GeometryWriter {
    private PropertyWriter writer;
    private ContentSource shape;
    /** The received 3-D properties by key; nothing is written while it is empty. */
    private IntKeyDictionary<Object> values = new IntKeyDictionary<Object>();

    GeometryWriter(PropertyWriter writer, ContentSource shape) {
        this.writer = writer;
        this.shape = shape;
    }

    final void applyProperty(int key, Object value) {
        if (value != null) {
            this.values.set(key, value);
        }
    }

    /**
     * Nothing is written, not even the element, until a property has been received. The
     * attributes follow in the order of the VML schema, each only when it was set.
     */
    final void writeGeometry() {
        if (this.values.getCount() == 0) {
            return;
        }
        this.writer.startElement("o:extrusion");
        this.writer.writeStringIfNotBlank("v:ext", "view");
        this.writer.writeStringIfNotBlank("on", flag(700));
        this.writer.writeStringIfNotBlank("type", projection());
        this.writer.writeStringIfNotBlank("render", name(713, true));
        this.writer.writeStringIfNotBlank("viewpointorigin", list(718, 719, -1, 0));
        this.writer.writeStringIfNotBlank("viewpoint", list(715, 716, 717, 1));
        this.writer.writeStringIfNotBlank("plane", name(646, false));
        this.writer.writeStringIfNotBlank("skewangle", degrees(720));
        this.writer.writeStringIfNotBlank("skewamt", percent(721));
        this.writer.writeStringIfNotBlank("foredepth", length(644));
        this.writer.writeStringIfNotBlank("backdepth", length(645));
        this.writer.writeStringIfNotBlank("orientation", list(706, 707, 708, 2));
        this.writer.writeStringIfNotBlank("orientationangle", degrees(709));
        this.writer.writeStringIfNotBlank("lockrotationcenter", flag(763));
        this.writer.writeStringIfNotBlank("autorotationcenter", flag(764));
        this.writer.writeStringIfNotBlank("rotationcenter", rotationCenter());
        this.writer.writeStringIfNotBlank("rotationangle", rotationAngle());
        this.writer.writeStringIfNotBlank("color", color(647));
        this.writer.writeStringIfNotBlank("shininess", text(642));
        this.writer.writeStringIfNotBlank("specularity", fixed(640));
        this.writer.writeStringIfNotBlank("diffusity", fixed(641));
        this.writer.writeStringIfNotBlank("metal", flag(701));
        this.writer.writeStringIfNotBlank("edge", length(643));
        this.writer.writeStringIfNotBlank("facet", fixed(714));
        this.writer.writeStringIfNotBlank("lightface", flag(703));
        this.writer.writeStringIfNotBlank("brightness", fixed(722));
        this.writer.writeStringIfNotBlank("lightposition", list(723, 724, 725, 2));
        this.writer.writeStringIfNotBlank("lightlevel", fixed(726));
        this.writer.writeStringIfNotBlank("lightharsh", flag(766));
        this.writer.writeStringIfNotBlank("lightposition2", list(727, 728, 729, 2));
        this.writer.writeStringIfNotBlank("lightlevel2", fixed(730));
        this.writer.writeStringIfNotBlank("lightharsh2", flag(767));
        this.writer.endElement();
    }

    private Object get(int key) {
        return this.values.get(key);
    }

    /** A true/false property as "t" or "f". */
    private String flag(int key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return ValueFormatter.formatBoolean(value);
        }
        if (value instanceof Integer) {
            return ValueFormatter.formatBoolean(((Integer) value).intValue() != 0);
        }
        return null;
    }

    /** Key 765 (fc3DParallel): "parallel" or "perspective". */
    private String projection() {
        Object value = get(765);
        if (!(value instanceof Boolean)) {
            return null;
        }
        return ((Boolean) value).booleanValue() ? "parallel" : "perspective";
    }

    /** The render mode (713) or the extrusion plane (646) by its name. */
    private String name(int key, boolean renderMode) {
        Object value = get(key);
        if (!(value instanceof Integer)) {
            return null;
        }
        int code = ((Integer) value).intValue();
        return renderMode ? EnumMappings.renderModeName(code) : EnumMappings.planeTypeName(code);
    }

    private String fixed(int key) {
        Object value = get(key);
        return value instanceof Integer ? ValueFormatter.formatFixedOrInt(((Integer) value).intValue(), true) : null;
    }

    private String degrees(int key) {
        Object value = get(key);
        return value instanceof Integer ? ValueFormatter.formatFixed16(((Integer) value).intValue()) : null;
    }

    private String percent(int key) {
        Object value = get(key);
        return value instanceof Integer ? ValueFormatter.formatPercent(((Integer) value).intValue()) : null;
    }

    private String length(int key) {
        Object value = get(key);
        return value instanceof Integer ? ValueFormatter.formatPointsFromEmu(((Integer) value).intValue()) : null;
    }

    private String color(int key) {
        Object value = get(key);
        return value instanceof app.core.Color2 ? this.shape.formatColor((app.core.Color2) value) : null;
    }

    private String text(int key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /**
     * Up to three values joined by commas ("1,2,3"); a value not set stays empty between its
     * commas, and null when none is set. kind 0 writes fixed values, 1 lengths, 2 plain numbers.
     */
    private String list(int first, int second, int third, int kind) {
        int[] keys = third < 0 ? new int[] { first, second } : new int[] { first, second, third };
        boolean any = false;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                text.append(',');
            }
            Object value = get(keys[i]);
            if (!(value instanceof Integer)) {
                continue;
            }
            any = true;
            int number = ((Integer) value).intValue();
            switch (kind) {
                case 0:
                    text.append(ValueFormatter.formatFixedOrInt(number, true));
                    break;
                case 1:
                    text.append(ValueFormatter.formatPointsFromEmu(number));
                    break;
                default:
                    text.append(number);
                    break;
            }
        }
        return any ? trimTrailingCommas(text.toString()) : null;
    }

    private static String trimTrailingCommas(String text) {
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == ',') {
            end--;
        }
        return text.substring(0, end);
    }

    /** The rotation center: x and y as fixed values (710, 711) and z as a length (712). */
    private String rotationCenter() {
        Object x = get(710);
        Object y = get(711);
        Object z = get(712);
        if (x == null && y == null && z == null) {
            return null;
        }
        String text = (x instanceof Integer ? ValueFormatter.formatFixedOrInt(((Integer) x).intValue(), true) : "")
                + "," + (y instanceof Integer ? ValueFormatter.formatFixedOrInt(((Integer) y).intValue(), true) : "");
        if (z instanceof Integer) {
            text += "," + ValueFormatter.formatPointsFromEmu(((Integer) z).intValue());
        }
        return text;
    }

    /** The rotation angles: about the x axis (705), then about the y axis (704). */
    private String rotationAngle() {
        Object x = get(705);
        Object y = get(704);
        if (!(x instanceof Integer)) {
            return null;
        }
        String text = ValueFormatter.formatFixed16(((Integer) x).intValue());
        if (y instanceof Integer) {
            text += "," + ValueFormatter.formatFixed16(((Integer) y).intValue());
        }
        return text;
    }
}
