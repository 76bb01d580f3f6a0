package app.core;

/**
 * Sector arithmetic of a compound file (512-byte sectors). Sector numbers count from the first
 * sector after the 512-byte header, so with the header counted sector n starts at (n + 1) * 512.
 */
final class BookmarkEnd {
    static final int SECTOR_SIZE = 512;

    private BookmarkEnd() {
    }

    /** The byte offset of the sector; afterHeader counts sector numbers from after the header. */
    static long blockOffset(int sector, boolean afterHeader) {
        return ((long) sector + (afterHeader ? 1 : 0)) * SECTOR_SIZE;
    }

    /** The number of the sector that starts at (or holds) the byte position. */
    static int blockIndex(long position, boolean afterHeader) {
        return (int) (position / SECTOR_SIZE) - (afterHeader ? 1 : 0);
    }

    /**
     * Fills the rest of the current sector with 0xFF bytes (unused table entries read as -1,
     * FREESECT); nothing is written when the position is already on a sector boundary.
     */
    static void padBlock(PrimitiveWriter writer) {
        long position = writer.getStream().getPosition();
        int rest = (int) ((SECTOR_SIZE - position % SECTOR_SIZE) % SECTOR_SIZE);
        for (int i = 0; i < rest; i++) {
            writer.writeByte((byte) -1);
        }
    }
}
