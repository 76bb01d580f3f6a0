package app.layout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base of the model's item lists: the items sit in one ArrayList in insertion order. Subclasses
 * add their typed add and lookup methods; get(int) returns the item at an index, typed by the
 * subclass.
 */
public abstract class AbstractItemList implements Iterable {

    protected ArrayList items = new ArrayList();

    /**
     * Returns the item at the given index.
     */
    public abstract Object get(int index);

    /**
     * Returns how many items the list holds.
     */
    public int getCount() {
        return this.items.size();
    }

    /**
     * Removes the item at the given index; the later items move down by one.
     */
    public void removeAt(int index) {
        this.items.remove(index);
    }

    /**
     * Walks the items in list order.
     */
    @Override
    public Iterator iterator() {
        return this.items.iterator();
    }
}
