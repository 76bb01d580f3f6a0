package app.layout;

/**
 * The outline of a shape's text (BorderSpec2.getLineSpec): its width in points and its style
 * (0 solid, 1 no line). A spec whose width was never set is the default and keeps the renderer's width.
 */
class LineWidthSpec {

    /** The width in points; negative while unset. */
    private float width = -1.0F;

    private int style;

    boolean isDefault() {
        return this.width < 0.0F;
    }

    float getWidth() {
        return this.width;
    }

    void setWidth(float width) {
        this.width = width;
    }

    int getStyle() {
        return this.style;
    }

    void setStyle(int style) {
        this.style = style;
    }
}
