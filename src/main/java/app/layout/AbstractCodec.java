package app.layout;

/**
 * Abstract block codec: subclasses supply the block encoding, counts, offsets and raw byte reads
 * and writes.
 */
abstract class AbstractCodec extends IndexSet {
    abstract int grow(int index, int recordStart, int splitOffset, int tailOffset, int growth);

    abstract int shrink(int index, int sri, int keys, int values, int size, boolean erase);

    abstract int getChunkSize();

    abstract int endOffsetOf(int i);

    abstract int offsetOf(int i);

    abstract byte[] chunkOf(int i);

    abstract int baseOf(byte[] blob);

    AbstractCodec() {
    }

    // The index operations of the packed set (PackedIntSet's '--- AbstractCodec overrides ---').

    public abstract void compact(int upperBound, int lowerBound, int slack, int padding);

    public abstract void setDetached(boolean mode);

    /** The next index from i (-1: from the first or last), walking backward or forward. */
    public abstract int step(int i, boolean backward);

    public abstract RecordState read(int index, RecordState state, int offset);

    public abstract void store(int index, RecordState state, int offset);

    /** The entries of the record at index as a ChunkReader. */
    public abstract ChunkReader page(int offset);

    public abstract int getValueIndex(int i);

    public abstract void setLimits(int capacity, int limit);

    public abstract byte getByte(int i, int index);

    public abstract void setShortValue(int offset, int index);

    public abstract int size();

    public abstract IndexIterator iterator(int lowKey, int lowIndex, int highKey, int highIndex, boolean forward);

    public abstract int keyAt(int index);

    public abstract IndexIterator range(int lowIndex, int highIndex, boolean forward);

    public abstract void setKeySpec(CacheTable keySpec);

    public abstract int findNear(int match, int idx);

    public abstract int find(int match);

    public abstract IndexIterator iterateAll();

    public abstract int locate(int i);

    public abstract void remove(int offset, int count);

    public abstract int ordinalOf(int i);

    public abstract int removeRange(int start, int end);

    public abstract void clear(int sizeGuideline);

    public abstract void shiftKeys(int loc, int amount);

    public abstract int addPage(int index, ChunkReader chunkSource, int type);

    public abstract int add(int index, RecordState state, int offset);

    public abstract ChunkReader createPage(Object keys);

    public abstract RowColumnSource createSource(CellFactory grid, RowSet columnModel, int offset);

    // IndexSet's operations under the packed set's names.

    @Override
    public RecordState getRecord(int position, RecordState reused, int options) {
        return read(position, reused, options);
    }

    @Override
    public void putRecord(int position, RecordState record, int options) {
        store(position, record, options);
    }

    @Override
    public ChunkReader getChild(int position) {
        return page(position);
    }

    @Override
    public ChunkReader getChildFor(Object tensor) {
        return createPage(tensor);
    }

    @Override
    public byte getByteAt(int row, int slot) {
        return getByte(row, slot);
    }

    @Override
    public int insertEntry(int position, RecordState record, int options) {
        return add(position, record, options);
    }

    @Override
    public int nextIndex(int from, boolean backwards) {
        return step(from, backwards);
    }

    /**
     * Where the row numbered row now is, searched from the position hint (a page reader finds its
     * row again after the store changed: PackedPage.advance); negative when the row is gone.
     */
    int nextPage(int row, int hint) {
        return findNear(row, hint);
    }

    /** The free space a page keeps when it is compacted by default: the store's slack (getChunkSize). */
    int defaultFreeSpace() {
        return getChunkSize();
    }
}
