package app.layout2;

/**
 * Keeps only the int value, which is fixed after construction.
 */
public class ContextValue {
    private int value;

    ContextValue(Document document, DocumentLayout layout, LayoutEntity owner,
        int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
