package app.core;

/**
 * One ID value of a document, as HashedSymbolTable keeps it: the ID string, where it was defined
 * or first referenced, whether it has been defined yet, and the element and attribute that carry
 * it. Entries chain within their hash bucket (next) and, while undefined, in the table's list of
 * pending references (nextPending).
 */
public final class SymbolEntry {
    private final String symbol;
    private FontMetrics location;
    private boolean defined;
    private final QualifiedName elementName;
    private final QualifiedName attributeName;
    private SymbolEntry next;
    private SymbolEntry nextPending;

    SymbolEntry(String symbol, FontMetrics location, boolean defined, QualifiedName elementName, QualifiedName attributeName) {
        this.symbol = symbol;
        this.location = location;
        this.defined = defined;
        this.elementName = elementName;
        this.attributeName = attributeName;
    }

    public String getSymbol() {
        return symbol;
    }

    /** Where the ID was defined, or, while it is pending, where it was first referenced. */
    public FontMetrics getLocation() {
        return location;
    }

    public boolean isDefined() {
        return defined;
    }

    /** Marks a pending ID as defined at the given location. */
    public void define(FontMetrics location) {
        if (defined) {
            ExceptionUtils.internalError("Trying to define an already defined ID '" + symbol + "'.");
        }
        this.defined = true;
        this.location = location;
    }

    public QualifiedName getElementName() {
        return elementName;
    }

    public QualifiedName getAttributeName() {
        return attributeName;
    }

    /** Whether the characters equal this entry's ID. */
    public boolean matches(char[] cs, int offset, int len) {
        if (len != symbol.length()) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (cs[offset + i] != symbol.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    SymbolEntry getNext() {
        return next;
    }

    void setNext(SymbolEntry next) {
        this.next = next;
    }

    /** The next pending (still undefined) entry after this one, or null. */
    public SymbolEntry getNextPending() {
        return nextPending;
    }

    void setNextPending(SymbolEntry nextPending) {
        this.nextPending = nextPending;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
