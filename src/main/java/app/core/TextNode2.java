package app.core;

/**
 * A table of the tagged-PDF structure tree: the visitor opens a /Table element for it, visits its
 * rows and closes it. It is built from the object the table was laid out from; a source that is
 * text (the table's alternative text) gives the element its /Alt entry.
 */
public final class TextNode2 extends Position {
    private final Object source;

    public TextNode2(Object source) {
        this.source = source;
    }

    /** The object the table was laid out from. */
    public final Object getSource() {
        return this.source;
    }

    /** The alternative text of the table: the source when it is text, else empty. */
    public final String getText() {
        return this.source instanceof CharSequence ? this.source.toString() : "";
    }

    @Override
    public void accept(TreeVisitor visitor) {
        visitor.pushTable(this);
        super.accept(visitor);
        visitor.popTable();
    }
}
