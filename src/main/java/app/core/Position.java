package app.core;

import java.util.ArrayList;

/**
 * A node of a content tree: holds its child nodes in order and hands a {@link TreeVisitor}
 * through them. Subclasses bracket the traversal of their children with the visitor's hooks.
 */
public class Position {
    private final ArrayList<Position> children = new ArrayList<>();

    /** Appends child after the existing children. */
    public final void add(Position child) {
        children.add(child);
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

    /** Passes the visitor to each child in order. */
    public void accept(TreeVisitor visitor) {
        for (Position child : children) {
            child.accept(visitor);
        }
    }
}
