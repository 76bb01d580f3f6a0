/*
 * Holds AbstractEncoding items in insertion order and iterates them with nested caches flattened.
 * An item whose kind() is 6 is treated as a CacheNode, and the iterator yields the items of its
 * cache instead of the item itself, at any depth. For items [A, C, E], where C has kind 6 and the
 * cache [B, D], iteration yields A, B, D, E. A kind-6 item with an empty cache yields nothing.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

final class ItemList14 implements Iterable<AbstractEncoding> {

    private ArrayList<AbstractEncoding> items;

    ItemList14() {
        this.items = new ArrayList<>();
    }

    final AbstractEncoding get(int i) {
        if (i >= 0) {
            this.items.size();
        }
        return this.items.get(i);
    }

    final void add(AbstractEncoding value) {
        Lists.addAndGetIndex(this.items, value);
    }

    final int getCount() {
        return this.items.size();
    }

    @Override // java.lang.Iterable
    public final Iterator<AbstractEncoding> iterator() {
        return new ItemIterator(this);
    }

    /**
     * hasNext moves the position and next only reads it, so each next must follow exactly one
     * hasNext that returned true. Calling next before any hasNext reads index -1, and
     * ArrayList.get throws IndexOutOfBoundsException.
     */
    private static final class ItemIterator implements Iterator {

        private ItemIterator inner;
        private int index;
        private ItemList14 list;

        ItemIterator(ItemList14 list) {
            this.index = -1;
            this.list = list;
        }

        /**
         * Follows the chain of inner iterators to the deepest one and returns its item, so caches
         * nested at any depth resolve to a leaf item.
         */
        private AbstractEncoding current() {
            ItemIterator node;
            for (node = this; node.hasInner(); node = node.inner) {
            }
            return node.list.get(node.index);
        }

        private boolean hasInner() {
            return this.inner != null;
        }

        @Override // java.util.Iterator
        public final boolean hasNext() {
            if (hasInner()) {
                if (this.inner.hasNext()) {
                    return true;
                }
                this.inner = null;
            }
            while (true) {
                int i = index + 1;
                this.index = i;
                if (i != this.list.getCount()) {
                    if (current().kind() != 6) {
                        this.inner = null;
                        return true;
                    }
                    // The cast requires the cache's iterator to be an ItemIterator.
                    this.inner = (ItemIterator) ((CacheNode) current()).getCache().iterator();
                    if (this.inner.hasNext()) {
                        return true;
                    }
                    this.inner = null;
                } else {
                    return false;
                }
            }
        }

        @Override // java.util.Iterator
        public final Object next() {
            return current();
        }

        @Override // java.util.Iterator
        public final void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
