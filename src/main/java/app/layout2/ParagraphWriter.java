package app.layout2;

/**
 * Builds the table part of a table style for the binary DOC style sheet (StyleWriter): the
 * style's own table properties as table sprms (the TAPX), written before the style's paragraph
 * and character parts.
 */
final class ParagraphWriter {
    private final DocRowPropertiesWriter tableWriter;

    ParagraphWriter(WriterContext context) {
        this.tableWriter = new DocRowPropertiesWriter(context);
    }

    /**
     * The TAPX of the table style, ready to be written with its length.
     */
    final BinaryBlob2 buildFor(TableStyleNode table) {
        return new BinaryBlob2(this.tableWriter.serializeStyle(table.getOwnProps()));
    }
}
