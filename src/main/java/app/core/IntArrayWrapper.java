/*
 * Holds an int array behind the IndexedValues interface and compares and hashes it by content, so
 * two wrappers over equal arrays act as equal keys.
 */
package app.core;

final class IntArrayWrapper implements IndexedValues {
    protected final int[] values;

    IntArrayWrapper(int[] codes) {
        values = ArrayClear.copy(codes);
    }

    @Override
    public final int[] getCodes() {
        return ArrayClear.copy(values);
    }

    @Override
    public final int getCount() {
        // The count is the array's last element, not its length; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        return values[values.length - 1];
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof IntArrayWrapper)) {
            return false;
        }

        IntArrayWrapper wrapper = (IntArrayWrapper) other;
        return ArrayClear.contentEquals(values, wrapper.values);
    }

    @Override
    public final int hashCode() {
        return ArrayClear.hashOf(values);
    }
}
