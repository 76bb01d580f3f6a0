package app.layout;

/**
 * The sector allocation table of a compound file (MS-CFB 2.3, the FAT) as BlockWriter2 builds and
 * reads it: one 32-bit entry per sector, in sector order -- the next sector of the chain the sector
 * belongs to, or a marker (0xFFFFFFFE end of chain, 0xFFFFFFFD a FAT sector, 0xFFFFFFFC a DIFAT
 * sector, 0xFFFFFFFF free). The entries are kept as the little-endian bytes the table is written as.
 */
class SectorTable {

    private final ByteBuffer2 entries = new ByteBuffer2();

    /** The number of entries. */
    int size() {
        return (int) (this.entries.getLength() / 4);
    }

    /** Appends an entry. */
    void add(int entry) {
        this.entries.setPosition(this.entries.getLength());
        this.entries.write(app.text.codec.ByteEncoder.toBytes(entry), 0, 4);
    }

    /** The entry at index, as an unsigned 32-bit value. */
    long get(long index) {
        byte[] bytes = this.entries.getBuffer();
        int at = (int) (index * 4);
        return ((bytes[at] & 0xFF) | (bytes[at + 1] & 0xFF) << 8 | (bytes[at + 2] & 0xFF) << 16 | (bytes[at + 3] & 0xFF) << 24) & 0xFFFFFFFFL;
    }

    /** The entries as written: 4 little-endian bytes each, getLength() bytes in all. */
    ByteBuffer2 getBuffer() {
        return this.entries;
    }
}
