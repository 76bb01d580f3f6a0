package app.layout2;

import app.core.Casts;
import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.Sequence;

/**
 * A PLCF: 4-byte fixed values followed by items of itemSize bytes each.
 */
class PlcfStructure extends Sequence implements ItemVisitor {

    private int itemSize;

    PlcfStructure(int itemSize)
    {
        this.itemSize = itemSize;
    }

    @Override
    public final void visit(DataReader reader, int start, int end)
    {
        // Each visit gets the two positions that bound one structure, with the reader at the
        // structure (see PlcfReader.readFcTable). The structure is read first, since reading
        // moves the reader on to the next one.
        Visitor2 item = createItem(reader);
        // The start becomes the item's position and the end the closing position, until the
        // next visit moves the closing position on.
        add(start, end, item);
    }

    /**
     * Adds item for the range start to end: start becomes its position and end the closing
     * position, until a later add moves it on.
     */
    final void add(int start, int end, Object item)
    {
        attach(start, item);
        seekTo(end);
    }

    final int getSize()
    {
        // For 3 fixed values and 2 items of 6 bytes: 3*4 + 2*6 = 24.
        return getFixedCount() * 4 + getItemCount() * itemSize;
    }

    final void shiftIndices(int delta)
    {
        for (int i = 0; i < getFixedCount(); i++)
        {
            // Each fixed value is doubled and then shifted: 10 with delta 4 becomes 24.
            setFixedValue(i, delta + getFixedValue(i) * 2);
        }
    }

    /**
     Reads the PLCF from the specified stream.
     Note that the length of the PLCF must be known in advance.
     */
    final void writeTo(DataReader reader, IntPair range)
    {
        reader.getStream().seek(range.first);
        PlcfReader.readPlcf(reader, range.second, itemSize, this, this.getClass().getName());
    }

    final int getItemSize()
    {
        // itemSize plus 8 when there are no items, plus 4 otherwise.
        return itemSize + (getItemCount() == 0 ? 8 : 4);
    }

    /**
     Writes the PLCF to the specified stream.
     <p/>
     Returns the length of the PLCF written.
     */
    int writePlcf(PrimitiveWriter writer)
    {
        // With no items nothing is written and 0 is returned, even if fixed values exist.
        if (getItemCount() == 0)
        {
            return 0;
        }

        getItemCount();
        // Fixed values go first as little-endian ints, then the items in order. Null items are
        // skipped, yet getSize still counts them.
        for (int i = 0; i < getFixedCount(); i++)
        {
            writer.writeLittleEndianInt(getFixedValue(i));
        }

        for (int i = 0; i < getItemCount(); i++)
        {
            Object item = getItem(i);
            if (item != null)
            {
                Visitor2 writable = Casts.tryCast(item, Visitor2.class);
                if (writable == null)
                {
                    throw new IllegalStateException
                    (
                        "Cannot write PLCF item because it does not expose IWritable interface."
                    );
                }
                writable.visit(writer);
            }
        }
        return getSize();
    }

    /**
     * Only 4-byte and zero-size items are read here. Other sizes need a subclass override.
     */
    protected Visitor2 createItem(DataReader reader)
    {
        switch (itemSize)
        {
            case 4:
            {
                return new FixedValueEffect(reader.readInt());
            }
            case 0:
                return null;
            default:
            {
                throw new IllegalStateException("You need to override this method to read PLCF data.");
            }
        }
    }
}
