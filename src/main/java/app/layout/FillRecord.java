/*
 * Serializes a ColumnRange into the byte payload of a record whose sid is 39. fillRecord first
 * adds up the exact length, then writes at fixed offsets: a 4-byte id, one flag byte, a 4-byte
 * position, the name from offset 9, a data block, the comment and, for ranges that have extra
 * strings and are not built in, menu, description, help and status texts. Each ByteWriter call
 * returns the offset after what it wrote, and the next write starts there, so the size arithmetic
 * and the write order must stay in step.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class FillRecord extends BaseRecord
{
    FillRecord() {
        this.sid = 39;
    }
    
    /**
     * Every string costs 4 bytes plus 2 per character, and a null string costs just 4.
     */
    void fillRecord(final ColumnRange columnRange) {
        final String name = columnRange.getName();
        int size;
        if (name != null) {
            // A name "Ab" sizes to 4 + 4 + 9 = 17; with no data (+8) and no comment (+4) the
            // record totals 29 bytes.
            size = 4 + name.length() * 2 + 9;
        }
        else {
            size = 13;
        }
        final byte[] source = columnRange.getData();
        byte[] array = null;
        // The data is copied into a new array before its length is added; when it is absent, 8
        // bytes are reserved instead.
        if (source != null) {
            array = new byte[source.length];
            System.arraycopy(source, 0, array, 0, source.length);
            size += source.length;
        }
        else {
            size += 8;
        }
        int withComment;
        if (columnRange.getComment() != null) {
            withComment = size + (4 + columnRange.getComment().length() * 2);
        }
        else {
            withComment = size + 4;
        }
        int total = withComment;
        // Built-in ranges keep the size without the four extra strings, matching the same test
        // used when writing.
        if (columnRange.hasExtraStrings()) {
            total = withComment;
            if (!columnRange.isBuiltIn()) {
                int withMenu;
                if (columnRange.getMenuText() != null) {
                    withMenu = withComment + (4 + columnRange.getMenuText().length() * 2);
                }
                else {
                    withMenu = withComment + 4;
                }
                int withDescription;
                if (columnRange.getDescription() != null) {
                    withDescription = withMenu + (4 + columnRange.getDescription().length() * 2);
                }
                else {
                    withDescription = withMenu + 4;
                }
                int withHelp;
                if (columnRange.getHelpText() != null) {
                    withHelp = withDescription + (4 + columnRange.getHelpText().length() * 2);
                }
                else {
                    withHelp = withDescription + 4;
                }
                if (columnRange.getStatusText() != null) {
                    total = withHelp + (4 + columnRange.getStatusText().length() * 2);
                }
                else {
                    total = withHelp + 4;
                }
            }
        }
        this.data = new byte[total];
        // The id is masked to 16 bits but still occupies 4 bytes.
        System.arraycopy(ByteEncoder.toBytes(columnRange.getId() & 0xFFFF), 0, this.data, 0, 4);
        this.data[4] = columnRange.getFlags();
        // Position is stored one lower, so position 1 is written as 0.
        System.arraycopy(ByteEncoder.toBytes(columnRange.getPosition() - 1), 0, this.data, 5, 4);
        final int afterName = ByteWriter.writeString(this.data, 9, name);
        int afterData;
        if (array != null) {
            System.arraycopy(array, 0, this.data, afterName, array.length);
            afterData = afterName + array.length;
        }
        else {
            // The reserved 8 bytes stay zero, since a new byte array starts zero-filled.
            afterData = afterName + 8;
        }
        final int afterComment = ByteWriter.writeOptionalString(this.data, afterData, columnRange.getComment());
        if (columnRange.hasExtraStrings() && !columnRange.isBuiltIn()) {
            final int afterMenu = ByteWriter.writeOptionalString(this.data, afterComment, columnRange.getMenuText());
            final int afterDescription = ByteWriter.writeOptionalString(this.data, afterMenu, columnRange.getDescription());
            // The inner call writes the help text after the description and returns the offset
            // where the status text goes.
            ByteWriter.writeOptionalString(this.data, ByteWriter.writeOptionalString(this.data, afterDescription, columnRange.getHelpText()), columnRange.getStatusText());
        }
    }
}
