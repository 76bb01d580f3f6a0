/*
 * Reads and writes a named reference record. Reading keeps a second name and skips the fields
 * around it; writing emits the name twice, code 13, then the second name with its length.
 */
package app.layout2;

import app.core.TextEncoding;

final class NamedObject extends VbaReference {
    private String name3;

    NamedObject(String name) {
        super(name);
    }

    @Override
    final void readBody(StringRecordReader reader) {
        reader.readLength();
        this.name3 = reader.getString();
        reader.readLength();
        reader.readSignedShort();
    }

    @Override
    final void write(BinaryWriter2 writer) {
        writer.writeStringRecord((short)22, getName());
        writer.writeCharsetRecord((short)62, TextEncoding.utf16Le(), getName());
        writer.writeShort((short)getCode());
        // The length is 10 plus the second name's encoded byte count in the writer's charset, e.g.
        // 14 for 4 bytes.
        writer.writeLength(10 + writer.getCharset().encode(getName2()).length);
        writer.writeText(getName2());
        writer.writeLength(0);
        writer.writeEmptyRecord();
    }

    public final String getName2() {
        return this.name3;
    }

    public final int getCode() {
        return 13;
    }
}
