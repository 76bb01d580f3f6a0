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
            ByteSink2 stream = ResourceLoader.readResource(RESOURCE, ArrayOps.class);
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
}
