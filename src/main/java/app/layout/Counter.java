package app.layout;

/**
 * Sector arithmetic of a compound file with 512-byte sectors (MS-CFB 2.2): sector n starts at byte
 * (n + 1) * 512 of a file, after its 512-byte header, or at n * 512 of a stream without one.
 */
final class Counter {

    static final int SECTOR_SIZE = 512;

    private Counter() {
    }

    /** The sector that starts at (or holds) byte offset; afterHeader when the offset is in a whole file. */
    static long fromOffset(long offset, boolean afterHeader) {
        long sector = offset / SECTOR_SIZE;
        return afterHeader ? sector - 1 : sector;
    }

    /** The byte offset sector starts at; afterHeader when the offset is in a whole file. */
    static long toOffset(long sector, boolean afterHeader) {
        return (afterHeader ? sector + 1 : sector) * SECTOR_SIZE;
    }

    /** Fills the rest of the table sector being written with free entries (0xFFFFFFFF). */
    static void finish(OutputSink writer) {
        long rest = (SECTOR_SIZE - writer.position() % SECTOR_SIZE) % SECTOR_SIZE;
        for (; rest >= 4; rest -= 4) {
            writer.writeLongAsInt(0xFFFFFFFFL);
        }
        for (; rest > 0; rest--) {
            writer.writeByte((byte) 0xFF);
        }
    }
}
