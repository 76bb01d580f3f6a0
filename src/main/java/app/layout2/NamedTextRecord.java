/*
 * Record that carries a tag name ahead of its base record's body. readBody reads the tag, then
 * reads the base body only if a 0x2F marker follows. write emits a name record and a charset
 * record, then the record type 51 and the tag text.
 */
package app.layout2;

import app.core.TextEncoding;

final class NamedTextRecord extends FontEmbedRecord
{
    private String tagName;

    NamedTextRecord(String name)
    {
        super(name);
    }

    @Override
    final void readBody(StringRecordReader reader)
    {
        tagName = reader.getString();

        // The marker is peeked, so readShort must consume it before the base body is read.
        if(reader.peekUnsignedShort() == 0x2F)
        {
            reader.readShort();
            super.readBody(reader);
        }
    }

    @Override
    final void write(BinaryWriter2 writer)
    {
        writer.writeStringRecord((short)22, getName());
        writer.writeCharsetRecord((short)62, TextEncoding.utf16Le(), getName());

        writer.writeShort((short)getRecordType());

        writer.writeText(tagName);
    }

    @Override
    public final int getRecordType()
    {
        return 51;
    }

}
