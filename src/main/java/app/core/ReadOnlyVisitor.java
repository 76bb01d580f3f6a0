/*
 * Reports a document as read-only unless the walk meets at least one of the element kinds
 * overridden here. The flag starts true, and each overridden visit clears it.
 */
package app.core;

public final class ReadOnlyVisitor extends ContentVisitor {
    private boolean readOnly;

    private ReadOnlyVisitor() {
        readOnly = true;
    }

    /**
     * A new visitor per call keeps the flag from carrying between documents; a document with none
     * of these elements yields true.
     */
    public static boolean isReadOnly(Document document) {
        ReadOnlyVisitor visitor = new ReadOnlyVisitor();
        document.accept(visitor);
        return visitor.readOnly;
    }

    public final void visitStyledTextRun(StyledTextRun run) {
        readOnly = false;
    }

    public final void visitAnnotationSpec(BaseFont annotation) {
        readOnly = false;
    }

    public final void visitFontNameKey(FontNameKey key) {
        readOnly = false;
    }

    public final void visitInlineContent(RenderItem object) {
        readOnly = false;
    }

    public final void visitStyledText(StyledText text) {
        readOnly = false;
    }

    public final void visitPathElement(PathElement element) {
        readOnly = false;
    }

    public final void visitTaggedValue(TaggedValue value) {
        readOnly = false;
    }

    public final void visitStreamObject(PdfStreamObject stream) {
        readOnly = false;
    }

    public final void visitTextShape(TextShape shape) {
        readOnly = false;
    }

}
