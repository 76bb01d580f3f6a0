package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

class BinaryBlob2 extends BinaryValue implements Writable
{
    BinaryBlob2()
    {
    }

    BinaryBlob2(byte[] data)
    {
        super(data);
    }

    static BinaryBlob2 read(DataReader reader, boolean compact)
    {
        // In compact form the length is one unsigned byte, 0 to 255. Otherwise it is an unsigned
        // 16-bit word, as write stores it (the cbUpx of a stylesheet UPX).
        byte[] data = reader.readBytes(compact ? reader.readByte() & 0xFF : toLength(reader.readUnsignedShort()));
        return new BinaryBlob2(data);
    }

    private static int toLength(long length)
    {
        // Rejects negative lengths and lengths too large for a Java array size.
        if (length < 0 || length > Integer.MAX_VALUE)
            throw new IllegalStateException("Invalid binary data length: " + length);
        return (int) length;
    }

    @Override
    public final void write(PrimitiveWriter output, boolean compact)
    {
        if (compact)
            output.writeByte((byte) getBytes().length);
        else
            output.writeLittleEndianShort((short) getBytes().length);
        output.writeBytes(getBytes());
    }

    @Override
    public final int count()
    {
        if (getBytes().length == 0)
            return 0;
        return 1 + getBytes().length;
    }
}
