/*
 * Exposes index, offset, size and location as Integer values kept in an IndexedStore2 under fixed
 * keys. Each getter reads through store.resolve and unboxes, so a null result throws on unboxing
 * and a value of another type fails the cast.
 */
package app.layout2;

public final class StrokePaint implements Locatable {
    private IndexedStore2 store;

    StrokePaint(IndexedStore2 store) {
        this.store = store;
    }

    private void putValue(int index, Object val) {
        store.put(index, val);
    }

    private Object fetchValue(int index) {
        return store.resolve(index);
    }

    // Values live in the backing store under fixed property keys.
    @Override
    public final int getIndex() {
        return ((Integer) fetchValue(2630)).intValue();
    }

    @Override
    public final void setIndex(int value) {
        putValue(2630, Integer.valueOf(value));
    }

    @Override
    public final void setOffset(int value) {
        putValue(2610, Integer.valueOf(value));
    }

    @Override
    public final int getOffset() {
        return ((Integer) fetchValue(2610)).intValue();
    }

    @Override
    public final void setSize(int value) {
        putValue(2620, Integer.valueOf(value));
    }

    @Override
    @Deprecated
    public final void setDepth(int value) {
        writeLocation(value);
    }

    @Override
    public final int getDepth() {
        return ((Integer) fetchValue(2620)).intValue();
    }

    /**
     * getLocation and readLocation read the same key that writeLocation stores.
     */
    @Override
    @Deprecated
    public final int getLocation() {
        return readLocation();
    }

    public final int readLocation() {
        return ((Integer) fetchValue(2600)).intValue();
    }

    public final void writeLocation(int value) {
        putValue(2600, Integer.valueOf(value));
    }
}
