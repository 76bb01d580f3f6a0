/*
 * Holds numbered properties in an IndexedCollection whose first item is a PropertyMapCopier
 * wrapping the shared DEFAULT map, which supplies index 0 as NaN, 1 as -1 and 2 as null. Each new
 * map then stores its own ValueState2 values at 3 and 4, and the typed getters read indices 0, 1,
 * 3 and 4 through get. copy clones the map and gives the clone its own ValueState2 copies, and the
 * copier's getParent uses copy so that chained collections get an owner of their own.
 */
package app.layout2;

final class PropertyMap5 implements Cloneable {
    private static PropertyMap5 DEFAULT;

    static {
        // While DEFAULT is being constructed the field is still null, so DEFAULT's own copier has
        // no owner and its getResult returns null.
        DEFAULT = new PropertyMap5();
        DEFAULT.put(0, Double.NaN);
        DEFAULT.put(1, -1);
        DEFAULT.put(2, null);
    }

    private IndexedCollection entries;

    PropertyMap5() {
        entries = new AttributeMap3();
        registerListener(DEFAULT);
        put(3, ValueState2.of(0.0));
        put(4, ValueState2.of(0.0));
    }

    private Object cloneSelf() {
        try {
            return this.clone();
        } catch(CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private void registerListener(PropertyMap5 other) {
        this.entries.addItem(new PropertyMapCopier(other));
    }

    final int size() {
        return this.entries.getCount();
    }

    final void put(int index, Object value) {
        this.entries.setAt(index, value);
    }

    final Object getRaw(int index) {
        return this.entries.getAt(index);
    }

    final Object get(int index) {
        return this.entries.removeAt(index);
    }

    final ValueState2 getPosition() {
        return (ValueState2) this.get(4);
    }

    final ValueState2 getOffset() {
        return (ValueState2) this.get(3);
    }

    final double getOpacity() {
        return (double) this.get(0);
    }

    final int getFlags() {
        return (int) this.get(1);
    }

    /**
     * clone is shallow, so the clone's entries field would otherwise be the same collection object
     * as this map's. It is therefore replaced by entries.reverse(), and indices 3 and 4 are
     * replaced by ValueState2.copy() results instead of the instances this map holds.
     */
    final PropertyMap5 copy() {
        PropertyMap5 result = (PropertyMap5) this.cloneSelf();
        result.entries = this.entries.reverse();
        result.put(3, ((ValueState2) this.get(3)).copy());
        result.put(4, ((ValueState2) this.get(4)).copy());
        return result;
    }

    private static final class PropertyMapCopier implements Chainable, Cloneable {
        private PropertyMap5 owner;

        PropertyMapCopier(PropertyMap5 owner) {
            this.owner = owner;
        }

        private Object cloneInstance() {
            try {
                return this.clone();
            } catch(CloneNotSupportedException ex) {
                throw new IllegalStateException(ex);
            }
        }

        /**
         * Returns a clone of this copier whose owner, when present, is a copy of the original
         * owner made by PropertyMap5.copy.
         */
        @Override
        public final Chainable getParent() {
            PropertyMapCopier result = (PropertyMapCopier) this.cloneInstance();
            if (this.owner != null) {
                result.owner = this.owner.copy();
            }
            return result;
        }

        @Override
        public final IndexedCollection getResult() {
            if (this.owner != null) {
                return this.owner.entries;
            } else {
                return null;
            }
        }
    }
}
