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

}
