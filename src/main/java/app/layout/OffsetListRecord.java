/*
 * Serialises a type 215 record from a list of Long stream positions. The first position is stored
 * relative to the record's own start, and each later one as a gap from its predecessor.
 */
package app.layout;

import java.util.ArrayList;

class OffsetListRecord extends BiffRecord
{
    private long baseValue;
    private ArrayList offsets;

    OffsetListRecord()
    {
        setType(215);
    }

    @Override
    void write(OutputSink writer)
    {
        // setOffsets must be called first, since offsets is dereferenced here.
        baseValue = writer.position();
        int cnt = offsets.size();


        if (cnt > 0)
        {
            setLength((short) (offsets.size() * 2));
            writer.writeIntAsShort(getType());

            writer.writeIntAsShort(getLength());
            for (int i = 0; i < offsets.size(); i++)
            {

                long m = (Long) offsets.get(i);

                if (i == 0)
                {
                    // Stored as 4 bytes: the record start minus the position, both read as
                    // unsigned 32-bit values.
                    writer.writeLongAsInt((baseValue & 0xFFFFFFFFl) - (m & 0xFFFFFFFFl));
                    continue;
                }
                else
                {
                    // Index 1 writes nothing, so n offsets give a body of 4 + 2(n-2) bytes, which
                    // equals the 2n length when n is 2 or more.
                    if (i > 1)
                    {
                        writer.writeUnsignedShort((int) ((m & 0xFFFFFFFFl) - (0xFFFFFFFFl & (Long) offsets.get(i - 1))));
                    }
                }
            }
        }
        else
        {
            // An empty list still writes a record with a 4-byte zero body.
            writer.writeIntAsShort(getType());
            writer.writeIntAsShort(4);

            writer.writeInt(0);
        }
    }

    void setOffsets(ArrayList offsets)
    {
        this.offsets = offsets;
    }
}

;
