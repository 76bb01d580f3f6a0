/*
 * Writes tagged binary records and length-prefixed text to a PrimitiveWriter, using one default
 * TextEncoding. A record is a tag written with writeShort, then a little-endian int payload
 * length, then the payload. Strings carry their own little-endian byte count, so writeStringRecord
 * emits the tag, the count and the bytes.
 */
package app.layout2;

import app.core.PrimitiveWriter;
import app.core.TextEncoding;

final class BinaryWriter2
{
    private PrimitiveWriter out;
    private TextEncoding charset;

    BinaryWriter2(PrimitiveWriter out, TextEncoding charset) {
        super();
        this.out = out;
        this.charset = charset;
    }

    private void writeString(TextEncoding encoding, String s)
    {
        // A null string writes a length of 0 and no bytes. For example, text that encodes to 5
        // bytes writes the int 5 and then those 5 bytes.
        byte[] bytes = (s != null) ? encoding.encode(s) : new byte[0];
        int length = bytes.length;
        out.writeLittleEndianInt(length);
        out.writeBytes(bytes);
    }

    final void writeBytes(byte[] cmd)
    {
        out.writeBytes(cmd);
    }

    final void writeText(String s)
    {
        writeString(charset, s);
    }

    final void writeShort(short s)
    {
        out.writeShort(s);
    }

    final TextEncoding getCharset()
    {
        return charset;
    }

    final void writeShortPair(short s, short size)
    {
        out.writeShort(s);

        // The length field is fixed at 2 to match the single little-endian short that follows;
        // writeIntRecord uses 4 for its int.
        out.writeLittleEndianInt(2);
        out.writeLittleEndianShort(size);
    }

    final void writeIntRecord(short s, int i)
    {
        out.writeShort(s);
        out.writeLittleEndianInt(4);

        out.writeLittleEndianInt(i);
    }

    final void writeStringRecord(short cmd, String s)
    {
        writeCharsetRecord(cmd, charset, s);
    }

    final void writeEmptyRecord()
    {
        out.writeLittleEndianShort((short) 0);
    }

    final void writeCharsetRecord(short cmd, TextEncoding encoding,
        String s)
    {
        out.writeShort(cmd);
        writeString(encoding, s);
    }

    final void writeInt(int n)
    {
        out.writeInt(n);
    }

    final void writeLength(int length)
    {
        out.writeLittleEndianInt(length);
    }

}
