package app.layout2;

/**
 * Shape state that also carries a ShapeProps content, which is null until setContent is called.
 */
class ContentHolderLayout extends ShapeState {
    private ShapeProps content;
    /** The cell's border lines (fo:border-top and the other sides); never null. */
    private final SpacingValues borders = new SpacingValues();

    final ShapeProps getContent() {
        return this.content;
    }

    final void setContent(ShapeProps content) {
        this.content = content;
    }

    /** The border lines read for the cell sides (see OdtImportContext.parseShadowOffsets). */
    final SpacingValues getShadowOffsets() {
        return this.borders;
    }
}
