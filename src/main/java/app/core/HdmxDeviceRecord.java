/*
 * Reads and writes one device record of a font hdmx table: pixel height, maximum width and one
 * width byte per glyph, padded to a given record size. Both directions reject a record size below
 * the two header bytes plus the widths and move the stream position past any padding.
 */
package app.core;

final class HdmxDeviceRecord
{
    byte pixelHeight;
    byte maxWidth;
    byte[] widths;


    void writeHeader(ByteWriter out)
    {
        out.writeByte(this.pixelHeight);
        out.writeByte(this.maxWidth);
    }

    final void write(ByteWriter out, int recordSize)
    {
        byte[] widths = this.widths;
        int requiredSize = widths.length + 2;
        if (recordSize < requiredSize)
        {
            throw new IllegalStateException("Wrong hdmx device record size.");
        }
        this.writeHeader(out);
        out.writeBytes(this.widths);
        // E.g. 5 widths in an 8-byte record advance the position by 8 - 7 = 1 byte.
        out.getStream().setPosition(out.getStream().getPosition() + (recordSize - (this.widths.length + 2)));
    }

    static HdmxDeviceRecord read(DataReader2 reader, int numGlyphs, int recordSize)
    {
        int minHeaderSize = numGlyphs + 2;
        if (recordSize < minHeaderSize)
        {
            throw new IllegalStateException("Wrong hdmx device record size.");
        }
        else
        {
            HdmxDeviceRecord deviceRecord = new HdmxDeviceRecord();
            deviceRecord.pixelHeight = reader.readByte();
            deviceRecord.maxWidth = reader.readByte();
            deviceRecord.widths = reader.readByteArray(numGlyphs);
            reader.getInput().setPosition(reader.getInput().getPosition() + (recordSize - minHeaderSize));
            return deviceRecord;
        }
    }
}
