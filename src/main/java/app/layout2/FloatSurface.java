package app.layout2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * The floating boxes (anchored shapes and frames) registered on one layout container, in the
 * order they were registered. Each model node that floats has at most one box here, found again
 * by findBySource.
 */
final class FloatSurface implements Iterable<LayoutBox2> {
    private final ArrayList<LayoutBox2> items = new ArrayList<LayoutBox2>();
    /** The box the surface currently wraps text around, or null. */
    private LayoutBox2 entry;

    /**
     * The boxes of the given surface, or null when there is no surface.
     */
    static Iterable<LayoutBox2> itemsOf(FloatSurface surface) {
        return surface == null ? null : Collections.unmodifiableList(surface.items);
    }

    final void register(LayoutBox2 box) {
        this.items.add(box);
    }

    /** Registers box unless the surface already holds a box for its model node. */
    final void registerOnce(LayoutBox2 box) {
        if (findBySource(box.getSource()) == null) {
            this.items.add(box);
        }
    }

    final boolean remove(LayoutBox2 box) {
        return this.items.remove(box);
    }

    /**
     * Returns the box laid out for the given model node, or null.
     */
    final LayoutBox2 findBySource(Object source) {
        for (LayoutBox2 box : this.items) {
            if (box.getSource() == source) {
                return box;
            }
        }
        return null;
    }

    /**
     * The index of the first box whose owner box is item or lies inside it; -1 when there is none.
     */
    final int indexOf(ColumnItem item) {
        for (int i = 0; i < this.items.size(); i++) {
            ChartItem owner = this.items.get(i).getOwnerBox();
            if ((Object) owner == item || (owner != null && item.isAncestorOf(owner))) {
                return i;
            }
        }
        return -1;
    }

    /** The first box owned by item or by a node inside it, or null. */
    final LayoutBox2 findFor(ColumnItem item) {
        int index = indexOf(item);
        return index < 0 ? null : this.items.get(index);
    }

    final int getCount() {
        return this.items.size();
    }

    /** The box at the given registration index. */
    final LayoutBox2 getAt(int index) {
        return this.items.get(index);
    }

    /** The box registered last, or null when there is none. */
    final LayoutBox2 getLast() {
        return this.items.isEmpty() ? null : this.items.get(this.items.size() - 1);
    }

    /** The index of the box registered last, -1 when there is none. */
    final int getLastIndex() {
        return this.items.size() - 1;
    }

    /** Drops every box and the current entry. */
    final void clear() {
        this.items.clear();
        this.entry = null;
    }

    /** Sets the box the surface currently wraps text around (null for none). */
    final void setEntry(LayoutBox2 entry) {
        this.entry = entry;
    }

    final LayoutBox2 getEntry() {
        return this.entry;
    }

    @Override
    public final Iterator<LayoutBox2> iterator() {
        return this.items.iterator();
    }
}
