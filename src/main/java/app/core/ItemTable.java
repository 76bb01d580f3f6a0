/*
 * Holds a table read as a 32-bit length, a skipped short, a 16-bit count and that many 32-bit
 * entries. It always reports type 10.
 */
package app.core;

final class ItemTable implements SizedSlot
{
    private int value;
    private IntHolder[] entries;

    @Override
    public final int getLength() {
        return this.value;
    }

    @Override
    public final void setLength(final int length) {
        // Replaces the length read from the stream.
        this.value = length;
    }

    final void read(final DataReader3 dataReader3) {
        this.value = dataReader3.readInt();
        dataReader3.readShort();
        // The count is signed, so a stored value of 0x8000 or more is negative and the allocation
        // throws NegativeArraySizeException.
        final short n = dataReader3.readShort();
        this.entries = new IntHolder[n];
        for (int i = 0; i < n; ++i) {
            this.entries[i] = new IntHolder(dataReader3.readInt());
        }
    }

    @Override
    public final int getType() {
        return 10;
    }
}
