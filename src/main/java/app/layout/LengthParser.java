package app.layout;

/**
 * Reads SVG lengths ("12", "4.5px", "2em", "50%", "1in" ...) as user units (CSS pixels, 96 per
 * inch). Percentages are taken of the current viewport: attributes along x (x, cx, width ...) of
 * its width, along y of its height, others of its normalized diagonal (SVG 1.1, 7.10). The
 * renderer sets the viewport from the viewBox of the svg element it lays out.
 */
class LengthParser {

    /** Font size used for em and ex when no element on the way up sets one. */
    private static final float DEFAULT_FONT_SIZE = 16f;

    private float width;

    private float height;

    float getWidth() {
        return this.width;
    }

    void setWidth(float width) {
        this.width = width;
    }

    float getHeight() {
        return this.height;
    }

    void setHeight(float height) {
        this.height = height;
    }

    /** The same as parseLength, as the SVG shape and text converters call it. */
    float parse(String value, String attribute, ElementNode node) {
        return this.parseLength(value, attribute, node);
    }

    /**
     * The length value of attribute (its name decides the percentage base) of node, in user units;
     * 0 for an empty or unreadable value.
     */
    float parseLength(String value, String attribute, ElementNode node) {
        if (value == null) {
            return 0f;
        }
        String text = value.trim();
        if (text.length() == 0) {
            return 0f;
        }
        if (text.endsWith("%")) {
            float percent = number(text.substring(0, text.length() - 1));
            return percent * percentBase(attribute) / 100f;
        }
        int end = text.length();
        while (end > 0 && Character.isLetter(text.charAt(end - 1))) {
            end--;
        }
        float n = number(text.substring(0, end));
        String unit = text.substring(end).toLowerCase();
        switch (unit) {
            case "":
            case "px":
                return n;
            case "pt":
                return n * 96f / 72f;
            case "pc":
                return n * 16f;
            case "in":
                return n * 96f;
            case "cm":
                return n * 96f / 2.54f;
            case "mm":
                return n * 96f / 25.4f;
            case "em":
                return n * fontSize(node);
            case "ex":
                return n * fontSize(node) / 2f;
            default:
                return n;
        }
    }

    /**
     * A length whose percentage is taken of reference (a gradient's bounding box, say) instead of
     * the viewport.
     */
    float parseRelativeLength(String value, String axis, ElementNode node, float reference) {
        if (value != null && value.trim().endsWith("%")) {
            String text = value.trim();
            return number(text.substring(0, text.length() - 1)) * reference / 100f;
        }
        return parseLength(value, axis, node);
    }

    /**
     * parseLength with viewport (the size of the text's viewport, TextRenderer2) as the base of
     * percentages instead of the parser's own width and height; null keeps the parser's.
     */
    float parseWithViewport(String value, String attribute, ElementNode node, Size viewport) {
        if (viewport == null) {
            return parseLength(value, attribute, node);
        }
        float savedWidth = this.width;
        float savedHeight = this.height;
        this.width = viewport.getWidth();
        this.height = viewport.getHeight();
        try {
            return parseLength(value, attribute, node);
        } finally {
            this.width = savedWidth;
            this.height = savedHeight;
        }
    }

    /** percent of the width of bounds, or of its height when vertical. */
    float percentOf(Rect3 bounds, float percent, boolean vertical) {
        return (vertical ? bounds.getHeight() : bounds.getWidth()) * percent / 100f;
    }

    private float percentBase(String attribute) {
        String a = attribute == null ? "" : attribute;
        switch (a) {
            case "x":
            case "cx":
            case "dx":
            case "x1":
            case "x2":
            case "rx":
            case "fx":
            case "width":
            case "left":
                return this.width;
            case "y":
            case "cy":
            case "dy":
            case "y1":
            case "y2":
            case "ry":
            case "fy":
            case "height":
            case "top":
                return this.height;
            default:
                return (float) Math.sqrt((this.width * this.width + this.height * this.height) / 2.0);
        }
    }

    /** The font size in force at node: its own or the nearest ancestor's, else 16. */
    private float fontSize(ElementNode node) {
        for (ElementNode n = node; n != null; n = n.parent()) {
            Object size = n.styles().get("font-size");
            if (size == null) {
                size = n.attributes().get("font-size");
            }
            if (size != null) {
                String text = size.toString().trim();
                if (text.endsWith("px")) {
                    text = text.substring(0, text.length() - 2);
                }
                float f = number(text);
                if (f > 0) {
                    return f;
                }
            }
        }
        return DEFAULT_FONT_SIZE;
    }

    private static float number(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
