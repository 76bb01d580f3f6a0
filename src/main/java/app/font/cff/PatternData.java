package app.font.cff;

import app.core.ArrayOps;
import app.core.ByteSink2;
import app.core.ResourceLoader;

/**
 * The hatch pattern table: 8 bytes per pattern, one per row from the top, bit 7 the leftmost
 * pixel. It is the same resource the core hatch masks are read from, loaded once.
 */
final class PatternData {

    private static final String RESOURCE = "Aspose.Resources.HatchMasks.dat";

    private static byte[] table;

    private PatternData() {
    }

    static synchronized byte[] getTable() {
        if (table == null) {
            ByteSink2 stream;
            try {
                stream = ResourceLoader.readResource(RESOURCE, ArrayOps.class);
            } catch (RuntimeException e) {
                // without the resource only the six basic hatches are known
                table = basicHatches();
                return table;
            }
            try {
                byte[] data = new byte[(int) stream.getLength()];
                stream.readFully(data, 0, data.length);
                table = data;
            } finally {
                stream.close();
            }
        }
        return table;
    }

    /**
     * The six basic hatches (horizontal, vertical, forward diagonal, backward diagonal, cross,
     * diagonal cross), 8 rows each, bit 7 leftmost.
     */
    private static byte[] basicHatches() {
        byte[] t = new byte[6 * 8];
        for (int r = 0; r < 8; r++) {
            t[r] = (byte) (r == 0 ? 0xFF : 0);
            t[8 + r] = (byte) 0x80;
            t[16 + r] = (byte) (0x80 >> r);
            t[24 + r] = (byte) (0x01 << r);
            t[32 + r] = (byte) (r == 0 ? 0xFF : 0x80);
            t[40 + r] = (byte) ((0x80 >> r) | (0x01 << r));
        }
        return t;
    }
}
