package app.core;

public final class NamedNode extends IndexedElement {
    private String name;

    public NamedNode(String name) {
        this.name = name;
    }

    /**
     * The visitor sees this node before super.accept runs, and endNode after it.
     */
    public final void accept(TreeVisitor visitor) {
        visitor.visitNamedNode(this);
        super.accept(visitor);
        visitor.endNode();
    }

    public final String getName() {
        return this.name;
    }

    /** The format of the box this node stands for (NamedValue3.getFormat); null when none was given. */
    private String mode;

    public final String getMode() {
        return this.mode;
    }

    public final void setMode(String mode) {
        this.mode = mode;
    }

}
