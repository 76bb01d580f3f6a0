/*
 * Keeps one fd index per position in a map, filled from one reader byte per position, and writes
 * them back as a leading zero byte followed by one byte per position.
 */
package app.core;

final class IndexedValues2 extends CffFdSelect {
    private int count;
    private IntIntHashMap table;

    private IndexedValues2(int count, IntIntHashMap values) {
        this.count = count;
        this.table = values;
    }

    public final static IndexedValues2 create2(CffReader reader, int count) {
        IntIntHashMap table = new IntIntHashMap(count);

        for (int i = 0; i < count; ++i) {
            int fdIndex = reader.readSecondByte();
            table.put(i, fdIndex);
        }
        return new IndexedValues2(count, table);
    }

    @Override
    public final int getRangeCount() {
        // count + 1 equals the number of bytes writeTo emits, so four entries give 5.
        return this.count + 1;
    }

    @Override
    public final void writeTo(OffsetWriter writer) {
        writer.writeByte((short) 0);
        for (int i = 0; i < this.count; ++i) {
            writer.writeByte((short) this.table.get(i));
        }
    }

    @Override
    public final int getFdIndex(int index) {
        return this.table.get(index);
    }
}
