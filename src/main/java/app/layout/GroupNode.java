package app.layout;

import java.util.ArrayList;

/**
 * An array in the JSON-like value tree GridLayoutBuilder writes out (kind 6; NamedValueList is the
 * object, kind 5): its elements in order, each an IndexedValue2.
 */
class GroupNode extends IndexedValue2 {

    /** The elements, in array order. */
    final ArrayList children = new ArrayList();

    @Override
    int getIndex() {
        return 6;
    }

    /** The element list itself. */
    @Override
    Object getValue() {
        return this.children;
    }

    /** Appends value (a null is stored as the null value, as NamedValueList.put does). */
    void add(IndexedValue2 value) {
        this.children.add(value != null ? value : EmptyValue2.EMPTY);
    }
}
