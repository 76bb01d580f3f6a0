/*
 * Groups layout keys under a name and level, keyed by each key's rank, with primary and locked
 * flags fixed at construction and an optional theme. Entries are added through addStyle, read back
 * by rank or iterated in the dictionary's enumeration order. copy makes a collection with its own
 * dictionary, filled with each key's peer.
 */
package app.layout2;

import app.core.IntKeyDictionary;
import java.util.Iterator;

final class StyleCollection2 implements Cloneable, Iterable<LayoutKey> {
    private String name;
    private int level;
    /**
     * Keyed by LayoutKey.getRank, so the collection holds at most one key per rank.
     */
    private IntKeyDictionary<LayoutKey> styles = new IntKeyDictionary<>();
    private boolean primary;
    private boolean locked;
    /**
     * The Theme the entries' scheme colours resolve against; null = the owning document's theme.
     * Held as Object so that this class does not depend on the document model.
     */
    private Object theme;

    StyleCollection2() {
        this(false, false);
    }

    StyleCollection2(boolean primary, boolean locked) {
        this.primary = primary;
        this.locked = locked;
    }

    private Object cloneInternal() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    final void setLevel(int value) {
        this.level = value;
    }

    /**
     * The index is looked up as a rank key, not as a position in insertion order.
     */
    final LayoutKey getStyleAt(int index) {
        return styles.get(index);
    }

    final void setName(String value) {
        this.name = value;
    }

    /**
     * Set when a shape is copied with restyling, so its effects keep the source document's colours.
     * copy() shares the theme with the copy.
     */
    final void setTheme(Object value) {
        this.theme = value;
    }

    /**
     * Null is ignored, and a key whose rank is already present replaces the earlier one.
     */
    final void addStyle(LayoutKey val) {
        if (val != null) {
            this.styles.set(val.getRank(), val);
        }
    }

    final int getCount() {
        return this.styles.getCount();
    }

    final boolean isPrimary() {
        return this.primary;
    }

    final int getLevel() {
        return this.level;
    }

    @Override
    public final Iterator<LayoutKey> iterator() {
        return new StyleIterator(this);
    }

    final String getName() {
        return this.name;
    }

    final boolean isLocked() {
        return this.locked;
    }

    /**
     * clone copies the fields shallowly, so name, flags and theme are shared. The dictionary is
     * then replaced, so adding to the copy never touches the original. Each entry is stored as its
     * getPeer, and peers that share a rank collapse into one entry.
     */
    final StyleCollection2 copy() {
        StyleCollection2 clone = (StyleCollection2) cloneInternal();
        clone.styles = new IntKeyDictionary<>();
        for (LayoutKey s : this.styles.getValues()) {
            clone.addStyle(s.getPeer());
        }
        return clone;
    }

    /**
     * hasNext advances the enumerator and next only reads the current value, so each next must
     * follow exactly one hasNext; calling hasNext twice in a row skips an entry.
     */
    private static final class StyleIterator implements Iterator {
        private IntKeyDictionary<LayoutKey>.Enumerator cursor;

        public StyleIterator(StyleCollection2 collection) {
            this.cursor = collection.styles.getEnumerator();
        }

        private LayoutKey currentStyle() {
            return this.cursor.getCurrentValue();
        }

        @Override
        public final boolean hasNext() {
            return this.cursor.moveNext();
        }

        @Override
        public final Object next() {
            return currentStyle();
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
