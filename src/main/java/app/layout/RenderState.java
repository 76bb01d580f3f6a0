package app.layout;

/**
 * The text placement the table layout hands to a TextLayout: setLeft sets the horizontal
 * alignment, setTop the vertical mode (StyleConfig's codes; 0 and 0 put the text at the top left).
 */
class RenderState implements StyleConfig {
    private int align;
    private int mode;

    /** The horizontal alignment: 0 left, 1 centered, else right. */
    void setLeft(int align) {
        this.align = align;
    }

    /** The vertical mode: 0 top, 2 bottom, else centered. */
    void setTop(int mode) {
        this.mode = mode;
    }

    @Override
    public int getAlign() {
        return this.align;
    }

    @Override
    public int getMode() {
        return this.mode;
    }
}
