/*
 * Holds an offset, flags, a count and a sparse array of ranges, and serializes itself by having
 * the subclass write to a ByteWriter over a fresh buffer.
 */
package app.core;

abstract class SerialRecord {
    private int offset;
    private int flags;
    private SparseArray<Integer> ranges;
    private int count;

    protected SerialRecord(int offset, int flags, int count, SparseArray<Integer> ranges) {
        this.offset = offset;
        this.flags = flags;
        this.ranges = ranges;
        this.count = count;
    }

    public final SparseArray<Integer> getRanges() {
        return this.ranges;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final byte[] toBytes() {
        // The buffer is released in the finally block whether or not writeTo throws.
        Buffer2 buffer = new Buffer2();
        try {
            writeTo(new ByteWriter(buffer));
            return buffer.toByteArray();
        } finally {
            buffer.release();
        }
    }

    public abstract void writeTo(ByteWriter writer);
}
