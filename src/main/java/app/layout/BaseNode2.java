package app.layout;

/**
 * Base of the formula operand nodes (references, names, ranges, function calls, error and boolean
 * constants). Besides the Operand contract it holds the packing of an operand's size into one
 * long: the row count in the high 32 bits, the column count in the low 32 bits, so one row by one
 * column is 4294967297L.
 */
abstract class BaseNode2 implements Operand {

    /** The size of rows by columns as one long. */
    static long packSize(int rows, int columns) {
        return ((long) rows << 32) | (columns & 0xFFFFFFFFL);
    }

    static int rowCount(long size) {
        return (int) (size >>> 32);
    }

    static int columnCount(long size) {
        return (int) size;
    }

    /**
     * The size of the result of an element-wise operation on two operands: the larger row count
     * and the larger column count of the two.
     */
    static long mergeSize(long a, long b) {
        return packSize(Math.max(rowCount(a), rowCount(b)), Math.max(columnCount(a), columnCount(b)));
    }
}
