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
}
