package app.layout2;

/**
 * Keeps the int value and the document whose layout sent the event, both fixed after construction.
 */
public class ContextValue {
    private int value;
    private Document document;

    ContextValue(Document document, DocumentLayout layout, LayoutEntity owner,
        int value) {
        this.value = value;
        this.document = document;
    }

    /** The document whose layout sent the event (a copy of a document shares its listener). */
    public Document getDocument() {
        return document;
    }

    public int getValue() {
        return value;
    }
}
