package app.layout;

import java.util.ArrayList;

/**
 * The document properties of a workbook (summary or document summary information): NodeValue
 * entries in file order, found by index or by name (the label, compared ignoring case).
 */
class NodeValueList {

    private final ArrayList<NodeValue> items = new ArrayList<NodeValue>();

    NodeValueList() {
    }

    int getCount() {
        return this.items.size();
    }

    NodeValue get(int index) {
        return this.items.get(index);
    }

    /** The property named name, or null. */
    NodeValue get(String name) {
        int index = indexOf(name);
        return index < 0 ? null : this.items.get(index);
    }

    int indexOf(String name) {
        for (int i = 0; i < this.items.size(); i++) {
            String label = this.items.get(i).getLabel();
            if (label != null && label.equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    boolean contains(String name) {
        return indexOf(name) >= 0;
    }

    /**
     * Adds a property with the given id, flags, name and value; a property of the same name is
     * replaced.
     */
    NodeValue add(int id, int flags, String name, Object value, boolean visible) {
        NodeValue property = new NodeValue(this, id, flags, name, value, visible);
        int index = indexOf(name);
        if (index >= 0) {
            this.items.set(index, property);
        } else {
            this.items.add(property);
        }
        return property;
    }

    /** Removes the property named name; false when there is none. */
    boolean remove(String name) {
        int index = indexOf(name);
        if (index < 0) {
            return false;
        }
        this.items.remove(index);
        return true;
    }

    void clear() {
        this.items.clear();
    }
}
