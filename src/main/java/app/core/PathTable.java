/*
 * Reads a counted list of glyph points and derives two rounded offsets from their scale-adjusted
 * coordinates. It also writes the list back with its count and the low bytes of the first and last
 * scales.
 */
package app.core;

final class PathTable
{
    public static PathTable readFrom(DataReader2 reader)
    {
        PathTable table = new PathTable();

        // The count is read as unsigned 16-bit; a count of zero leaves both averages below at
        // zero.
        int total = reader.readShort() & 0xffff;
        table.entries = new GlyphPoint[total];
        // These two bytes are consumed from the stream but overwritten below by the computed
        // offsets.
        table.offsetX = reader.readByte() & 0xff;
        table.offsetY = reader.readByte() & 0xff;
        int sumX, sumY;
        sumX = sumY = 0;
        int i;
        for (i = 0; i < total; i++)
        {
            table.entries[i] = GlyphPoint.read(reader);
            // Each coordinate is scaled by 65536 / scale with rounding. A scale whose low 16 bits
            // are zero throws ArithmeticException. Example: x 1, scale 256 gives (65536 + 128) /
            // 256 = 256.
            sumX += (table.entries[i].x * 0x10000
                + (table.entries[i].scale & 0xffff) / 2)
                    / (table.entries[i].scale & 0xffff);
            sumY += (table.entries[i].y * 0x10000
                - (table.entries[i].scale & 0xffff) / 2)
                    / (table.entries[i].scale & 0xffff);
        }

        i = total == 0 ? 0 : (sumX + total / 2) / total;
        int j = total == 0 ? 0 : (sumY - total / 2) / total;
        // (avg + 16) >> 5 divides by 32 with rounding, because + binds tighter than >>. An average
        // of 256 gives 272 >> 5 = 8. The Y offset is negated first.
        table.offsetX = i + 0x10 >> 5;
        table.offsetY = -j + 0x10 >> 5;
        return table;
    }

    public final void writeTo(ByteWriter writer)
    {
        writer.writeShort(entries.length);
        // Needs at least one entry; an empty table throws ArrayIndexOutOfBoundsException here.
        writer.writeByte((byte) (entries[0].scale & 0xffff));
        writer.writeByte((byte) (entries[entries.length - 1].scale & 0xffff));
        GlyphPoint aglyphpoint[] = entries;
        int i = 0;
        for (int j = aglyphpoint.length; i < j; i++)
        {
            GlyphPoint point = aglyphpoint[i];
            point.write(writer);
        }

    }

    final int getOffsetY()
    {
        return offsetY;
    }

    final int getOffsetX()
    {
        return offsetX;
    }

    public GlyphPoint entries[];
    private int offsetX;
    private int offsetY;
}
