package app.core;

import java.util.ArrayList;

/**
 * A node of a content tree: holds its child nodes in order and hands a {@link TreeVisitor}
 * through them. Subclasses bracket the traversal of their children with the visitor's hooks.
 */
public class Position {
    private final ArrayList<Position> children = new ArrayList<>();
    /** The node this one was last added to, or null while it is in no tree. */
    private Position owner;

    /** Appends child after the existing children; the child's owner becomes this node. */
    public final void add(Position child) {
        children.add(child);
        child.owner = this;
    }

    /** The node this one was added to, or null while it is in no tree. */
    public final Position getOwner() {
        return owner;
    }

    /** The child at the index, in the order they were added. */
    public final Position getChild(int index) {
        return children.get(index);
    }

    /** Same as {@link #add(Position)}. */
    public final void addChild(Position child) {
        add(child);
    }

    /** Same as {@link #add(Position)}. */
    public final void attach(Position child) {
        add(child);
    }

    /** Same as {@link #add(Position)}. */
    public final void attachChild(Position child) {
        add(child);
    }

    /** Same as {@link #add(Position)}. */
    public final void register(Position child) {
        add(child);
    }

    /** Same as {@link #add(Position)}. */
    public final void bindTo(Position child) {
        add(child);
    }

    /** Same as {@link #add(Position)}. */
    public final void setChild(Position child) {
        add(child);
    }

    /** Same as {@link #add(Position)}. */
    public final void insert(Position child) {
        add(child);
    }

    public final ArrayList<Position> getChildren() {
        return children;
    }

    public final int childCount() {
        return children.size();
    }

    /** Same as {@link #childCount()}. */
    public final int getChildCount() {
        return children.size();
    }

    /** Passes the visitor to each child in order. */
    public void accept(TreeVisitor visitor) {
        for (Position child : children) {
            child.accept(visitor);
        }
    }
}
