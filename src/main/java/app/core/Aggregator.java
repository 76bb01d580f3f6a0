package app.core;

/**
 * Finds an enhanced metafile embedded in a Windows metafile: Windows stores the EMF a WMF was
 * made from in META_ESCAPE (0x0626) MFCOMMENT records with the "WMFC" identifier and comment type
 * 1, split over as many records as needed. Each record carries its part's size and the number of
 * bytes still to come; the parts are joined in order.
 */
final class Aggregator {
    private static final int META_ESCAPE = 0x0626;
    private static final int MFCOMMENT = 0x000F;
    private static final long WMFC = 0x43464D57L;

    private Aggregator() {
    }

    /** The embedded EMF's bytes, or null when the metafile has none (or its parts are broken). */
    static byte[] readBytes(Metafile metafile) {
        if (metafile == null || metafile.getType() != 2) {
            return null;
        }
        final java.io.ByteArrayOutputStream parts = new java.io.ByteArrayOutputStream();
        final byte[][] result = new byte[1][];
        final WmfRecordWalker[] walker = new WmfRecordWalker[1];
        walker[0] = new WmfRecordWalker(metafile, () -> {
            WmfRecord record = walker[0].getRecord();
            if (record.getType() != META_ESCAPE || record.getSize() < 38) {
                return true;
            }
            StreamReader reader = walker[0].getReader();
            if ((reader.readShort() & 0xFFFF) != MFCOMMENT) {
                return true;
            }
            reader.readShort(); // byte count of the comment
            if ((reader.readInt() & 0xFFFFFFFFL) != WMFC || reader.readInt() != 1) {
                return true;
            }
            reader.readInt(); // version
            reader.readShort(); // checksum
            reader.readInt(); // flags
            reader.readInt(); // comment record count
            long partSize = reader.readInt() & 0xFFFFFFFFL;
            long remaining = reader.readInt() & 0xFFFFFFFFL;
            reader.readInt(); // size of the whole EMF
            if (partSize > record.getSize() - 38) {
                return false;
            }
            byte[] part = reader.readBytes((int) partSize);
            parts.write(part, 0, part.length);
            if (remaining == 0) {
                result[0] = parts.toByteArray();
                return false;
            }
            return true;
        });
        walker[0].parse();
        return result[0];
    }
}
