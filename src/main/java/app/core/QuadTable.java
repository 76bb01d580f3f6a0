/*
 * Buffer of four long channels per entry, kept in SampleBuffer's LongList storage. setQuadDirect
 * appends entries, setQuad keeps a single one, and the accessors read or write one channel per
 * call. toTable converts the entries into a PointList by handing over this buffer's storage. After
 * toTable this QuadTable holds the storage the new PointList started with, not its old data.
 */
package app.core;

public final class QuadTable extends SampleBuffer
{
    public QuadTable(int capacityHint)
    {
        super(capacityHint, (byte) 0);
    }

    final PointList toTable()
    {
        PointList table = new PointList();
        
        // The two storages are swapped: the table writes into this buffer's LongList while its
        // values are read, and this buffer takes the table's original storage at the end.
        LongList oldStorage = getStorage(table);
        LongList newStorage = SampleBuffer.getStorage(this);
        
        setStorage(table, newStorage);
        
        for (int i = 0; i < length(); i++)
        {
            // Channel 0 becomes x, the average of channels 1 and 2 becomes the point, and channel
            // 3 becomes w.
            table.setX(i, this.getValue(i, 0));
            table.setPoint(i, CurveMath.averagePoint(this.getValue(i, 1), this.getValue(i, 2)));
            table.setW(i, this.getValue(i, 3));
        }
        
        // Table entries occupy length() times the table's channel count, and the tail past that is
        // removed.
        int trail = length() * getChannels(table);
        int clearLength = newStorage.size() - trail;
        
        newStorage.removeRange(trail, clearLength);
        setStorage(this, oldStorage);
        
        return table;
    }

    /** Same as {@link #length()}: the number of quads. */
    public final int size()
    {
        return length();
    }

    public final void setQuad(long w, long y, long x, long z)
    {
        // When empty, one quad is appended; otherwise entry 0 is overwritten, so repeated calls
        // keep a single quad.
        if (length() == 0)
        {
        	setQuadDirect(w, y, x, z);
        }
        else
        {
            this.setValue(0, 0, w);
            this.setValue(0, 1, y);
            this.setValue(0, 2, x);
            this.setValue(0, 3, z);
        }
    }
    
    public final void setQuadDirect(long w, long y, long x, long z)
    {
        // Four appends fill one entry, channels 0 to 3 in argument order.
        this.append(w);
        this.append(y);
        this.append(x);
        this.append(z);
    }

    public final void setW(int index, long w)
    {
        this.setValue(index, 3, w);
    }

    public final void setZ(int index, long z)
    {
        this.setValue(index, 2, z);
    }

    public final void setY(int index, long y)
    {
        this.setValue(index, 1, y);
    }

    public final long getW(int index)
    {
        return this.getValue(index, 3);
    }

    public final long getZ(int index)
    {
        return this.getValue(index, 2);
    }

    public final long getY(int index)
    {
        return this.getValue(index, 1);
    }

    public final long getX(int index)
    {
        return this.getValue(index, 0);
    }

    public final void setX(int index, long x)
    {
        this.setValue(index, 0, x);
    }
}
