package app.layout2;

import app.core.ByteSink2;
import app.core.DecodingReader;

/**
 * Recognizes the binary e-book containers by their signatures: a compiled HTML help file (Chm,
 * 53) starts with "ITSF"; a Mobipocket book is a Palm database whose type and creator (offset 60)
 * read "BOOKMOBI": an Azw3 book (54) when the MOBI header of its first record gives file version
 * 8 (KF8), else a Mobi book (52). Returns null for any other input.
 */
final class EbookDetector {
    private EbookDetector() {
    }

    static BlockParserState detect(DecodingReader reader) {
        reader.reset();
        ByteSink2 source = reader.source();
        long start = source.getPosition();
        int format = 0;
        try {
            byte[] head = new byte[86];
            int count = readAt(source, start, head);
            if (count >= 4 && matches(head, 0, "ITSF")) {
                format = 53;
            } else if (count >= 86 && matches(head, 60, "BOOKMOBI")) {
                // Record 0 begins at the offset in the first record list entry (big-endian, at 78);
                // its MOBI header follows the 16-byte PalmDOC header, file version at +20.
                long record0 = readInt(head, 78) & 0xFFFFFFFFL;
                byte[] mobi = new byte[24];
                int n = readAt(source, start + record0 + 16, mobi);
                format = n >= 24 && matches(mobi, 0, "MOBI") && readInt(mobi, 20) == 8 ? 54 : 52;
            }
        } finally {
            source.seek(start);
        }
        if (format == 0) {
            return null;
        }
        BlockParserState state = new BlockParserState();
        state.setBlockType(format);
        return state;
    }

    private static int readAt(ByteSink2 source, long position, byte[] buffer) {
        if (position < 0 || position >= source.getLength()) {
            return 0;
        }
        source.seek(position);
        int count = 0;
        while (count < buffer.length) {
            int n = source.read(buffer, count, buffer.length - count);
            if (n <= 0) {
                break;
            }
            count += n;
        }
        return count;
    }

    private static boolean matches(byte[] data, int offset, String ascii) {
        for (int i = 0; i < ascii.length(); i++) {
            if ((data[offset + i] & 0xFF) != ascii.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }
}
