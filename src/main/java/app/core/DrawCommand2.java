package app.core;

import java.util.ArrayList;

/**
 * A group node of a drawing tree: its children in drawing order. Adding a child sets the
 * child's parent to this group.
 */
public abstract class DrawCommand2 extends Document {

    private ArrayList<Document> children = new ArrayList<>();

    /** The group's name (for example a record or layer name), or null when it has none. */
    private String name;

    /** Data that goes with the node type, such as the name of a reusable form (type 268435456). */
    private Object data;

    protected DrawCommand2() {
    }

    /** The group's name, or null when none was set. A copy made by {@link #copyState()} keeps it. */
    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final Object getData() {
        return data;
    }

    public final void setData(Object data) {
        this.data = data;
    }

    /**
     * The content handler set on this node (a page root's floating-object collector): whoever
     * walks the finished tree runs it over the node before the other visitors (collect, then
     * apply). Null when none is set.
     */
    private ContentVisitor handler;

    public final void setHandler(ContentVisitor handler) {
        this.handler = handler;
    }

    public final ContentVisitor getHandler() {
        return handler;
    }

    /** Visits the children in order, skipping those the visitor filters out. */
    @Override
    public void accept(ContentVisitor visitor) {
        for (int i = 0; i < children.size(); i++) {
            Document child = children.get(i);
            if (visitor.shouldVisit(child)) {
                child.accept(visitor);
            }
        }
    }

    /** A copy of this group's own state, without children. */
    @Override
    public Document copyState() {
        DrawCommand2 copy = (DrawCommand2) super.copyState();
        copy.children = new ArrayList<>();
        return copy;
    }

    // ---- children

    /** Appends a child. */
    public final void add(Document child) {
        child.setParent(this);
        children.add(child);
    }

    /** Same as {@link #add(Document)}. */
    public final void addChild(Document child) {
        add(child);
    }

    /** Same as {@link #add(Document)}. */
    public final void append(Document child) {
        add(child);
    }

    /** Same as {@link #add(Document)}. */
    public final void addElement(Document child) {
        add(child);
    }

    /** Inserts a child at index. */
    public final void insert(int index, Document child) {
        child.setParent(this);
        children.add(index, child);
    }

    /** Same as {@link #insert(int, Document)}. */
    public final void insertAt(int index, Document child) {
        insert(index, child);
    }

    /** Same as {@link #insert(int, Document)}. */
    public final void insertChild(int index, Document child) {
        insert(index, child);
    }

    /** Inserts items, in their order, starting at index. */
    public final void insertAll(int index, java.util.List<? extends Document> items) {
        for (Document child : items) {
            insert(index++, child);
        }
    }

    /** Appends items, in their order, after the present children. */
    public final void addItems(Iterable<? extends Document> items) {
        for (Document child : items) {
            add(child);
        }
    }

    /** Replaces the children with items, in their order. */
    public final void setChildren(java.util.List<? extends Document> items) {
        clear();
        for (Document child : items) {
            add(child);
        }
    }

    /** Removes the child at index; it no longer has a parent. */
    public final void removeAt(int index) {
        Document removed = children.remove(index);
        removed.setParent(null);
    }

    /** Removes every child. */
    public final void clear() {
        for (Document child : children) {
            child.setParent(null);
        }
        children.clear();
    }

    /** Appends the nodes in order. */
    public final void addAll(java.util.Collection<? extends Document> nodes) {
        for (Document node : nodes) {
            add(node);
        }
    }

    /** Same as {@link #size()}: the number of children. */
    public final int getCount() {
        return children.size();
    }

    /** Makes node the one node the command draws (replacing what it held). */
    public final void setDocument(Document node) {
        clear();
        add(node);
    }

    /** Same as {@link #setDocument(Document)}: the command draws the one element. */
    public final void setElement(Document element) {
        setDocument(element);
    }

    public final int size() {
        return children.size();
    }

    /** Same as {@link #size()}. */
    public final int childCount() {
        return children.size();
    }

    /** Same as {@link #size()}. */
    public final int getChildCount() {
        return children.size();
    }

    public final Document get(int index) {
        return children.get(index);
    }

    /** Same as {@link #get(int)}. */
    public final Document getChild(int index) {
        return children.get(index);
    }

    /** The index of child among the children, or -1. */
    public final int indexOf(Document child) {
        return children.indexOf(child);
    }

    /** The group that holds this group, or null. */
    public final DrawCommand2 parent() {
        return getDrawCommand();
    }

    /** Removes this group from the group that holds it; a group without one stays as it is. */
    public final void detach() {
        DrawCommand2 holder = parent();
        if (holder != null) {
            int index = holder.indexOf(this);
            if (index >= 0) {
                holder.removeAt(index);
            }
        }
    }
}
