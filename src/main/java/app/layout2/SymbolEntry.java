/*
 * One position entry of a binary table. The reading constructor decodes an offset and a
 * compression flag from a 32-bit word, and takes its payload from either the built-in symbol table
 * or a shared payload list. visit writes the offset word back between two zero shorts.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;
import java.util.ArrayList;

final class SymbolEntry implements Visitor2
{
    static int DEFAULT_SIZE = 8;

    private Interval position;
    int offset;
    boolean isCompressed;

    SymbolEntry(int n, int l, int l1, boolean flag)
    {
        position = new Interval(n, l);
        offset = l1;
        isCompressed = flag;
        payload = new RecordPayload();
    }

    SymbolEntry(DataReader dataReader, int l, int l1,
                ArrayList<RecordPayload> list, int i)
    {
        this.position = new Interval(l, l1);
        int flag = dataReader.readShort() & 1;
        int j = dataReader.readInt();
        // Word95 data or bit 30 marks an entry as uncompressed. Outside Word95 the stored value is
        // twice the offset, so 0x400000C8 gives offset 100, while Word95 keeps j unchanged.
        boolean flag1 = FileInformationBlock.isWord95(i) || (j & 1 << 30) != 0;
        this.isCompressed = !flag1;
        this.offset = flag1 && !FileInformationBlock.isWord95(i)
                ? (j & 0x3fffffff) / 2
                : j;
        short ds = dataReader.readShort();
        // A clear low bit selects a built-in symbol: bits 1 to 7 index SYMBOL_CODES, so a low byte
        // of 0x08 picks index 4. The payload holds that code's two bytes followed by the high byte
        // of ds.
        boolean flag2 = (ds & 1) == 0;
        if (flag2)
        {
            byte[] a = new byte[3];
            int charCode = SYMBOL_CODES[(ds & 254) >> 1];
            a[0] = (byte) charCode;
            a[1] = (byte) (charCode >> 8);
            a[2] = (byte) (ds >> 8);
            this.payload = new RecordPayload(a);
            return;
        }

        // A set low bit means bits 1 to 15 index the shared payload list, which must be at least
        // that long.
        this.payload = list.get(
                (ds & 0xfffe) >> 1);
    }

    private static int[] SYMBOL_CODES = new int[]{0, 0, 0, 0, 9730, 9219, 9220, 9221, 9222, 9223, 9224, 9225, 9738,
            0, 9228, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9238, 9239, 0, 0, 0, 9755, 0, 0, 0, 0, 0, 0, 0,
            9251, 0, 0, 0, 0, 0, 0, 9258, 0, 0, 0, 0, 0, 9264, 9265, 0, 9267, 9268, 9269, 9270,
            9271, 9272, 0, 0, 9275, 0, 0, 0, 2103, 2049, 2050, 0, 0, 0, 2054, 0, 0, 0,
            2058, 0, 10764, 2136, 10329, 0, 0, 0, 10803, 0, 2101, 2102, 2103, 2104, 2105, 2106,
            2107, 2108, 0, 10814, 0, 0, 0, 10818, 0, 10820, 0, 10822, 0, 10824, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 10835, 2132, 2133, 2134, 11776, 9792, 0, 0, 0, 0, 0, 0
    };

    @Override
    public final void visit(PrimitiveWriter writer)
    {
        writer.writeShort((short) 0);
        // Reverses the reading constructor for non-Word95 data: an uncompressed offset of 100 is
        // written as 200 with bit 30 set.
        writer.writeLittleEndianInt(isCompressed
                ? offset
                : offset * 2 | 1 << 30);
        writer.writeShort((short) 0);
    }

    private RecordPayload payload;

    final RecordPayload getPayload()
    {
        return payload;
    }

    final Interval getPosition()
    {
        return position;
    }
}
