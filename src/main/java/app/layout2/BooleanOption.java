package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class BooleanOption implements Visitor2
{
    boolean enabled;

    BooleanOption()
    {

    }

    BooleanOption(DataReader reader)
    {
        // Read back as the little-endian short visit writes; any nonzero value reads as true.
        enabled = (reader.readLittleEndianShort() != 0);
    }

    @Override
    public final void visit(PrimitiveWriter writer)
    {
        // Written as a little-endian short, 1 or 0.
        writer.writeLittleEndianShort(enabled ? (short)1 : (short)0);
    }
}
