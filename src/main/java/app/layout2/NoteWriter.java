package app.layout2;

import app.core.ReverseStack;

/**
 * Writes footnotes and endnotes as 'text:note' elements.
 */
final class NoteWriter {
    /**
     * Notes are skipped in some output modes and in headers and footers; this context decides
     * which.
     */
    private DocumentContext5 documentContext;
    private IdFactory textWriter;
    private OdfStyleWriter shapeWriter;
    /**
     * Runs taken out in the styles pass by splitRuns. They are put back in the content pass by
     * endNote, so the same instance must see both passes.
     */
    private ReverseStack<TextRun2> pendingSpans = new ReverseStack<>();
    /**
     * Set when the first body run was shortened in place and a full copy was pushed. flushPending
     * then removes the shortened run before reinserting the copy.
     */
    private boolean splitPending;

    /**
     * Creates a new instance.
     *
     * @param documentContext the output context.
     * @param textWriter supplies the span style name.
     * @param shapeWriter the style writer.
     */
    NoteWriter(DocumentContext5 documentContext, IdFactory textWriter, OdfStyleWriter shapeWriter) {
        this.documentContext = documentContext;
        this.textWriter = textWriter;
        this.shapeWriter = shapeWriter;
        splitPending = false;
    }

    /**
     * Puts the runs taken out by splitRuns back into the note content.
     *
     * @param node the Footnote source node.
     */
    private void flushPending(Footnote node) {
        StyledBox tsource = node.getBody();
        if (splitPending) {
            // Remove the first node of the note content.
            Node2 last = tsource.getFirstChild();
            last.remove();
            splitPending = false;
        }
        while (pendingSpans.size() > 0) {
            Node2 index = tsource.getFirstChild();
            tsource.insertChild(pendingSpans.pop(), index, true);
        }
    }

    /**
     * Takes the runs covering the note label out of the note content.
     *
     * @param node the Footnote source node.
     */
    private void splitRuns(Footnote node) {
        // For example, label "12" with runs "1" and "2x": "1" is taken out whole and lbl becomes
        // 1. "2x" is longer than 1, so it is copied and cut at 1.
        int lbl = node.getText().length();
        StyledBox ts = node.getBody();
        // Take out whole runs while they fit into the label length.
        Node2 next, spanNode = ts.getFirstChild();
        // Requires the body to have a first child; an empty body throws here.
        while (spanNode.getTextLength() <= lbl) {
            next = spanNode.getNextSibling();
            // Remove from the tree and keep on the pending stack.
            TextRun2 r2 = (TextRun2) spanNode;
            pendingSpans.push(r2);
            spanNode.remove();
            lbl -= spanNode.getTextLength();
            // Stop once the label is covered or no further run follows.
            if (lbl <= 0 || next == null || next.getNodeType() != 21) {
                return;
            }
            spanNode = next;
        }
        // The run overlaps the end of the label: keep a copy and cut the original.
        splitPending = true;
        pendingSpans.push((TextRun2) spanNode.copy(false));
        ((TextRun2) spanNode).setText(((TextRun2) spanNode).getText().substring(lbl));
    }

    /**
     * Detects whether writing a footnote or endnote should be skipped.
     *
     * @param node the annotation source node.
     * @return true if the note is not to be written.
     */
    private boolean shouldSkipNote(Footnote node) {
        // Notes in a header or footer are written only inside list items. Output modes 5 and 6
        // never write notes.
        return (!node.getParentParagraph().isListItem() && documentContext.isInHeaderFooter())
            || documentContext.getOutputMode() == 5
            || documentContext.getOutputMode() == 6;
    }

    /**
     * Writes the 'text:note-citation' child element of a footnote or
     * endnote element.
     *
     * @param node the annotation source node.
     */
    private void writeNoteCitation(Footnote node) {
        OdfXmlWriter writer = documentContext.getWriter();
        writer.startElement("text:note-citation");
        // Auto-numbered notes get an empty citation. Others carry the label both as an attribute
        // and as text.
        if (!node.isAutoNumbered()) {
            writer.writeAttribute("text:label", node.getText());
            writer.writeText(node.getText());
        }
        writer.endElement();

    }

    /** Writes the opening elements of a footnote or endnote.
     *
     * @param node the annotation source node.
     */
    private void writeNoteBody(Footnote node) {
        // Determine which class value to write.
        OdfXmlWriter writer = documentContext.getWriter();
        String notetype = node.getNoteType() == 1 ? "endnote" : "footnote";
        // Opens span, note and note-body; endNote closes them in reverse. The citation is closed
        // inside, so the counts must stay equal.
        writer.writeStartTag("text:span");
        writer.writeOptionalAttribute("text:style-name", textWriter.getSpanStyleName(), null);
        writer.startElement("text:note");
        writer.writeAttribute("text:note-class", notetype);
        writeNoteCitation(node);
        writer.startElement("text:note-body");
    }

    /**
     * Handles a footnote or endnote during the styles pass.
     *
     * @param node the annotation source node.
     */
    private void writeFootnoteFallback(Footnote node) {
        if (!node.isAutoNumbered()) {
            splitRuns(node);
        }
        // Write the style unless the paragraph already has property 1330.
        if (!node.getParentParagraph().getProps().containsKey(1330)) {
            shapeWriter.writeTextBoxStyle(node);
        }
    }

    /**
     * Closes the elements of a footnote or endnote and restores the runs
     * taken out of its content.
     *
     * @param node the annotation source node.
     * @return always 0.
     */
    final int endNote(Footnote node) {
        // Uses the same skip test as beginNote so that the elements opened there are closed here.
        // Nothing is opened in the styles pass.
        if (shouldSkipNote(node) || documentContext.isStylesPass()) {
            return 0;
        }
        OdfXmlWriter writer = documentContext.getWriter();
        writer.endElement();
        writer.endElement();
        writer.writeEndTag("text:span");
        flushPending(node);
        return 0;
    }

    /**
     * Starts a footnote or endnote.
     *
     * @param node the annotation source node.
     * @return always 0.
     */
    final int beginNote(Footnote node) {
        // Notes are counted even when they are skipped below.
        if (node.getNoteType() == 1) {
            documentContext.registerEndnote();
        }
        if (node.getNoteType() == 0) {
            documentContext.registerFootnote();
        }
        if (shouldSkipNote(node)) {
            return 0;
        }
        if (documentContext.isStylesPass()) {
            writeFootnoteFallback(node);
        } else {
            writeNoteBody(node);
        }
        return 0;
    }
}
