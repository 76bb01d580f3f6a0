package app.layout2;

/**
 * Writes the v:imagedata element of a VML shape from the shape's picture properties: the crop
 * (256 top, 257 bottom, 258 left, 259 right, 16.16 fractions), the transparent colour (263),
 * contrast, brightness and gamma (264 to 266), the grayscale and bi-level flags (317, 318), and
 * the picture itself (4102 bytes, 4103 linked source, 4104 title). ShapeWriter3 hands it those
 * properties, resolves the picture bytes and the linked source to relationship ids through its
 * context (setData, setSource) and then calls writeImage.
 */
final class ShapeImageDataWriter {
    /**
     * Counts the received properties that justify writing the element; writeImage emits nothing
     * while it is 0.
     */
    private int setCount = 0;
    private byte[] data;
    private String dataId = null;
    private String source = null;
    private String originalSource = null;
    private String title = null;
    private String cropTop = null;
    private String cropBottom = null;
    private String cropLeft = null;
    private String cropRight = null;
    private String chromaKey = null;
    private String gain = null;
    private String blackLevel = null;
    private String gamma = null;
    private String grayscale = null;
    private String biLevel = null;
    private PropertyWriter writer;
    private ContentSource context;

    ShapeImageDataWriter(ShapeBase shape, PropertyWriter writer, ContentSource context) {
        this.writer = writer;
        this.context = context;
        // The source as stored on the shape, before the writer maps it to a relationship.
        Object stored = shape.getPropertyValue(4103);
        this.originalSource = stored instanceof String ? (String) stored : null;
    }

    /** The picture bytes (4102), or null for a picture that is only linked. */
    final byte[] getData() {
        return this.data;
    }

    /** Sets the relationship id the picture is written under. */
    final void setData(String id) {
        this.dataId = id;
    }

    /** The linked source of the picture (4103), or null. */
    final String getSource() {
        return this.source;
    }

    final void setSource(String value) {
        this.source = value;
    }

    /** The linked source as the shape stores it, before any mapping. */
    final String getOriginalSource() {
        return this.originalSource;
    }

    /**
     * Nothing is written, not even the element, until applyProperty has counted at least one
     * property. The attributes follow in a fixed order, each only when not blank.
     */
    final void writeImage() {
        if (this.setCount <= 0) {
            return;
        }
        this.writer.startElement("v:imagedata");
        // The attribute name for the id comes from the context, as for v:fill and v:stroke.
        this.writer.writeStringIfNotBlank(this.context.getSourceAttributeName(), this.dataId);
        // o:href keeps the link only beside embedded data; a linked-only picture is the id itself.
        if (this.data != null) {
            this.writer.writeStringIfNotBlank("o:href", this.source);
        }
        this.writer.writeStringIfNotBlank("o:title", this.title);
        this.writer.writeStringIfNotBlank("croptop", this.cropTop);
        this.writer.writeStringIfNotBlank("cropbottom", this.cropBottom);
        this.writer.writeStringIfNotBlank("cropleft", this.cropLeft);
        this.writer.writeStringIfNotBlank("cropright", this.cropRight);
        this.writer.writeStringIfNotBlank("chromakey", this.chromaKey);
        this.writer.writeStringIfNotBlank("gain", this.gain);
        this.writer.writeStringIfNotBlank("blacklevel", this.blackLevel);
        this.writer.writeStringIfNotBlank("gamma", this.gamma);
        this.writer.writeStringIfNotBlank("grayscale", this.grayscale);
        this.writer.writeStringIfNotBlank("bilevel", this.biLevel);
        this.writer.endElement();
    }

    final void applyProperty(int id, Object value) {
        // Every property counts, except a flag that only repeats its default.
        this.setCount++;
        switch (id) {
            case 256:
                this.cropTop = fixed(value);
                return;
            case 257:
                this.cropBottom = fixed(value);
                return;
            case 258:
                this.cropLeft = fixed(value);
                return;
            case 259:
                this.cropRight = fixed(value);
                return;
            case 263:
                this.chromaKey = value instanceof app.core.Color2 ? this.context.formatColor((app.core.Color2) value) : null;
                return;
            case 264:
                this.gain = fixed(value);
                return;
            case 265:
                this.blackLevel = fixed(value);
                return;
            case 266:
                this.gamma = fixed(value);
                return;
            case 317:
                this.grayscale = this.flagOrNull(value);
                return;
            case 318:
                this.biLevel = this.flagOrNull(value);
                return;
            case 4102:
                this.data = (byte[]) value;
                return;
            case 4103:
                this.source = (String) value;
                return;
            case 4104:
                this.title = (String) value;
                return;
            default:
                return;
        }
    }

    /** A 16.16 value as VML writes it: 0, a short decimal, or the raw number with an f. */
    private static String fixed(Object value) {
        return value == null ? null : ValueFormatter.formatFixedOrInt((Integer) value, true);
    }

    /**
     * The picture flags are off by default; an off flag is not written and does not count.
     */
    private String flagOrNull(Object value) {
        String text = ValueFormatter.formatBoolIfDiffers(value, false);
        if (text == null) {
            this.setCount--;
        }
        return text;
    }
}
