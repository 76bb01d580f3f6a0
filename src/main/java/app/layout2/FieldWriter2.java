/*
 * Collects a field's text into a line buffer while a ConflictResolver, sharing that buffer, is
 * told about text runs and table nodes. create returns a plain writer, or a LinkReferenceWriter
 * that also gets the hyperlink list for groups of kind 88. Text arrives through appendValue or
 * appendRaw. render and finish first hand the sink the table node before a given node, or null,
 * and then read or clear the current line. After finish, isClosed reports true and the buffer has
 * been reset.
 */
package app.layout2;

import app.core.CharUtils;
import app.core.FontMapper;
import app.core.Preconditions;
import app.core.StringBuilders;

import java.util.ArrayList;

class FieldWriter2 {
    private LineBuffer builder = new LineBuffer();
    private boolean flushed;
    private ConflictResolver sink;

    final void finish(ElementNode2 elementNode2) {
        this.flushed = true;
        attach(elementNode2);
        this.builder.reset();
    }

    static FieldWriter2 create(GroupNode2 groupNode2, ArrayList<HyperlinkInfo> arrayList, int i) {
        if (groupNode2.getKind() != 88) {
            return new FieldWriter2(groupNode2);
        }
        return new LinkReferenceWriter(groupNode2, arrayList, i);
    }

    private void attach(FieldNode2 fieldNode2) {
        TableNode endNode;
        if (fieldNode2 == null) {
            endNode = null;
        } else {
            // Searches backward from the given node for the nearest sibling of type 21 or 20.
            endNode = (TableNode) fieldNode2.findPreviousSiblingOfTypes(21, 20);
        }
        this.sink.process(endNode);
    }

    final void appendRaw(String str) {
        StringBuilders.appendIfNotNull(this.builder.currentLine(), str);
    }

    final String render(FlaggedShape flaggedShape) {
        attach(flaggedShape);
        return getText();
    }

    final String renderAndReset() {
        // Rendering with no node hands the sink null. The line is then cleared, so the next text
        // starts from empty.
        String render = render(null);
        this.builder.currentLine().setLength(0);
        return render;
    }

    protected String getText() {
        return this.builder.currentLine().toString();
    }

    protected final boolean isClosed() {
        return this.flushed;
    }

    protected final StringBuilder getBuilder() {
        return this.builder.currentLine();
    }

    void appendValue(TextRun2 textRun2) {
        String adjustedText = AbstractTextRenderer.getCaseAdjustedText(textRun2);
        // The sink sees the run before any of its text is appended.
        this.sink.process(textRun2);
        appendEscaped(adjustedText);
    }

    private void appendEscaped(String str) {
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                char charAt = str.charAt(i);
                // Only a non-whitespace character makes the sink run finishAll, so runs of spaces
                // never trigger it.
                if (!CharUtils.isWhitespace(charAt)) {
                    this.sink.finishAll();
                }
                StringBuilder currentLine = this.builder.currentLine();
                StringBuilder sb = currentLine;
                // Characters are passed through FontMapper.fromPrivateRange one at a time before
                // being appended.
                sb.append(FontMapper.fromPrivateRange(charAt));
            }
        }
    }

    FieldWriter2(GroupNode2 groupNode2) {
        Preconditions.requireNonNull(groupNode2, "FieldStart");
        // The sink gets the same line buffer and the nearest following sibling of type 21 or 20.
        this.sink = new ConflictResolver(this.builder, (TableNode) groupNode2.findNextSiblingOfTypes(21, 20));
    }
}
