package app.layout2;

import java.util.ArrayList;

/**
 * Collects the body text of a document paragraph by paragraph, for the writers that save the
 * text with its paragraph structure (OdtExportContext). Each paragraph is a list of
 * pieces: a String of text, or one of the break markers TAB, LINE_BREAK and PAGE_BREAK. Field
 * codes are left out (the field result is kept), as are hidden runs and the stories that do not
 * belong to the body flow: headers and footers, comments, footnotes and the text of shapes.
 */
final class TextParagraphCollector extends NodeVisitor9 {
    static final Character TAB = Character.valueOf('\t');
    static final Character LINE_BREAK = Character.valueOf('\u000b');
    static final Character PAGE_BREAK = Character.valueOf('\f');

    private final ArrayList<ArrayList<Object>> paragraphs = new ArrayList<ArrayList<Object>>();
    private ArrayList<Object> current;

    /** The paragraphs of the node's body text, in document order. */
    static ArrayList<ArrayList<Object>> collect(Node2 node) {
        TextParagraphCollector collector = new TextParagraphCollector();
        node.accept(collector);
        collector.endParagraph();
        return collector.paragraphs;
    }

    private void endParagraph() {
        if (this.current != null) {
            this.paragraphs.add(this.current);
            this.current = null;
        }
    }

    private ArrayList<Object> paragraph() {
        if (this.current == null) {
            this.current = new ArrayList<Object>();
        }
        return this.current;
    }

    /** Splits the run text at the characters that are breaks rather than text. */
    private void addText(String text) {
        StringBuilder pending = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            Character marker = null;
            switch (c) {
                case '\t':
                    marker = TAB;
                    break;
                case '\u000b':
                case '\n':
                    marker = LINE_BREAK;
                    break;
                case '\f':
                case '\u000e':
                    // Page and column breaks both start the text anew on the next page here.
                    marker = PAGE_BREAK;
                    break;
                case '\r':
                case '\u0007':
                    // Paragraph and cell marks come from the structure, not from run text.
                    continue;
                case '\u001e':
                    // Non-breaking hyphen.
                    pending.append('\u2011');
                    continue;
                case '\u001f':
                    // Optional hyphen: shown only where a line breaks.
                    pending.append('\u00ad');
                    continue;
                default:
                    pending.append(c);
                    continue;
            }
            if (pending.length() > 0) {
                paragraph().add(pending.toString());
                pending.setLength(0);
            }
            paragraph().add(marker);
        }
        if (pending.length() > 0) {
            paragraph().add(pending.toString());
        }
    }

    @Override
    public int visitStyledBoxBefore(StyledBox node) {
        endParagraph();
        paragraph();
        return 0;
    }

    @Override
    public int visitStyledBoxAfter(StyledBox node) {
        endParagraph();
        return 0;
    }

    @Override
    public int visitTextRun(TextRun2 run) {
        if (!isNested() && !run.isHidden() && run.getText() != null) {
            addText(run.getText());
        }
        return 0;
    }

    /** A field start: its code follows, up to the separator or the end. */
    @Override
    public int visitGroupNode(GroupNode2 fieldStart) {
        enter();
        return 0;
    }

    /** A field separator: the result follows. */
    @Override
    public int visitFlaggedShapeBefore(FlaggedShape separator) {
        if (!separator.isFlagged() && isNested()) {
            leave();
        }
        return 0;
    }

    /** A field end (the code ends here when the field has no separator). */
    @Override
    public int visitElementNode(ElementNode2 fieldEnd) {
        if (isNested()) {
            leave();
        }
        return 0;
    }

    @Override
    public int visitHeaderFooterBefore(HeaderFooter node) {
        return 1;
    }

    @Override
    public int visitCommentBefore(Comment node) {
        return 1;
    }

    @Override
    public int visitFootnoteBefore(Footnote node) {
        return 1;
    }

    @Override
    public int visitChartPartBefore(ChartPart node) {
        return 1;
    }

    @Override
    public int visitGroupShapeBefore(GroupShape node) {
        return 1;
    }
}
