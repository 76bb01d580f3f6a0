/*
 * Reads three 16-bit values from a DataReader in a fixed order, and writes them back as
 * little-endian shorts in the same order when visited.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StringUtils2;

/**
 * Holds three counters, each read as a 16-bit little-endian value.
 */
final class BkdRecord implements Visitor2 {
    static boolean debugEnabled;
    int charCount;
    int dcpDepend;
    int flags;

    BkdRecord() {
    }

    BkdRecord(DataReader reader) {
        read(reader);
    }

    private void read(DataReader reader) {
        charCount = reader.readShort();
        dcpDepend = reader.readShort();
        flags = reader.readShort();

        if (debugEnabled) {
            StringUtils2.format("Bkd: itxbxs:{0}, dcpDepend:{1}, flags:{2}",
                    Integer.valueOf(charCount), Integer.valueOf(dcpDepend), Integer.valueOf(flags));
        }
    }

    @Override
    public final void visit(PrimitiveWriter writer) {
        // The casts keep only the low 16 bits, so a field holding 70000 is written as 4464.
        writer.writeLittleEndianShort((short) charCount);
        writer.writeLittleEndianShort((short) dcpDepend);
        writer.writeLittleEndianShort((short) flags);
    }
}
