package app.core;

/**
 * A node of a drawing tree: a group ({@link DrawCommand2}) or a leaf such as a path
 * ({@link PathElement}). A node belongs to at most one group, its parent.
 */
public abstract class Document implements Cloneable {

    private DrawCommand2 parent;

    /** Type flags of the node: 32768 marks a node visitors may filter out, 268435456 a group drawn as a reusable form named by its data. */
    private int type;

    /** How the node is tagged in a tagged PDF; 0 leaves it without marked content. */
    private int tagMode = 1;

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

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getTagMode() {
        return tagMode;
    }

    public final void setTagMode(int tagMode) {
        this.tagMode = tagMode;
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
