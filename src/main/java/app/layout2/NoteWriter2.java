package app.layout2;

final class NoteWriter2
        extends NotePropsBase {

    private WordMlWriter writer;

    NoteWriter2(int noteType, WordMlWriter owner) {
        // A noteType of 1 takes the footnote style; any other value takes the endnote style.
        super(noteType, (noteType == 1) ? owner

                .getFontTable().footnoteStyle
                : owner
                .getFontTable().endnoteStyle, owner);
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
