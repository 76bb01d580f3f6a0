/*
 * Keeps chart option slots 0 to 8 in an IndexedCollection and exposes them through typed getters
 * and setters that cast to Integer, Boolean or IndexValue. Each new instance layers a Snapshot of
 * the shared static defaults into its store, and copyFrom layers another instance the same way.
 * Snapshot.getParent deep-copies its owner through copy2, and getResult hands back the owner's
 * store. The typed getters read through getSlot, while getRawSlot uses getAt directly.
 */
package app.layout2;

final class ChartSettings extends CopyableProperty implements Cloneable {
    private static ChartSettings defaults;

    static {
        defaults = new ChartSettings();
        Boolean falseValue = false;
        Integer zero = 0;
        defaults.setSlot(0, falseValue);
        IndexValue negOne = new IndexValue(-1);
        Integer one = 1;
        defaults.setSlot(1, negOne);
        defaults.setSlot(2, new IndexValue(-1));
        defaults.setSlot(3, falseValue);
        defaults.setSlot(4, zero);
        defaults.setSlot(5, 3);
        defaults.setSlot(6, one);
        defaults.setSlot(7, zero);
        defaults.setSlot(8, one);
    }

    private IndexedCollection store;

    ChartSettings() {
        store = new AttributeMap3();
        store.addItem(new Snapshot(defaults));
    }

    private Object getSlot(int i) {
        return store.removeAt(i);
    }

    @Override
    protected final Object cloneCopy() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    final void applyValue(NodeVisitor7 visitor) {
        visitor.visit(this);
    }

    @Override
    final CopyableProperty copy() {
        return copy2();
    }

    @Override
    final int getCount() {
        // A fixed 6, independent of slot 6, which setCount writes and getCount4 reads.
        return 6;
    }

    final int getMaxSlices() {
        return (Integer) getSlot(4);
    }

    final void setMaxSlices(int i) {
        setSlot(4, i);
    }

    final void setGap(int i) {
        setSlot(8, i);
    }

    final void setPadding(int i) {
        setSlot(7, i);
    }

    final void setCount(int i) {
        setSlot(6, i);
    }

    final void setLimit(int i) {
        setSlot(5, i);
    }

    /**
     * The typed getters cast whatever getSlot returns, so a value of another type in a slot makes
     * them throw ClassCastException.
     */
    final void setSlot(int i, Object value) {
        store.setAt(i, value);
    }

    final Object getRawSlot(int i) {
        return store.getAt(i);
    }

    final void setFlag(boolean value) {
        setSlot(3, value);
    }

    final void setEnabled(boolean value) {
        setSlot(0, value);
    }

    final void copyFrom(ChartSettings other) {
        store.addItem(new Snapshot(other));
    }

    final int getGap() {
        return (Integer) getSlot(8);
    }

    final int getPadding() {
        return (Integer) getSlot(7);
    }

    final int getCount4() {
        return (Integer) getSlot(6);
    }

    final int getLimit() {
        return (Integer) getSlot(5);
    }

    final boolean isFlag() {
        return (Boolean) getSlot(3);
    }

    final IndexValue getOrigin() {
        return (IndexValue) getSlot(2);
    }

    final IndexValue getAnchor() {
        return (IndexValue) getSlot(1);
    }

    final boolean isEnabled() {
        return (Boolean) getSlot(0);
    }

    /**
     * Object.clone copies fields one by one, so the clone would share this store; it gets
     * store.reverse() instead, plus the items of store.copy() when that is non-null.
     */
    final ChartSettings copy2() {
        ChartSettings copy = (ChartSettings) cloneCopy();
        copy.store = store.reverse();
        if (store.copy() != null) {
            copy.store.addAll(store.copy());
        }
        return copy;
    }

    private static final class Snapshot implements Chainable, Cloneable {
        private ChartSettings owner;

        public Snapshot(ChartSettings owner) {
            this.owner = owner;
        }

        private Object copyObject() {
            try {
                return clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public final Chainable getParent() {
            Snapshot copy = (Snapshot) copyObject();
            ChartSettings o = owner;
            if (o != null) {
                copy.owner = o.copy2();
            }
            return copy;
        }

        @Override
        public final IndexedCollection getResult() {
            ChartSettings o = owner;
            if (o != null) {
                return o.store;
            }
            return null;
        }
    }
}
