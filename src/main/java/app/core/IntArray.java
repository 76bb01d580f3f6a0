/*
 * Read-only wrapper over an int array that gives indexed access and the length. The array
 * constructor keeps the caller's array itself, so later changes to that array show through, and
 * the default constructor starts empty.
 */
package app.core;

public final class IntArray {
    private int[] values;

    public IntArray() {
        this.values = new int[0];
    }

    public IntArray(int[] arr) {
        super();
        this.values = arr;
    }

    public final int get(int index) {
        return this.values[index];
    }

    public final int size() {
        return this.values.length;
    }
}
