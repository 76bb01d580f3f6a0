package app.layout2;

import app.core.DataReader;

/**
 * The footnotes (type 0) or endnotes (type 1) of a binary Word document as read from the table
 * stream: the reference marks in the main text, each with a flag telling whether it is
 * auto-numbered, and the starts of the note texts in the note story. NoteTable writes the same
 * two PLCFs.
 */
final class StoryTable {
    private final PlcfStructure referenceMarks = new ReferenceMarks();
    private final PlcfStructure noteTexts = new PlcfStructure(0);

    /**
     * Only types 0 (footnotes) and 1 (endnotes) are accepted.
     */
    StoryTable(int noteType, FileInformationBlock fib, DataReader reader) {
        if (noteType != 0 && noteType != 1) {
            throw new IllegalArgumentException("noteType");
        }
        IntPair refRange = noteType == 0 ? fib.wordSpecialInfo.footnoteRefs : fib.wordSpecialInfo.endnoteRefs;
        IntPair textRange = noteType == 0 ? fib.wordSpecialInfo.footnoteTexts : fib.wordSpecialInfo.endnoteTexts;
        // An empty range means the document has no notes of this type.
        if (refRange.second != 0) {
            referenceMarks.writeTo(reader, refRange);
        }
        if (textRange.second != 0) {
            noteTexts.writeTo(reader, textRange);
        }
    }

    /** The reference marks, by their position in the main text. */
    final PlcfStructure getEntries() {
        return referenceMarks;
    }

    /**
     * The text of the note whose reference mark is at cp of the main text, flagged when the note
     * is auto-numbered; null when no reference mark is at cp.
     */
    final FlaggedRange findAt(int cp) {
        for (int i = 0; i < referenceMarks.getItemCount(); i++) {
            if (referenceMarks.getFixedValue(i) == cp) {
                if (i + 1 >= noteTexts.getFixedCount()) {
                    return null;
                }
                BooleanOption mark = (BooleanOption) referenceMarks.getItem(i);
                return new FlaggedRange(noteTexts.getFixedValue(i), noteTexts.getFixedValue(i + 1), mark.enabled);
            }
        }
        return null;
    }

    /**
     * The reference mark PLCF: each item is the two-byte FRD whose non-zero value marks an
     * auto-numbered note.
     */
    private static final class ReferenceMarks extends PlcfStructure {
        ReferenceMarks() {
            super(2);
        }

        @Override
        protected Visitor2 createItem(DataReader reader) {
            BooleanOption mark = new BooleanOption();
            mark.enabled = reader.readShort() != 0;
            return mark;
        }
    }
}
