/*
 * Style name record that reads a length, two strings, a flags int and a version short, and writes
 * them back after two name records and its size.
 */
package app.layout2;

import app.core.TextEncoding;

final class StyleNameRecord extends VbaReference
{
    private String name4;
    private int flags;
    private String displayName;
    private short version;

    StyleNameRecord(String name)
    {
        super(name);
    }

    @Override
    final void readBody(StringRecordReader reader)
    {
        // The length is read and discarded.
        reader.readLength();
        name4 = reader.getString();
        displayName = reader.getString();
        flags = reader.readInt();
        version = reader.readShort();
    }

    @Override
    final void write(BinaryWriter2 writer)
    {
        writer.writeStringRecord((short)22, getName());
        writer.writeCharsetRecord((short)62, TextEncoding.utf16Le(), getName());
        writer.writeShort((short)recordSize());

        byte[] name4Bytes = writer.getCharset().encode(name4);
        byte[] displayNameBytes = writer.getCharset().encode(displayName);

        // The length adds both strings' encoded bytes to 14; names of 3 and 5 bytes give 22.
        writer.writeLength(name4Bytes.length + displayNameBytes.length + 14);
        writer.writeText(name4);
        writer.writeText(displayName);
        writer.writeInt(flags);
        writer.writeShort(version);
    }

    public final int recordSize()
    {
        return 14;
    }
}
