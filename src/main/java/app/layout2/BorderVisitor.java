package app.layout2;

/**
 * Decides how a table style meets the defaults of the document a table is copied into.
 */
final class BorderVisitor {
    private BorderVisitor() {
    }

    /**
     * Whether the table style's formatting overrides the document's default paragraph formatting
     * (a 12 pt font size, left alignment) rather than yielding to it: the case unless the document
     * asks for the Word 2002 table style rules (compatibility option 48).
     */
    static boolean isOverridable(DocumentNode2 document, TableStyleNode style) {
        return style != null && !document.getRangeSet().compatibility.getOption48();
    }
}
