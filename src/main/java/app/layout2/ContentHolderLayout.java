package app.layout2;

/**
 * Shape state that also carries a ShapeProps content, which is null until setContent is called.
 */
class ContentHolderLayout extends ShapeState {
    private ShapeProps content;

    final ShapeProps getContent() {
        return this.content;
    }

    final void setContent(ShapeProps content) {
        this.content = content;
    }
}
