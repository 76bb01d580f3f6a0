package app.core;

/**
 * One encoding record of a font's cmap table: the platform and encoding it serves, the format of
 * its subtable, and the subtable's absolute position in the font file.
 */
final class CmapRecord {
    private final int platformId;
    private final int encodingId;
    private final int format;
    private final long offset;

    CmapRecord(int platformId, int encodingId, int format, long offset) {
        this.platformId = platformId;
        this.encodingId = encodingId;
        this.format = format;
        this.offset = offset;
    }

    final int getPlatformId() {
        return this.platformId;
    }

    final int getEncodingId() {
        return this.encodingId;
    }

    final int getFormat() {
        return this.format;
    }

    /**
     * Where the subtable starts, counted from the start of the font file.
     */
    final long getOffset() {
        return this.offset;
    }
}
