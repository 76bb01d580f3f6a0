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
        return new SimpleNode( owner, rows);
    }

    public boolean isExpandable()
    {
        return true;
    }
}
