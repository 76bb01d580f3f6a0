/*
 * Reads and writes a 0xF009 record as four ints giving two corners, and keeps the first corner
 * packed as origin and the size between the corners as extent.
 */
package app.layout2;

import app.core.DataReader;
import app.core.LongOps;
import app.core.PointPacker;

final class BoundsRecord extends Action {
    private long origin = 0;
    private long extent = 0;

    BoundsRecord() {
        super(0xF009, 1);
    }

    @Override
    protected final void readBody(DataReader record)
    {
        int x1 = record.readInt();
        int y1 = record.readInt();
        int x2 = record.readInt();
        int y2 = record.readInt();

        this.origin = PointPacker.pack(x1, y1);
        // The size is the second corner minus the first; corners (10,20) and (30,50) give a width
        // of 20 and a height of 30.
        this.extent = LongOps.fromInts(x2 - x1, y2 - y1);
    }

    @Override
    protected final void writeBody(SpanWriter record)
    {
        // Writing rebuilds the corners: x from the low half of origin, y from the high half, then
        // each plus the matching half of extent.
        record.writeInt((int) this.origin);
        record.writeInt((int) (this.origin >> 32));
        record.writeInt((int) this.origin + (int) this.extent);
        record.writeInt((int) (this.origin >> 32) + (int) (this.extent >>> 32));
    }

    final void setExtent(long v)
    {
        this.extent = v;
    }

    final void setOrigin(long v)
    {
        this.origin = v;
    }

    final long getExtent()
    {
        return this.extent;
    }

    final long getOrigin()
    {
        return this.origin;
    }
}
