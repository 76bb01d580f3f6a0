package app.layout2;

/**
 * Puts the content of a whole document into another one at a document builder's cursor
 * (DocumentBuilder.insertDocument): the body content of the source, from the first node of its
 * first section's body to the last node of its last section's body, is copied in front of the
 * cursor node, its styles and lists mapped into the target by the import format mode (the same
 * copy an altChunk gets).
 */
final class NodeImporter {
    private NodeImporter() {
    }

    /**
     * Returns the first node copied into the target, or null when the source body is empty. The
     * options are the caller's import options; the copy itself is governed by the mode.
     */
    static Node2 insertDocument(DocumentBuilder builder, Document source, int importFormatMode, TextStyleFlags options) {
        Node2 first = source.getFirstSection().getBody().getFirstChild();
        Node2 last = source.getLastSection().getBody().getLastChild();
        if (first == null || last == null) {
            return null;
        }

        NodeRange inserted = FieldResultBuilder.buildFor(new NodeRange(first, last), builder.getInsertionTarget(),
                new ChainedLayouter(source, builder.getDocument(), importFormatMode), null, true, 0);
        return inserted.getStartPos().getNode();
    }
}
