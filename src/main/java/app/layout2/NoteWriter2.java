package app.layout2;

final class NoteWriter2
        extends NotePropsBase {

    private WordMlWriter writer;

    NoteWriter2(int noteType, WordMlWriter owner) {
        // Separators are written for endnotes (1) when the document has endnotes (the export
        // state's locked flag, set by DocumentSaveVisitor), for footnotes when it has footnotes
        // (dirty), as FootnoteWriter does.
        super(noteType, (noteType == 1) ? owner

                .getExportState().locked
                : owner
                .getExportState().dirty, owner);
        writer = owner;
    }

    @Override
    protected final String formatNumberFormat(int value) {
        return FormatCodeTables.getNumberingName(value);
    }

    @Override
    protected final void writeSeparator(SingleNodeHolder node) {
        // A null separator writes nothing, not even the note element.
        if (node == null)
            return;

        PropertyWriter out = writer.getWriter();

        out.startElement(isEndnote() ? "w:endnote" : "w:footnote");
        // w:type is written only when it differs from "normal".
        out.writeStringIfDifferent("w:type", FormatCodeTables.getSeparatorName(node

                .getIndex(), isEndnote()), "normal");

        node.accept(writer);
        out.endElement();
    }
}
