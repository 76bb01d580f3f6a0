package app.layout2;

import app.core.PrimitiveWriter;

/**
 * The two PLCFs of the footnotes (type 0) or endnotes (type 1) of a binary Word document: the
 * reference marks in the main text, each with a flag telling whether it is auto-numbered, and
 * the starts of the note texts in the note story.
 */
final class NoteTable {
    private final int noteType;
    private final PlcfStructure referenceMarks = new PlcfStructure(2);
    private final PlcfStructure noteTexts = new PlcfStructure(0);

    /**
     * Only types 0 (footnotes) and 1 (endnotes) are accepted.
     */
    NoteTable(int noteType) {
        if (noteType != 0 && noteType != 1) {
            throw new IllegalArgumentException("noteType");
        }
        this.noteType = noteType;
    }

    /** Adds a reference mark at cp of the main text. */
    final void markStart(int cp, boolean numbered) {
        BooleanOption flag = new BooleanOption();
        flag.enabled = numbered;
        referenceMarks.attach(cp, flag);
    }

    /** Adds the start of a note's text at cp of the note story. */
    final void markEnd(int cp) {
        noteTexts.attach(cp, null);
    }

    /**
     * The starts of the note texts; the writer of the note story closes it with the story end.
     */
    final PlcfStructure getReferences() {
        return noteTexts;
    }

    /** The reference marks; closed with the end of the whole text. */
    final PlcfStructure getTextRanges() {
        return referenceMarks;
    }

    /**
     * Writes the reference PLCF and then the text PLCF, each range being the stream position
     * before its write and the length the write returns.
     */
    final void writeReferences(FileInformationBlock fib, PrimitiveWriter writer) {
        int refStart = (int) writer.getStream().getPosition();
        IntPair refRange = new IntPair(refStart, referenceMarks.writePlcf(writer));
        int textStart = (int) writer.getStream().getPosition();
        IntPair textRange = new IntPair(textStart, noteTexts.writePlcf(writer));
        if (noteType == 0) {
            fib.wordSpecialInfo.footnoteRefs = refRange;
            fib.wordSpecialInfo.footnoteTexts = textRange;
        } else {
            fib.wordSpecialInfo.endnoteRefs = refRange;
            fib.wordSpecialInfo.endnoteTexts = textRange;
        }
    }
}
