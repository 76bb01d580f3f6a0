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

    /**
     * The boxes of the given surface, or null when there is no surface.
     */
    static Iterable<LayoutBox2> itemsOf(FloatSurface surface) {
        return surface == null ? null : Collections.unmodifiableList(surface.items);
    }

    final void register(LayoutBox2 box) {
        this.items.add(box);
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

    final int getCount() {
        return this.items.size();
    }

    @Override
    public final Iterator<LayoutBox2> iterator() {
        return this.items.iterator();
    }
}
