package app.core;

/**
 * Holds the source, sink and style for rendering. setPosition and applyStyle have empty bodies.
 */
class StateHolder2 {
    private RenderState source;
    private RasterRenderer sink;
    /**
     * The style starts as Rectangle.EMPTY, not null.
     */
    private Rectangle style = Rectangle.EMPTY;

    final void setPosition(int position) {
    }

    final void setSource(RenderState renderState) {
        this.source = renderState;
    }

    final void setSink(RasterRenderer renderTarget) {
        this.sink = renderTarget;
    }

    final void setStyle(Rectangle rectangle) {
        this.style = rectangle;
    }

    final void applyStyle(Rectangle rectangle) {
    }

    final RasterRenderer getSink() {
        return this.sink;
    }

    final Rectangle getStyle() {
        return this.style;
    }

    final RenderState getSource() {
        return this.source;
    }

    /** The bounds of the part of the pixel map that is drawn. */
    private Rectangle srcBounds = Rectangle.EMPTY;
    /** The transfer mode of the copy (srcCopy, srcOr, ...). */
    private int mode;

    /** The pixel map header of the record (as getSource). */
    final RenderState getState() {
        return this.source;
    }

    final void setState(RenderState state) {
        this.source = state;
    }

    /** The pixels of the record, drawn by ContentWriter2.drawImage (as getSink). */
    final void setPixData(RasterRenderer pixData) {
        this.sink = pixData;
    }

    final void setSrcBounds(Rectangle bounds) {
        this.srcBounds = bounds;
    }

    /** Where the pixels are drawn on the picture (as getStyle, which drawImage places them by). */
    final void setDstBounds(Rectangle bounds) {
        this.style = bounds;
    }

    final void setMode(int mode) {
        this.mode = mode;
    }
}
