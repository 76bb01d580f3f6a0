package app.core;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An ordered list of the parts of a 3-D shape: a {@link PathInfo} holds {@link DrawCommand}s, a
 * DrawCommand holds {@link ToggleList}s (faces or outlines), a ToggleList holds {@link Point3}s.
 * accept hands a {@link ShapeVisitor} through the parts in order.
 */
public class PointSequence<T> {
    private final ArrayList<T> items = new ArrayList<T>();

    public PointSequence() {
    }

    public final ArrayList<T> getItems() {
        return items;
    }

    public final int size() {
        return items.size();
    }

    /** Same as {@link #size()}. */
    public final int getCount() {
        return items.size();
    }

    public final T get(int index) {
        return items.get(index);
    }

    public final void add(T item) {
        items.add(item);
    }

    /** Makes room for count parts; the parts themselves are added with add. */
    public final void setCount(int count) {
        items.ensureCapacity(count);
    }

    /** Reverses the order of the parts. */
    public final void flip() {
        Collections.reverse(items);
    }

    /** Passes the visitor to each part in order; a point is handed to addPoint. */
    public void accept(ShapeVisitor visitor) {
        for (T item : items) {
            if (item instanceof PointSequence) {
                ((PointSequence<?>) item).accept(visitor);
            } else if (item instanceof Point3) {
                visitor.addPoint((Point3) item);
            }
        }
    }

    /** Removes and returns the item at index. */
    public final T removeAt(int index) {
        return items.remove(index);
    }
}
