/*
 * A document node that holds one integer value and a priority starting at 2. The deprecated
 * Dimensional and Prioritized members are mapped onto these two fields. buildHandle passes the
 * value to TagMatcher to get a span in the owning document.
 */
package app.layout2;

public final class DocumentStyle extends Node2 implements Dimensional, Prioritized {
    private int value;
    private int uiPriority = 2;

    DocumentStyle(DocumentNode2 document) {
        super(document);
    }

    DocumentStyle(DocumentNode2 document, int value) {
        super(document);
        this.value = value;
    }

    @Override
    public final boolean accept(NodeVisitor9 visitor) {
        return isContinueAction(visitor.visitDocumentStyle(this));
    }

    @Deprecated
    @Override
    public final int getOffset() {
        // The offset is always reported as -1, even though setOffset writes the value field.
        return -1;
    }

    public final int getValue() {
        return value;
    }

    @Override
    public final int getNodeType() {
        return 12;
    }

    @Deprecated
    @Override
    public final int getSize() {
        return getValue();
    }

    @Deprecated
    @Override
    public final void setSize(int size) {
    }

    @Deprecated
    @Override
    public final void setLegacyPriority(int priority) {
        uiPriority = priority;
    }

    @Deprecated
    @Override
    public final int getLegacyPriority() {
        return uiPriority;
    }

    @Deprecated
    @Override
    public final void setOffset(int pos) {
        value = pos;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    final void setPriority(int value) {
        uiPriority = value;
    }

    public final TextSpan2 buildHandle() {
        return TagMatcher.attachAndGet(getDocument(), getValue());
    }
}
