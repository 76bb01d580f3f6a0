package app.layout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One node of the header tree GridLayoutBuilder lays out from a JSON value: kind 0 is the root,
 * 1 a node whose values sit in its own column (inline), 2 a node with children of its own; key is
 * the header text, source the value the node was made from, depth its level (the root is 0).
 * Children are kept in insertion order and found by key.
 */
class PlacementNode {

    /** The value the node was made from; its index is set to the node's column when placed. */
    IndexedValue2 source;

    /** Level in the tree; the root is 0. */
    int depth;

    private int kind;
    private String key;
    private final ArrayList<IndexedValue2> values = new ArrayList<IndexedValue2>();
    private final ArrayList<PlacementNode> children = new ArrayList<PlacementNode>();
    private final HashMap<String, PlacementNode> childrenByKey = new HashMap<String, PlacementNode>();

    PlacementNode(int kind) {
        this.kind = kind;
    }

    int getKind() {
        return this.kind;
    }

    void setKind(int kind) {
        this.kind = kind;
    }

    String getKey() {
        return this.key;
    }

    void setKey(String key) {
        this.key = key;
    }

    /** The header text written to the node's cell. */
    String getContent() {
        return this.key;
    }

    ArrayList<IndexedValue2> getValues() {
        return this.values;
    }

    void addValue(IndexedValue2 value) {
        this.values.add(value);
    }

    ArrayList<PlacementNode> getChildren() {
        return this.children;
    }

    /** Whether a child with the given key exists. */
    boolean hasKey(String key) {
        return this.childrenByKey.containsKey(key);
    }

    /** The child with the given key, or null. */
    PlacementNode getChild(String key) {
        return this.childrenByKey.get(key);
    }

    /** Removes the child with the given key, if any. */
    void removeKey(String key) {
        PlacementNode child = this.childrenByKey.remove(key);
        if (child != null) {
            this.children.remove(child);
        }
    }

    /** Appends child and makes it the child found by its key. */
    void addChild(PlacementNode child) {
        this.children.add(child);
        this.childrenByKey.put(child.key, child);
    }
}
