package app.layout2;

/**
 * The DOCX block-level element handlers: reads the element a body builder's reader stands on
 * (w:p, w:tbl, w:sdt, w:customXml, w:bookmarkStart, ...) into the builder's current node. The
 * document body, text boxes and the notes/comments parts all go through the one instance.
 */
final class ElementHandlers {
    private static final ElementHandlers INSTANCE = new ElementHandlers();

    private ElementHandlers() {
    }

    static ElementHandlers getInstance() {
        return INSTANCE;
    }

    /** Reads one block-level element (the one the builder's reader stands on). */
    void handle(AbstractBodyBuilder builder) {
        ServiceLocator.getContentParser().enter(builder);
    }
}
