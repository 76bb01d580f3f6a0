package app.core;

/**
 * A node of a drawing tree: a group ({@link DrawCommand2}) or a leaf such as a path
 * ({@link PathElement}). A node belongs to at most one group, its parent.
 */
public abstract class Document implements Cloneable {

    private DrawCommand2 parent;

    protected Document() {
    }

    /** Calls the visitor's method for this node's type (and, for a group, visits the children). */
    public abstract void accept(ContentVisitor visitor);

    /** The group that holds this node, or null. */
    public final DrawCommand2 getDrawCommand() {
        return parent;
    }

    final void setParent(DrawCommand2 parent) {
        this.parent = parent;
    }

    /** A shallow copy made with Object.clone; subclasses that are not Cloneable override it. */
    protected Object cloneObject() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A copy of this node's own state, not yet in any group; the fields it shares with this node
     * are copied further by the subclasses that need it.
     */
    public Document copyState() {
        Document copy = (Document) cloneObject();
        copy.parent = null;
        return copy;
    }

    /** Same as {@link #copyState()}. */
    public final Document cloneNode() {
        return copyState();
    }
}
