package app.layout;

abstract class IndexSet extends ColumnIndex 
{

    public abstract RecordState getRecord(int position, RecordState reused, int options);

    public abstract ChunkReader getChild(int position);    
    
    public abstract ChunkReader getChildFor(Object tensor);

    public abstract int getSlotCount(int position);

    public abstract void putRecord(int position, RecordState record, int options);

    public abstract void setSlot(int position, int slot);

    public abstract byte getByteAt(int row, int slot);

    public abstract void clearSlot(int row, int slot);

    public void setHidden(boolean flag)
    {
    }

    public abstract void setBounds(int x0, int y0, int x1, int y1);

    public abstract void setByte(int row, int slot, byte value);

    public abstract int insertEntry(int position, RecordState record, int options);

    /**
     * The returned position is the one insertEntry chose, which may differ from the requested one.
     * The source's size is passed as the options of the new entry.
     */
    public int insertInto(int position, ChunkReader from, int sourcePos)
    {
        RecordState scratch = from.read(new RecordState(), 15);
        int dataSize = from.getCount();

        position = insertEntry(position, scratch, dataSize);

        ChunkReader subChunk = getChild(position);

        int size = from.getCount();
        // An empty source leaves the new child empty.
        if(size > 0)
            subChunk.copyFrom(-1, from, -1, size, sourcePos);

        return position;
    }

    /**
     * The code of the record at position (a row's height in twips: CellRef scales it by 1/20 to
     * points), read as getDoubleValue reads a chunk's record; 0 when the record is unset.
     */
    public int getValue(int position)
    {
        RecordState state = getRecord(position, new RecordState(), 5);
        return state == null || state.isUnset() ? 0 : state.code;
    }

    /** The position of key, searched with no hint; a miss answers -insertionPoint - 1. */
    public int find(int key)
    {
        return search(key, -1);
    }

    int addOrFind(RecordState record, int options)
    {
        // A negative result encodes the insertion point as -(point) - 1, so -3 means insert at 2.
        int index = find(record.index);

        if(index < 0)
        {
            index = -index - 1;
            // New entries always get options -1; an existing entry is overwritten only when
            // options is nonzero.
            index = insertEntry(index, record, -1);
        }
        else if(options != 0)
            putRecord(index, record, options);

        return index;
    }

    public RowColumnSource createCursor(CellFactory owner, RowSet rows, int options)
    {
        return options == 16 || options == 17 || options == 19 ? new ImmutableCellCache(owner, rows, options) : new SimpleNode( owner, rows);
    }

    public boolean isExpandable()
    {
        return true;
    }
    /*
     * The row index as a tree of row nodes (ImmutableCellCache): a node is a position of the
     * index, its key the row number. A walk's backwards flag runs it from the highest position
     * down, as ForwardRangeCursor does.
     */

    /** The number of rows (positions) the index holds. */
    int size()
    {
        return nextIndex(-1, true) + 1;
    }

    /**
     * A walk over the positions of the rows numbered first to last (negative: open ends), from
     * the highest down when backwards is set.
     */
    IndexIterator iterate(int first, int last, boolean backwards)
    {
        int low = lowPosition(first);
        int high = highPosition(last);
        // The cursors take explicit positions: a negative one would stand for an open end.
        if (high < low)
            high = low - 1;
        return backwards
            ? new ForwardRangeCursor(this, first, low, last, high, 1)
            : new StepCursor(this, first, low, last, high, 1);
    }

    /** As iterate; null when no row is numbered first to last. */
    IndexIterator iterateRange(int first, int last, boolean backwards)
    {
        int low = lowPosition(first);
        int high = highPosition(last);
        if (high < low)
            return null;
        return backwards
            ? new ForwardRangeCursor(this, first, low, last, high, 1)
            : new StepCursor(this, first, low, last, high, 1);
    }

    /** The first position holding a row numbered first or higher (negative first: the first position, 0 when empty). */
    private int lowPosition(int first)
    {
        if (first < 0)
            return Math.max(nextIndex(-1, false), 0);
        int position = search(first, -1);
        return position < 0 ? -position - 1 : position;
    }

    /** The last position holding a row numbered last or lower (negative last: the last position, -1 when empty). */
    private int highPosition(int last)
    {
        if (last < 0)
            return nextIndex(-1, true);
        int position = search(last, -1);
        return position < 0 ? -position - 2 : position;
    }

    /** As iterate: the positions of the rows numbered first to last (negative: open ends). */
    IndexIterator iterator(int first, int last, boolean backwards)
    {
        return iterate(first, last, backwards);
    }
    /** The reader of the row at position (readRow). */
    ChunkReader getReader(int position)
    {
        return readRow(position);
    }
    /** The reader of the row at position. */
    ChunkReader readRow(int position)
    {
        return getChild(position);
    }

    /** The reader over a row's entries kept apart from the index (ChunkReader.getPointer). */
    ChunkReader readRowAt(Object pointer)
    {
        return getChildFor(pointer);
    }

    /** The position of the row numbered row, searching near hint; a miss answers -insertionPoint - 1. */
    int findNode(int row, int hint)
    {
        return search(row, hint);
    }

    /** The row number of the row at position. */
    int getRowIndex(int position)
    {
        return getChild(position).getIndex();
    }

    /** The position next to position (-1: the first, or with backwards the last). */
    int getAdjacentNode(int position, boolean backwards)
    {
        return nextIndex(position, backwards);
    }
}
