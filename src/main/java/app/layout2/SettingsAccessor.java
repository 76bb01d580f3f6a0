package app.layout2;

import app.core.CoordinateCodec;
import app.core.SortedArrayMap;

/**
 * Exposes the settings of an ObjectTable by key through typed getters and setters.
 */
public class SettingsAccessor implements ItemSource, ObjectSlotStore {
    private BorderSet2 borderSet;
    private ObjectTable store;

    SettingsAccessor(ObjectTable eo) {
        this.store = eo;
    }

    private Object resolve(int i) {
        // A value present as an entry wins over an item with the same key.
        Object entry = this.store.getEntry(i);
        if (entry != null) {
            return entry;
        }
        return this.store.getItem(i);
    }

    public BorderSet2 getBorderSet() {
        if (this.borderSet == null) {
            this.borderSet = new BorderSet2(this);
        }
        return this.borderSet;
    }

    /**
     * The cell shading (w:shd, key 3170). Created on first use and stored under 3170, so later
     * calls return the same object.
     */
    public BorderDescriptor getExtra() {
        BorderDescriptor by = (BorderDescriptor) this.store.getEntry(3170);
        if (by == null) {
            by = new BorderDescriptor(this, 3170);
            this.store.setItem(3170, by);
        }
        return by;
    }

    public void setFlag3180(boolean value) {
        this.store.setItem(3180, Boolean.valueOf(value));
    }

    final void flush() {
        // Clears only the entries; items stay.
        this.store.clear();
    }

    @Override
    @Deprecated
    public Object get(int i) {
        return this.store.getItem(i);
    }

    @Override
    @Deprecated
    public Object getItem4(int i) {
        return this.store.getItem(i);
    }

    @Override
    @Deprecated
    public void put(int i, Object obj) {
        this.store.setItem(i, obj);
    }

    @Override
    @Deprecated
    public Object remove(int i) {
        return this.store.getEntry(i);
    }

    @Override
    @Deprecated
    public SortedArrayMap<Integer, Integer> getCounts() {
        return ShapeProps.keyToValue;
    }

    public int getInt3040() {
        // The resolved value must be a non-null Integer. The same applies to the other int and
        // point getters.
        return ((Integer) resolve(3040)).intValue();
    }

    public double getPoints3090() {
        // Stored as twentieths of a point. A stored 240 gives 12.0.
        return ((double) ((Integer) resolve(3090)).intValue()) / 20.0d;
    }

    public int getInt3050() {
        return ((Integer) resolve(3050)).intValue();
    }

    public PreferredWidth getBorder() {
        return (PreferredWidth) resolve(3020);
    }

    public double getPoints3100() {
        return ((double) ((Integer) resolve(3100)).intValue()) / 20.0d;
    }

    public int getInt3060() {
        return ((Integer) resolve(3060)).intValue();
    }

    public int getInt3030() {
        return ((Integer) resolve(3030)).intValue();
    }

    public double getPoints3010() {
        return ((double) ((Integer) resolve(3010)).intValue()) / 20.0d;
    }

    public void setPoints3080(double d) {
        // Point setters store the value converted by CoordinateCodec, not the raw double.
        this.store.setItem(3080, CoordinateCodec.toStoredValue(d));
    }

    public void setInt3040(int i) {
        this.store.setItem(3040, Integer.valueOf(i));
    }

    public void setPoints3090(double d) {
        this.store.setItem(3090, CoordinateCodec.toStoredValue(d));
    }

    public void setInt3050(int i) {
        this.store.setItem(3050, Integer.valueOf(i));
    }

    public void setBorder(PreferredWidth preferredWidth) {
        this.store.setItem(3020, preferredWidth);
    }

    public void setPoints3100(double d) {
        this.store.setItem(3100, CoordinateCodec.toStoredValue(d));
    }

    public void setPoints3070(double d) {
        this.store.setItem(3070, CoordinateCodec.toStoredValue(d));
    }

    public void setInt3060(int i) {
        this.store.setItem(3060, Integer.valueOf(i));
    }

    public void setInt3030(int i) {
        this.store.setItem(3030, Integer.valueOf(i));
    }

    /**
     * The width of the cell in points (3010, stored in twentieths of a point).
     */
    public double getWidth() {
        return this.getPoints3010();
    }

    /**
     * The left padding of the cell in points (3090, the tcMar left and start margin).
     */
    public double getLeftPadding() {
        return this.getPoints3090();
    }

    /**
     * The right padding of the cell in points (3100, the tcMar right and end margin).
     */
    public double getRightPadding() {
        return this.getPoints3100();
    }

    public void setLeftPadding(double points) {
        this.setPoints3090(points);
    }

    public void setRightPadding(double points) {
        this.setPoints3100(points);
    }

    /**
     * The top padding of the cell in points (3070, the tcMar top margin).
     */
    public void setTopPadding(double points) {
        this.setPoints3070(points);
    }

    /**
     * The bottom padding of the cell in points (3080, the tcMar bottom margin).
     */
    public void setBottomPadding(double points) {
        this.setPoints3080(points);
    }

    /**
     * How the cell is merged horizontally (3040, w:hMerge).
     */
    public int getHorizontalMerge() {
        return this.getInt3040();
    }

    /**
     * How the cell is merged vertically (3030, w:vMerge).
     */
    public int getVerticalMerge() {
        return this.getInt3030();
    }

    /**
     * The vertical alignment of the cell content (3060, w:vAlign): 0 top, 1 center, 2 bottom.
     */
    public void setVerticalAlignment(int value) {
        this.setInt3060(value);
    }
}
