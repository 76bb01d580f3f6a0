/*
 * InkChannel subclass holding a double value that stays NaN until setValue is called, plus an int
 * size; its elements are FloatArray objects created for a given index.
 */
package app.core;

/**
 * A decimal channel of an InkML trace format; its value is the channel maximum.
 */
public final class FloatingRecord extends InkChannel {
    private double value = Double.NaN;
    private int size;

    public FloatingRecord(final int id) {
        super(id);
    }

    @Override
    public final FontMarker newElement(final int index) {
        return new FloatArray(index);
    }

    public final double getValue() {
        return value;
    }

    public final void reserve(int count) {
    }

    public final int getSize() {
        return size;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    public final void setValue(double value) {
        this.value = value;
    }

    public final void setLimit(double limit) {
    }
}
