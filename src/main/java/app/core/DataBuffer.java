/*
 * Abstract holder for banked int data, plus a table of bit sizes for each data type code.
 */
package app.core;

public abstract class DataBuffer {
    private static final int[] bitSizes = new int[]{8, 16, 16, 32, 32, 64};
    protected int size;
    protected int offset;
    protected int[] data;

    DataBuffer(int dataType, int length) {
        this.size = 1;
        this.offset = 0;
        this.data = new int[1];
    }

    /**
     * Both size and the array length equal bankCount; a negative count makes the allocation throw.
     */
    DataBuffer(int dataType, int length, int bankCount) {
        this.size = bankCount;
        this.offset = 0;
        this.data = new int[bankCount];
    }

    /**
     * Codes 0 to 5 index bitSizes, so 0 gives 8, 3 gives 32 and 5 gives 64. Any other code throws.
     */
    public static int bitSizeOf(int dataType) {
        if (dataType >= 0 && dataType <= 5) {
            return bitSizes[dataType];
        } else {
            throw new IllegalArgumentException("Unknown data type " + dataType);
        }
    }

    public abstract int getElem(int index);

    public abstract int getElemOffset(int bank, int index);

    public abstract void setElem(int bank, int index, int value);
}
