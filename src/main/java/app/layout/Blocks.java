package app.layout;

/**
 * The header side of a compound file's sector allocation table (MS-CFB 2.2, 2.5): where the FAT
 * sectors are listed -- the first 109 in the header's DIFAT array, the rest in DIFAT sectors of 127
 * entries each plus the next DIFAT sector's number -- written after the FAT (writeHeader) and read
 * back before it (readTable).
 */
final class Blocks {

    /** Entries of the header's DIFAT array. */
    static final int HEADER_DIFAT = 109;

    /** FAT sector numbers per DIFAT sector (the last entry is the next DIFAT sector). */
    static final int SECTOR_DIFAT = 127;

    static final long FREE_SECTOR = 0xFFFFFFFFL;

    static final long END_OF_CHAIN = 0xFFFFFFFEL;

    /** Where the header's DIFAT array starts. */
    private static final int DIFAT_OFFSET = 76;

    private Blocks() {
    }

    /**
     * Writes the file header at the start of stream for a FAT of fatSectors sectors that starts
     * at sector startSector: the header fields of state (with the FAT sector count and the DIFAT
     * chain set here) and the DIFAT array; FAT sectors beyond the first 109 are listed in DIFAT
     * sectors that follow the FAT. The stream is left at its end.
     */
    static void writeHeader(ByteStream stream, long startSector, int fatSectors, OleHeader state) {
        int difatSectors = fatSectors > HEADER_DIFAT ? (fatSectors - HEADER_DIFAT + SECTOR_DIFAT - 1) / SECTOR_DIFAT : 0;
        long firstDifat = startSector + fatSectors;
        // OleHeader keeps the header's FAT sector count (offset 44) in firstDirSector: its fields
        // from offset 40 on are named one slot off (fatSectorCount is the directory sector count).
        state.firstDirSector = fatSectors;
        state.difatSectorCount = difatSectors;
        state.firstDifatSector = difatSectors > 0 ? firstDifat : END_OF_CHAIN;
        long end = stream.getLength();
        OutputSink out = new OutputSink(stream);
        stream.seek(0L);
        state.writeTo(out);
        for (int i = 0; i < HEADER_DIFAT; i++) {
            out.writeLongAsInt(i < fatSectors ? startSector + i : FREE_SECTOR);
        }
        if (difatSectors > 0) {
            long[] places = difatPlaces(stream, startSector, fatSectors, difatSectors);
            state.firstDifatSector = places[0];
            stream.seek(0L);
            state.writeTo(out);
            int listed = HEADER_DIFAT;
            for (int d = 0; d < difatSectors; d++) {
                stream.seek(Counter.toOffset(places[d], true));
                for (int i = 0; i < SECTOR_DIFAT; i++, listed++) {
                    out.writeLongAsInt(listed < fatSectors ? startSector + listed : FREE_SECTOR);
                }
                out.writeLongAsInt(d + 1 < difatSectors ? places[d + 1] : END_OF_CHAIN);
                end = Math.max(end, stream.getPosition());
            }
        }
        stream.seek(end);
    }

    /**
     * The sectors the DIFAT sectors go to: those the FAT marks as DIFAT sectors (0xFFFFFFFC), in
     * order; the sectors right after the FAT when it marks fewer.
     */
    private static long[] difatPlaces(ByteStream stream, long startSector, int fatSectors, int difatSectors) {
        long[] places = new long[difatSectors];
        int found = 0;
        byte[] sector = new byte[Counter.SECTOR_SIZE];
        for (int f = 0; f < fatSectors && found < difatSectors; f++) {
            stream.seek(Counter.toOffset(startSector + f, true));
            if (stream.read(sector, 0, sector.length) < sector.length) {
                break;
            }
            for (int i = 0; i < Counter.SECTOR_SIZE / 4 && found < difatSectors; i++) {
                if ((intAt(sector, i * 4) & 0xFFFFFFFFL) == 0xFFFFFFFCL) {
                    places[found++] = (long) f * (Counter.SECTOR_SIZE / 4) + i;
                }
            }
        }
        for (int d = found; d < difatSectors; d++) {
            places[d] = startSector + fatSectors + d;
        }
        return places;
    }

    /**
     * The numbers of the fatSectors FAT sectors of the file in stream, from the header's DIFAT
     * array and the DIFAT chain that starts at firstDifatSector (difatSectors long). A chain that
     * ends or cannot be read before all are found marks result incomplete.
     */
    static SectorTable readTable(ByteStream stream, int fatSectors, long firstDifatSector, int difatSectors, LoadResult result) {
        SectorTable table = new SectorTable();
        byte[] header = new byte[HEADER_DIFAT * 4];
        stream.seek((long) DIFAT_OFFSET);
        if (stream.read(header, 0, header.length) < header.length) {
            result.incomplete = true;
            return table;
        }
        for (int i = 0; i < HEADER_DIFAT && table.size() < fatSectors; i++) {
            table.add(intAt(header, i * 4));
        }
        byte[] sector = new byte[Counter.SECTOR_SIZE];
        long next = firstDifatSector;
        for (int d = 0; d < difatSectors && table.size() < fatSectors; d++) {
            if (next == END_OF_CHAIN || next == FREE_SECTOR || Counter.toOffset(next, true) >= stream.getLength()) {
                break;
            }
            stream.seek(Counter.toOffset(next, true));
            if (stream.read(sector, 0, sector.length) < sector.length) {
                break;
            }
            for (int i = 0; i < SECTOR_DIFAT && table.size() < fatSectors; i++) {
                table.add(intAt(sector, i * 4));
            }
            next = intAt(sector, SECTOR_DIFAT * 4) & 0xFFFFFFFFL;
        }
        if (table.size() < fatSectors) {
            result.incomplete = true;
        }
        return table;
    }

    private static int intAt(byte[] bytes, int at) {
        return (bytes[at] & 0xFF) | (bytes[at + 1] & 0xFF) << 8 | (bytes[at + 2] & 0xFF) << 16 | (bytes[at + 3] & 0xFF) << 24;
    }
}
