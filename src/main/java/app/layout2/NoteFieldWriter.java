/*
 * Turns footnote and endnote fields into HTML in two phases. First, startField writes a bracketed,
 * linked reference mark for each note and queues a StyleBinding for it. Later, collectNotes writes
 * footnotes and then endnotes, each as a horizontal rule followed by one div per queued note.
 * While collectNotes runs, the collecting flag switches startField, finishField, writeBodyStart
 * and writeBodyEnd to their collection behavior. That behavior puts the back-link to the reference
 * inside each note body and takes care of a repeated custom mark. The per-kind index and count
 * fields are shared state that number the anchor names and the visible labels.
 */
package app.layout2;

import app.core.Lists;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;
import java.util.ArrayList;

final class NoteFieldWriter
{
    private HtmlWriter output;
    private LinkRenderer bookmarks;
    private BookmarkWriter bookmarkNames;
    private SpanLayoutWriter noteWriter;
    private Locatable footnoteNumbering;
    private Locatable endnoteNumbering;
    /**
     * Both indexes start at 1 and advance for every note of their kind; they number the anchor
     * names, not the visible labels.
     */
    private int footnoteIndex;
    private int endnoteIndex;
    /**
     * Each limit holds the next visible number for its kind. It starts at the numbering's getDepth
     * value and advances only for numbered notes.
     */
    private int footnoteLimit;
    private int endnoteLimit;
    private boolean emitAttributes;
    private ArrayList<StyleBinding> footnoteNotes;
    private ArrayList<StyleBinding> endnoteNotes;
    // set while the collected notes are written out
    private boolean collecting;
    /**
     * True from the start of a note's div until its back-link is written, so the link is written
     * at most once per note.
     */
    private boolean noteOpen;
    /**
     * The note whose div is being written during collection; it is null between notes.
     */
    private StyleBinding currentNote;
    /**
     * A run taken out of a note's first paragraph by captureNoteLink, kept until finishField puts
     * it back.
     */
    private TextRun2 pendingField;
    NoteFieldWriter(HtmlWriter output, LinkRenderer bookmarks, BookmarkWriter bookmarkNames, SpanLayoutWriter noteWriter, Locatable footnoteNumbering, Locatable endnoteNumbering, boolean emitAttributes)
    {
        this.output = output;
        this.bookmarks = bookmarks;
        this.bookmarkNames = bookmarkNames;
        this.noteWriter = noteWriter;
        this.footnoteNumbering = footnoteNumbering;
        this.endnoteNumbering = endnoteNumbering;
        this.footnoteIndex = 1;
        this.endnoteIndex = 1;
        this.footnoteLimit = footnoteNumbering.getDepth();
        this.endnoteLimit = endnoteNumbering.getDepth();
        this.emitAttributes = emitAttributes;
        footnoteNotes = new ArrayList<StyleBinding>();
        endnoteNotes = new ArrayList<StyleBinding>();
    }
    private ArrayList<StyleBinding> notesFor(int noteKind)
    {
        // Kind 0 selects footnotes; any other value selects endnotes.
        if (noteKind == 0)
        {
            return this.footnoteNotes;
        }

        return this.endnoteNotes;
    }
    private int numberingStart(int noteKind)
    {
        Locatable book = (noteKind == 0 ? this.footnoteNumbering : this.endnoteNumbering);
        int cache = book.getDepth();
        return cache;
    }
    private void writeSeparator(int noteKind)
    {
        // The separator is a left-aligned rule 33 wide and 1 high. The -aw- properties, written
        // only when emitAttributes is set, carry the note kind, the number style and the start
        // number.
        output.getHtmlBuilder().openNode("hr", 1);

        CssStyleSheet2 sheet = new CssStyleSheet2();
        sheet.setProperty("width", 33.0);
        sheet.setNumeric("height", 1.0, 6);
        sheet.addTextProperty("text-align", "left");
        if (emitAttributes)
        {
            sheet.setScalar("-aw-footnote-type", noteKind);
            sheet.setScalar("-aw-footnote-numberstyle", this.numberStyleFor(noteKind));
            sheet.setScalar("-aw-footnote-startnumber", this.numberingStart(noteKind));
        }

        output.getElementRenderer().emitStyle(sheet);
        output.getHtmlBuilder().appendText("hr");
    }
    private void writeNotes(int noteKind)
    {
        // noteOpen is set before the note's content is written, so writeBodyStart or writeBodyEnd
        // can add the back-link while that content is rendered.
        for (StyleBinding note : this.notesFor(noteKind))
        {
            this.currentNote = note;
            this.noteOpen = true;
            output.getHtmlBuilder().openNode("div", 0);
            output.getHtmlBuilder().addStyleAttribute("id", note.getLabel());
            if (emitAttributes)
            {
                CssStyleSheet2 fakeStylesheet = new CssStyleSheet2();
                fakeStylesheet.setScalar("-aw-footnote-isauto", (note.getStyle().isNumbered()) ? 1d : 0d);
                output.getElementRenderer().emitStyle(fakeStylesheet);
            }

            output.writeFootnoteContent(note.getStyle());
            output.getHtmlBuilder().appendText("div");
            this.currentNote = null;
        }

        // Clearing the queue means a later collectNotes call writes only the notes queued since
        // this one.
        notesFor(noteKind).clear();
    }
    private void writeNotesIfAny(int noteKind)
    {
        // A kind with no queued notes gets neither a rule nor any notes.
        if (this.notesFor(noteKind).size() > 0)
        {
            this.writeSeparator(noteKind);
            this.writeNotes(noteKind);
        }
    }
    private String refLink(int noteKind)
    {
        return this.buildName((noteKind == 0 ? "#_ftnref" : "#_ednref"), noteKind);
    }
    private String noteId(int noteKind)
    {
        return this.buildName((noteKind == 0 ? "_ftn" : "_edn"), noteKind);
    }
    private String noteHref(int noteKind)
    {
        return this.buildName((noteKind == 0 ? "#_ftn" : "#_edn"), noteKind);
    }
    private String refId(int noteKind)
    {
        return this.buildName((noteKind == 0 ? "_ftnref" : "_ednref"), noteKind);
    }
    private int countFor(int noteKind)
    {
        // Kind 1 reads the endnote counter; any other kind reads the footnote counter.
        if (noteKind == 1)
        {
            int num = 0;
            num = this.endnoteLimit;
            return num;
        }

        int num2 = 0;
        num2 = this.footnoteLimit;
        return num2;
    }
    private int numberStyleFor(int noteKind)
    {
        Locatable book = (noteKind == 1 ? this.endnoteNumbering : this.footnoteNumbering);
        int cache = book.getIndex();
        return cache;
    }
    private void incrementCount(int noteKind)
    {
        if (noteKind == 0)
        {
            this.footnoteLimit++;
            return;
        }

        this.endnoteLimit++;
    }
    private void incrementIndex(int noteKind)
    {
        if (noteKind == 0)
        {
            this.footnoteIndex++;
            return;
        }

        this.endnoteIndex++;
    }
    private String noteLabel(Footnote note)
    {
        String label = "";
        if (note.isNumbered())
        {
            // A numbered note shows its kind's current count, formatted in that kind's number
            // style and put in brackets. A note with its own mark shows that text instead, such as
            // "[*]", and does not advance the count.
            label = StringUtils2.format("[{0}]",
                NumberFormatter2.formatNumber(
                    countFor(note.getFootnoteType()),
                    numberStyleFor(note.getFootnoteType()),
                    true));
        }
        else
        {
            label = StringUtils2.format("[{0}]", note.getText());
        }

        return label;
    }
    private void writeNoteBody(CharacterProperties format)
    {
        bookmarks.trySet(currentNote.getValue(), true, false);
        noteWriter.writeTextNoWrap(format, currentNote.getName());
        bookmarks.clear();
    }
    private int writeNoteRef(Footnote field)
    {
        String label = noteLabel(field);
        // Every name built here uses the index from before incrementIndex runs, so they match the
        // refId that startField opened. For the first footnote they are _ftn1 and #_ftnref1 here,
        // then #_ftn1, after which footnoteIndex becomes 2.
        StyleBinding current = new StyleBinding(
            label, noteId(field.getFootnoteType()),
            refLink(field.getFootnoteType()), field);
        Lists.addAndGetIndex(notesFor(field.getFootnoteType()), current);

        // The link target is set only around the single write of the label.
        bookmarks.trySet(noteHref(field.getFootnoteType()), true, false);

        noteWriter.writeTextNoWrap(field.getCharacterProperties(), label);

        bookmarks.clear();

        incrementIndex(field.getFootnoteType());

        if (field.isNumbered())
        {
            incrementCount(field.getFootnoteType());
        }

        // Returns 1 for a reference written outside collection, whereas captureNoteLink returns 0.
        return 1;
    }
    /**
     * During collection, a non-numbered note whose paragraph's first run has with the
     * same text keeps that field in pendingField and consumes it.
     */
    private int captureNoteLink(Footnote field)
    {
        // Numbered notes are left untouched.
        if (!field.isNumbered())
        {
            StyledBox run = field.getFirstParagraph();

            if (run.getFirstRun() != null &&
                StringUtils2.equalsNullSafe(run.getFirstRun().getText(), field.getText()))
            {
                pendingField = run.getFirstRun();
                run.getFirstRun().remove();
            }
        }

        return 0;
    }
    private static boolean isNoteField(Footnote field)
    {
        // Only footnote types 0 and 1 count as note fields. Every other type makes startField and
        // finishField return 1 and do nothing else.
        return field.getFootnoteType() == 0 || field.getFootnoteType() == 1;
    }
    private String buildName(String prefix, int noteKind)
    {
        // Uses the kind's current index, so the result depends on whether it is called before or
        // after incrementIndex.
        return prefix +
            NumberFormatHelper.intToString(
                (noteKind == 0) ? footnoteIndex : endnoteIndex);
    }

    void collectNotes()
    {
        // Footnotes are always written before endnotes. collecting is reset afterwards, so later
        // fields are written as references again.
        collecting = true;
        writeNotesIfAny(0);
        writeNotesIfAny(1);
        collecting = false;
    }
    /**
     * Note fields return 0 and other fields 1. During collection, a pending field goes back into
     * the run and is cleared.
     */
    int finishField(Footnote field)
    {
        int status = 0;

        if (isNoteField(field))
        {
            if (collecting && pendingField != null)
            {
                // Puts the run taken by captureNoteLink back at the front of the first paragraph,
                // then clears it so it is put back only once.
                field.getFirstParagraph().insertBefore(pendingField, field.getFirstParagraph().getFirstRun());
                pendingField = null;
            }

            status = 0;
        }
        else
        {
            status = 1;
        }

        return status;
    }

    int startField(Footnote field)
    {
        int status = 0;

        if (isNoteField(field))
        {
            if (collecting)
            {
                status = captureNoteLink(field);
            }
            else
            {
                // The bookmark id must be built before writeNoteRef advances the index, so the
                // reference and the note share one number.
                bookmarkNames.openBookmark(refId(field.getFootnoteType()));
                status = writeNoteRef(field);
            }
        }
        else
        {
            status = 1;
        }

        return status;
    }
    void writeBodyStart(Shape field)
    {
        if (collecting == false) { return; }

        // Numbered notes get the back-link at the start of their body, using the formatting from
        // the shape's helper. Notes with their own mark get it at the end, through writeBodyEnd,
        // using the note's own character properties.
        if (noteOpen && currentNote.getStyle().isNumbered())
        {
            writeNoteBody(field.getHelper());
            noteOpen = false;
        }
    }
    void writeBodyEnd()
    {
        if (collecting == false) { return; }

        if (noteOpen && !currentNote.getStyle().isNumbered())
        {
            writeNoteBody(currentNote.getStyle().getCharacterProperties());
            noteOpen = false;
        }
    }
}
