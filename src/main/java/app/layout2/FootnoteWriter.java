/*
 * Writes footnotes or endnotes into a package part of their own, chosen by note type (0 footnotes,
 * 1 endnotes). Each separator node is written as a pair of calls: writeNoteStart opens the note
 * element and pushes the part so the body writer lands in it. nextNoteId then closes the element,
 * pops the part and hands out the id. flushPart finishes the part at the end of the save.
 */
package app.layout2;

final class FootnoteWriter extends NotePropsBase {
    private int noteId;
    private DocxWriter document;
    private AttributeWriter footnotesPart;

    /**
     * A notetype other than 0 or 1 throws only when isWithDefaults is true; otherwise
     * footnotesPart stays null and no part is created.
     */
    FootnoteWriter(int notetype, DocxWriter document) {
        // The notes part is written when the document has notes of the type: the save records
        // endnotes in the export state's locked flag and footnotes in its dirty flag.
        super(notetype, notetype == 1 ?
                        document.getExportState().locked :
                        document.getExportState().dirty,
                document);
        this.document = document;

        if (isWithDefaults()) {
            String rel;
            String name;
            String type;
            String rootName;

            switch (notetype) {
                case 0: {
                    rel = this.document.getFileContext().getFootnoteRel();
                    name = "footnotes.xml";
                    type = "application/vnd.openxmlformats-officedocument.wordprocessingml.footnotes+xml";
                    rootName = "w:footnotes";
                    break;
                }
                case 1: {
                    rel = this.document.getFileContext().getEndnoteRel();
                    name = "endnotes.xml";
                    type = "application/vnd.openxmlformats-officedocument.wordprocessingml.endnotes+xml";
                    rootName = "w:endnotes";
                    break;
                }
                default: {
                    throw new IllegalStateException("Unknown footnote type.");
                }
            }

            footnotesPart = this.document.createPart(name, type, rel);
            footnotesPart.setRootName(rootName);
        }
    }

    @Override
    protected final String formatNumberFormat(int notetype) {
        return AttributeValues.numberFormatName(notetype);
    }

    @Override
    protected final void writeSeparator(SingleNodeHolder node) {
        // A null node writes nothing and consumes no id.
        if (node == null) return;

        writeNoteStart(node.getIndex());
        node.accept(document.getBodyWriter());

        // Closes the note opened above and pops the part, so writeIdElement goes to the part that
        // was current before the push. Example: with noteId 0 the note is written with w:id 0,
        // writeIdElement receives 0, and noteId becomes 1.
        int id = nextNoteId();

        document.writeIdElement(isEndnote() ? "w:endnote" : "w:footnote", id);
    }

    final void flushPart() {
        if (footnotesPart != null) footnotesPart.finishDocument();
    }

    /**
     * Needs footnotesPart to exist, and every call must be matched by nextNoteId, which pops the
     * part pushed here.
     */
    final void writeNoteStart(int val) {
        footnotesPart.setStyle(isEndnote() ? "w:endnote" : "w:footnote");

        footnotesPart.writeAttributeIfChanged("w:type", AttributeValues.typeValue(val, isEndnote()), "normal");
        footnotesPart.setAttributeInt("w:id", noteId);

        document.pushPart(footnotesPart);
    }

    /**
     * Returns the id that the preceding writeNoteStart wrote as w:id, then advances the counter.
     */
    final int nextNoteId() {
        footnotesPart.endElement();
        document.popPart();
        int retval = noteId;
        noteId++;
        return retval;
    }
}
