package app.core;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Collects the text of an enhanced metafile (EMF): the strings of its EMR_EXTTEXTOUTW (84) and
 * EMR_EXTTEXTOUTA (83) records, in record order. The companion of {@link TextExtractor}, which
 * does the same for Windows metafiles.
 */
final class TokenExtractor {
    private static final int EMR_EOF = 14;
    private static final int EMR_EXTTEXTOUTA = 83;
    private static final int EMR_EXTTEXTOUTW = 84;

    private TokenExtractor() {
    }

    static ArrayList<String> extract(byte[] data) {
        ArrayList<String> strings = new ArrayList<>();
        int position = 0;
        while (position + 8 <= data.length) {
            int type = readInt(data, position);
            int size = readInt(data, position + 4);
            if (type == EMR_EOF || size < 8 || position + size > data.length) {
                break;
            }
            if ((type == EMR_EXTTEXTOUTW || type == EMR_EXTTEXTOUTA) && size >= 76) {
                // header 8, bounds 16, graphics mode 4, x and y scale 8, then EMRTEXT: reference
                // point 8, character count 4, string offset 4 (from the record start)
                int count = readInt(data, position + 44);
                int offset = readInt(data, position + 48);
                int bytes = type == EMR_EXTTEXTOUTW ? count * 2 : count;
                if (count > 0 && offset >= 0 && offset + bytes <= size) {
                    String text = new String(data, position + offset, bytes,
                            type == EMR_EXTTEXTOUTW ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
                    Lists.addAndGetIndex(strings, text);
                }
            }
            position += size;
        }
        return strings;
    }

    private static int readInt(byte[] data, int at) {
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8 | (data[at + 2] & 0xFF) << 16 | (data[at + 3] & 0xFF) << 24;
    }
}
