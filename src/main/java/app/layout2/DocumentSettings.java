/*
 * Exposes typed document settings as numbered entries in an ObjectStack. The flags at 4040 and
 * 4360 are stored as Boolean values, and one IntPair5 holder at 4120 carries both the zoom value
 * and the zoom mode. Boolean setters write straight to the store. The zoom setters first make sure
 * the 4120 holder exists, so that value and mode share one object.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.SortedArrayMap;

/**
 * Settings accessor backed by an object store.
 */
public class DocumentSettings implements ObjectSlotStore {
    private ObjectStack store;
    private BorderSet2 cachedSettings;

    DocumentSettings(ObjectStack objectStack) {
        store = objectStack;
    }

    private Object getStored(int index) {
        return store.removeItem(index);
    }

    /**
     * Returns the entry 4120, creating it from the default when absent.
     */
    private Object getOrCreateHolder() {
        // An existing holder is reused so that setting the mode keeps the value, and setting the
        // value keeps the mode.
        Object holder = store.peekItem(4120);

        if (holder != null) {
            return holder;
        }

        // When absent, the holder comes from the next() of whatever ParseContext resolves for
        // 4120, and it is stored before being returned.
        holder = ((Navigable)ParseContext.resolve(4120)).next();
        store.setItem3(4120, holder);

        return holder;
    }

    @Override
    @Deprecated
    public Object get(int index) {
        return store.getItem3(index);
    }

    /**
     * Resets the underlying store.
     */
    public void reset() {
        store.reset();
    }

    public boolean isCompatFlag() {
        return (Boolean)getStored(4360);
    }

    @Override
    @Deprecated
    public void put(int index, Object obj) {
        store.setItem3(index, obj);
    }

    @Override
    @Deprecated
    public Object remove(int index) {
        return store.peekItem(index);
    }

    @Override
    @Deprecated
    public SortedArrayMap<Integer, Integer> getCounts() {
        // The table border keys by side, as for a table style.
        return TableStyleNode.borderKeys;
    }

    /**
     * Created once on first call and cached. It receives this accessor, so the border set works
     * through the same store.
     */
    public BorderSet2 getSettings() {
        if (cachedSettings == null) {
            cachedSettings = new BorderSet2(this);
        }

        return cachedSettings;
    }

    public boolean isEnabled() {
        return (Boolean)getStored(4040);
    }

    /**
     * Gets the stored value of entry 4120 divided by 20.
     */
    public double getZoomFactor() {
        // The stored int is divided by 20, so a stored 2400 reads back as 120.0.
        return ((IntPair5)store.removeItem(4120)).getValue() / 20.0;
    }

    public int getZoomLevel() {
        return ((IntPair5)store.removeItem(4120)).getMode();
    }

    public void setCompatFlag(boolean value) {
        store.setItem3(4360, value);
    }

    public void setEnabled(boolean value) {
        store.setItem3(4040, value);
    }

    /**
     * The value goes through CoordinateCodec.toTwips before being stored, the counterpart of the
     * division by 20 in getZoomFactor.
     */
    public void setZoomFactor(double value) {
        ((IntPair5)getOrCreateHolder()).setValue(CoordinateCodec.toTwips(value));
    }

    public void setZoomLevel(int value) {
        ((IntPair5)getOrCreateHolder()).setMode(value);
    }
}
