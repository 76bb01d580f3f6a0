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
}
