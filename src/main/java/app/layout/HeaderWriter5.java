package app.layout;

import app.text.codec.ByteEncoder;

/**
 * The 14-byte header each record of a section starts with: the record length (32 bits), the
 * record id (32 bits), the record type (16 bits), a flag byte (bits 1, 2, 4 and 8) with a spare
 * byte, and a count or index (16 bits), all little-endian. SectionParser.parseHeader reads one;
 * write puts one at the start of a record.
 */
class HeaderWriter5 {
    int length;
    int id;
    int type;
    boolean flagOne;
    boolean flagTwo;
    boolean flagFour;
    boolean flagEight;
    int count;
    /**
     * The byte after the flag bits (offset 11, the header's second flags byte): the entry's owner
     * reference as the type-library readers copy it to the entry (readUuidRef stores it swapped).
     */
    int owner;
    /** The upper four bits of the flag byte (offset 10), kept beside owner for the entry. */
    int extra;

    HeaderWriter5() {
    }

    /**
     * The header of the record an entry is written as: its record type, id and index (as count);
     * the length is the size of the record data it is written into.
     */
    HeaderWriter5(Node4 source) {
        this.id = source.id;
        this.type = source.getRecordType();
        this.count = source.index;
        this.length = -1;
    }

    /**
     * Writes the header at the start of data and gives the offset just past it (14).
     */
    int write(byte[] data) {
        int offset = 0;
        offset += ByteEncoder.writeInt(data, offset, this.length < 0 ? data.length : this.length);
        offset += ByteEncoder.writeInt(data, offset, this.id);
        offset += ByteEncoder.writeShort(data, offset, (short) this.type);
        int flags = (this.flagOne ? 0x01 : 0) | (this.flagTwo ? 0x02 : 0) | (this.flagFour ? 0x04 : 0)
                | (this.flagEight ? 0x08 : 0) | ((this.extra & 0x0F) << 4);
        data[offset++] = (byte) flags;
        data[offset++] = (byte) this.owner;
        offset += ByteEncoder.writeShort(data, offset, (short) this.count);
        return offset;
    }

    /**
     * Gives an entry read after this header its id and its index (the header's count), as the
     * section readers do for every entry.
     */
    void copyToBlock(Node4 node) {
        node.id = this.id;
        node.index = this.count;
    }
}
