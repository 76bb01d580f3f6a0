/*
 * An ordered, growable list of ColumnWidth items that compares by each item's width and offset and
 * is a Navigable whose next() yields a deep copy. resize pads with new ColumnWidth objects or
 * trims from the end, and anyDirty reports whether any item was modified.
 */
package app.layout2;

import app.core.Lists;
import app.core.MathUtil;
import app.core.ObjectUtils;
import java.util.ArrayList;

class ItemList13 implements Navigable, Cloneable {

    private ArrayList<ColumnWidth>/*!*/ items;

    ItemList13() {
        this.items = new ArrayList<>();
    }

    private Object cloneObject() {
        try {
            return this.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
    final ColumnWidth getItem(int index) {
        return this.items.get(index);
    }

    final int size() {
        return this.items.size();
    }

    final void removeAt(int index) {
        this.items.remove(index);
    }

    /**
     * Grows by appending fresh ColumnWidth objects or shrinks by removing the tail, for example
     * size 5 with count 3 drops indices 4 then 3. A count equal to the size does nothing.
     */
    final void resize(int count) {
        if (this.items.size() < count) {
            while (this.items.size() < count)
                this.add(new ColumnWidth());
        }
        else {
            while (this.items.size() > count)
                this.removeAt(this.items.size() - 1);
        }
    }

    /**
     * Lists are equal only if they have the same length and, position by position, widths and
     * offsets that MathUtil.areEqual accepts. Order matters.
     */
    @Override
    public boolean equals(Object obj) {
        if (ObjectUtils.isSameObject(null, obj))
            return false;
        if (ObjectUtils.isSameObject(this, obj))
            return true;
        if (obj.getClass() != ItemList13.class)
            return false;
        ItemList13 other = (ItemList13)obj;
        if (this.items.size() != other.items.size())
            return false;
        for (int i = 0; i < this.items.size(); i++) {
            if (!(MathUtil.areEqual(this.getItem(i).getWidth(), other.getItem(i).getWidth())) ||
                !(MathUtil.areEqual(this.getItem(i).getOffset(), other.getItem(i).getOffset())))
                return false;
        }
        return true;
    }

    /**
     * True as soon as one item reports a modification, and false for an empty list.
     */
    final boolean anyDirty() {
        for (ColumnWidth item : this.items) {
            if (item.isModified())
                return true;
        }
        return false;
    }
    final void add(ColumnWidth item) {
        Lists.addAndGetIndex(this.items, item);
    }

    /**
     * Folds each item's width key times 397 into the running code and XORs the item's offset key
     * in. An empty list hashes to 0.
     */
    @Override
    public int hashCode() {
        int code = 0;
        for (int i = 0; i < this.items.size(); i++)
            code = (code + (this.getItem(i).getWidthKey() * 397)) ^ this.getItem(i).getOffsetKey();
        return code;
    }

    @Deprecated
    @Override
    public boolean hasNext() {
        return false;
    }

    /**
     * The clone would otherwise share the items list with this one, so a new list is filled with a
     * copy of each item, letting edits to the copy leave the original unchanged.
     */
    @Override
    public Navigable next() {
        ItemList13 copy = (ItemList13)this.cloneObject();
        copy.items = new ArrayList<>();
        for (ColumnWidth item : this.items) {
            ColumnWidth itemCopy = item.copy();
            Lists.addAndGetIndex(copy.items, itemCopy);
        }
        return copy;
    }
}
