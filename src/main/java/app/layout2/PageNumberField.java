package app.layout2;

/**
 * The nodes that stand for the "current page number" special character of a Word binary document
 * (character 0 with the special flag set): a PAGE field, whose result the layout fills in. Every
 * node gets its own copy of the character's run properties.
 */
final class PageNumberField {

    private PageNumberField() {
    }

    /**
     * Field start, field code " PAGE ", separator and field end, in document order; the result is
     * left empty because the page number is only known once the document is laid out.
     */
    static Node2[] buildNodes(DocumentNode2 document, RunSource style) {
        // 33 is the PAGE field type (Flags.FIELD_CODES).
        return new Node2[] {
                new GroupNode2(document, copyOf(style), 33),
                new TextRun2(document, " PAGE ", copyOf(style)),
                new ElementNode2(document, copyOf(style), 33),
                new FlaggedShape(document, copyOf(style), 33, true)
        };
    }

    private static RunSource copyOf(RunSource style) {
        return style == null ? new RunSource() : (RunSource) style.copyResolved();
    }
}
