/*
 * Inserts a field's result into the main document, using formatting taken from a run before it.
 * run opens a DocumentBuilder on the main document of the owner field's start node and applies
 * indent as the break type. It then lets appendRun place the cursor at the field's paragraph and
 * copy run formatting, and hands the builder and target style to FieldResultWriter. The string
 * constructors first parse the text into a StyleDescriptor2.
 */
package app.layout2;

import app.core.Casts;

final class BoundaryRun extends ActionBase
{
    /**
     * The style FieldResultWriter applies to the written result.
     */
    private StyleDescriptor2 target;
    /**
     * Zero unless the int constructor sets it; run passes it to setBreakType.
     */
    private int indent;
    
    @Override
    protected final void run() {
        final Document requireMainDocument = this.getOwner().getStartNode().requireMainDocument();
        final DocumentBuilder documentBuilder = new DocumentBuilder(requireMainDocument);
        documentBuilder.setBreakType(this.indent);
        this.appendRun(documentBuilder, this.getOwner().getParagraph(), this.getOwner().getStartNode());
        FieldResultWriter.write(this.getOwner(), documentBuilder, this.target);
    }
    
    BoundaryRun(final FieldBase field, final StyleDescriptor2 style) {
        this(field, style, true);
    }
    
    BoundaryRun(final FieldBase field, final StyleDescriptor2 style, final int indent) {
        this(field, style, true);
        this.indent = indent;
    }
    
    private BoundaryRun(final FieldBase field, final StyleDescriptor2 target, final boolean b) {
        super(field, b);
        this.target = target;
    }
    
    BoundaryRun(final FieldBase field, final String s) {
        this(field, s, true);
    }
    
    /**
     * ElementSequence parses the text, and the result is wrapped in a StyleDescriptor2 built with
     * false.
     */
    BoundaryRun(final FieldBase field, final String s, final boolean b) {
        this(field, new StyleDescriptor2(ElementSequence.parse(s), false), b);
    }
    
    /**
     * With an owner, a run matches when the owner's field state flags it among its styled runs;
     * without an owner, a run matches when it has any style.
     */
    private boolean matchesKind(final TextRunBase2 textRun) {
        if (this.getOwner().hasOwner()) {
            return this.getOwner().getFieldState().getStyledRuns().isFlagged(textRun);
        }
        return textRun.hasAnyStyle();
    }
    
    private void appendRun(final DocumentBuilder documentBuilder, final Node2 node2, final GroupNode2 node3) {
        documentBuilder.moveCursorToNode(node2);
        final boolean matchesKind = this.matchesKind(node3);
        Node2 node4 = node3;
        // Walk back to the nearest matching run and take over its formatting.
        while (true) {
            node4 = node4.getPreviousSibling();
            final TextRunBase2 textRunBase2 = Casts.tryCast(node4, TextRunBase2.class);
            // Stops at the first earlier sibling that is an empty-content text run of the same
            // kind as the start node, or when no sibling is left. Only in the first case is that
            // run's formatting applied to the cursor.
            if ((textRunBase2 != null && NodeUtils2.isEmptyContent(textRunBase2) && this.matchesKind(textRunBase2) == matchesKind) || node4 == null) {
                if (textRunBase2 != null) {
                    documentBuilder.setCursorFormat(textRunBase2.getRunProps(), true);
                }
                return;
            }
        }
    }
}
