/*
 * Keeps chart options in a PropertyBag keyed by small integers, with the marker (key 4) and format
 * (key 5) also cached in fields. Setters write the field and the bag together, getters fall back
 * from field to bag to a new default stored in both, and copy duplicates the bag and re-points the
 * cached fields at the copies.
 */
package app.layout2;

public class LayerOptions implements Cloneable {
    private Section2 chart;
    private PropertyBag properties = new PropertyBag((byte) 0);
    private ChartMarker marker;
    private FormatState2 format;
    private Parent parent;

    LayerOptions(Parent parent) {
        this.parent = parent;
    }

    private void storeShape(ChartMarker value) {
        this.marker = value;
        this.properties.setValue(4, value);
    }

    public boolean isInvertNegative() {
        return (Boolean) this.properties.getRawValue(3);
    }

    public int getSize() {
        return (Integer) this.properties.getRawValue(1);
    }

    public int getOrder() {
        return (Integer) this.properties.getRawValue(0);
    }

    public boolean isShowValue() {
        return (Boolean) this.properties.getRawValue(2);
    }

    /**
     * Checks the cached field, then bag key 4, and only then creates a marker owned by the parent
     * and stores it through storeShape.
     */
    public ChartMarker getShape() {
        if (this.marker == null)
            this.marker = (ChartMarker) this.properties.getValue(4);
        if (this.marker == null)
            storeShape(new ChartMarker(this.parent));
        return this.marker;
    }

    /**
     * Shallow clone; copy replaces the shared parts afterwards.
     */
    protected Object copyObject() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only bar-like parents store the value; others keep the old value and get the message passed
     * to setLabel with code 65536.
     */
    public void setExplosion(int value) {
        if (this.parent.isBarLike()) {
            this.properties.setValue(1, value);
            return;
        }
        this.parent.setLabel(65536, "Explosion is not supported by this type of chart, value will not be set.");
    }

    /**
     * Key 0 is what getOrder reads back.
     */
    final void setIndex(int index) {
        this.properties.setValue(0, index);
    }

    /*
     * The names ChartSeriesWriter uses for the c:ser / c:dPt fields, by bag key: 1 explosion (shared
     * with getSize), 2 bubble3D (isShowValue), 3 invertIfNegative, 4 marker, 5 spPr, 6 pictureOptions.
     */

    /** Same as {@link #isInvertNegative()}: c:invertIfNegative. */
    final boolean getInvertValue() {
        return isInvertNegative();
    }

    /** Same as {@link #getSize()} (key 1): c:explosion, -1 when unset. */
    final int getExplosion() {
        return getSize();
    }

    /** Same as {@link #isShowValue()} (key 2): c:bubble3D. */
    final boolean isBubble3D() {
        return isShowValue();
    }

    /** Same as {@link #getShape()}: the c:marker, made on first use. */
    final ChartMarker getMarker() {
        return getShape();
    }

    /** Same as {@link #hasShape()}: whether a c:marker is set. */
    final boolean hasMarker() {
        return hasShape();
    }

    /** Same as {@link #getBorder()}: the c:spPr shape properties, made on first use. */
    final FormatState2 getShapeProperties() {
        return getBorder();
    }

    /** Same as {@link #getFormat()} (key 6): c:pictureOptions. */
    final FlagSettings getPictureOptions() {
        return getFormat();
    }

    final PropertyBag getProperties() {
        return this.properties;
    }

    final FlagSettings getFormat() {
        return (FlagSettings) this.properties.getRawValue(6);
    }

    final boolean hasShape() {
        return this.properties.hasValue(4);
    }

    final LayerOptions copy() {
        // After cloning, both objects would share the bag and cached objects; the bag is copied,
        // and each cached field the original had set is re-read from the copied bag so it points
        // at the copied value. The chart reference is dropped.
        LayerOptions opts = (LayerOptions) copyObject();
        if (this.properties != null)
            opts.properties = this.properties.copy();
        if (this.format != null)
            opts.format = (FormatState2) opts.properties.getRawValue(5);
        if (this.marker != null)
            opts.marker = (ChartMarker) opts.properties.getRawValue(4);
        opts.chart = null;
        return opts;
    }

    final boolean isEmpty() {
        return this.properties.hasCustomContent();
    }

    /**
     * Same lazy pattern as getShape, using key 5.
     */
    final FormatState2 getBorder() {
        if (this.format == null)
            this.format = (FormatState2) this.properties.getRawValue(5);
        if (this.format == null)
            setBorder(new FormatState2());
        return this.format;
    }

    final Parent getParent() {
        return this.parent;
    }

    final void copyPropertiesFrom(LayerOptions other) {
        this.properties.inheritFrom(other.properties);
    }

    /**
     * Writes both the cached field and bag key 5 so getBorder and copy see the same object.
     */
    final void setBorder(FormatState2 format) {
        this.format = format;
        this.properties.setValue(5, format);
    }

    final void setParent(Parent parent) {
        this.parent = parent;
    }
}
