package app.core;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A run of fixed int values (such as the n+1 character positions of a PLCF) beside a sparse list
 * of items (the n structures). Items are placed by index; the list grows to take them, and an
 * index never set holds null.
 */
public class Sequence {

    private int[] fixedValues = new int[0];
    private final ArrayList<Object> items = new ArrayList<Object>();

    protected Sequence() {
    }

    /** The number of fixed values. */
    public final int getFixedCount() {
        return fixedValues.length;
    }

    /** Resizes the fixed values; values kept keep their place, new ones are 0. */
    public final void setFixedCount(int count) {
        if (count < 0)
            throw new IllegalArgumentException("count");
        fixedValues = Arrays.copyOf(fixedValues, count);
    }

    public final int getFixedValue(int index) {
        return fixedValues[index];
    }

    public final void setFixedValue(int index, int value) {
        fixedValues[index] = value;
    }

    /** The number of item places, up to the highest index set. */
    public final int getItemCount() {
        return items.size();
    }

    /** The item at index, or null when none was set there. */
    public final Object getItem(int index) {
        if (index < 0)
            throw new IndexOutOfBoundsException("index");
        return index < items.size() ? items.get(index) : null;
    }

    public final void setItem(int index, Object item) {
        if (index < 0)
            throw new IndexOutOfBoundsException("index");
        while (items.size() <= index)
            items.add(null);
        items.set(index, item);
    }

    /**
     * Adds item after the existing items, starting at position cp. The closing position after it
     * is cp too until {@link #seekTo(int)} moves it.
     */
    public final void attach(int cp, Object item) {
        int index = items.size();
        setItem(index, item);
        setFixedCount(index + 2);
        fixedValues[index] = cp;
        fixedValues[index + 1] = cp;
    }

    /** Sets the closing position (the one after the last item) to cp. */
    public final void seekTo(int cp) {
        int index = items.size();
        if (fixedValues.length != index + 1) {
            setFixedCount(index + 1);
        }
        fixedValues[index] = cp;
    }

    /** Drops all positions and items. */
    public void clear() {
        fixedValues = new int[0];
        items.clear();
    }
}
