/*
 * Reads and writes a list of 16-bit indexes as fixed-size records, with the list size reported as
 * the record count.
 */
package app.layout2;

import app.core.DataReader;
import app.core.IntList;
import app.core.PrimitiveWriter;

final class ShortIndexTable extends RecordCodec
{

    private IntList indexes;

    @Override
    protected final void writeContent(PrimitiveWriter writer)
    {
        // Each index takes 10 bytes: a zero short, the index, then shorts 1, 0 and 0; the cast
        // keeps only the low 16 bits, so 70000 is written as 4464.
        for (int index = 0; index < indexes.size(); index++)
        {
            writer.writeLittleEndianShort((short) 0);
            writer.writeShort((short) indexes.get(index));
            writer.writeLittleEndianShort((short) 1);
            writer.writeLittleEndianShort((short) 0);
            writer.writeLittleEndianShort((short) 0);
        }

    }

    @Override
    protected final int getHeaderSize()
    {
        return 8;
    }

    @Override
    protected final int getCount()
    {
        return indexes.size();
    }

    @Override
    protected final void onEntry(String s, DataReader reader)
    {
        // The mask reads the index as unsigned, so 0xFFFF gives 65535 rather than -1; the next
        // short is read and discarded.
        int index = reader.readShort() & 0xffff;
        indexes.add(index);
        reader.readShort();
        reader.skip();
    }

    final void addEntry(int i)
    {
        indexes.add(i);
    }

    final int getEntry(int i)
    {
        return indexes.get(i);
    }

    final int getCount3()
    {
        return indexes.size();
    }

    /**
     * Reads nothing when pair.second is 0. Otherwise the stream is moved to pair.first before the
     * items are read.
     */
    final void writeRecord(DataReader reader, IntPair pair)
    {
        if (pair.second == 0)
        {
            return;
        } else
        {
            reader.getStream().seek(pair.first, 0);
            readItems(reader);
            return;
        }
    }
    ShortIndexTable()
    {
        indexes = new IntList();
    }
}
