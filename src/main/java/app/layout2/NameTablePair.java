package app.layout2;

import app.core.TextEncoding;

import java.util.Arrays;

/**
 * The contents file and the default topic of a CHM help file, read from its #WINDOWS and
 * #STRINGS system files. #WINDOWS starts with two little-endian DWORDs, the number of window
 * entries and the size of one entry; in the first entry the DWORDs at 0x60 (contents .hhc file)
 * and 0x68 (default topic) are offsets into #STRINGS, where the names stand zero-terminated. An
 * offset of 0 means the name is not given.
 */
final class NameTablePair {
    private static final int HEADER_SIZE = 8;
    private static final int CONTENTS_OFFSET = 0x60;
    private static final int DEFAULT_TOPIC_OFFSET = 0x68;

    private final String familyName;
    private final String styleName;

    private NameTablePair(String contentsFile, String defaultTopic) {
        this.familyName = contentsFile;
        this.styleName = defaultTopic;
    }

    /** Reads the names from the two system files; missing or short data gives null names. */
    static NameTablePair fromTables(byte[] windows, byte[] strings, TextEncoding encoding) {
        if (windows == null || windows.length < HEADER_SIZE || readInt(windows, 0) == 0) {
            return new NameTablePair(null, null);
        }
        String contents = stringAt(strings, readInt(windows, HEADER_SIZE + CONTENTS_OFFSET), encoding);
        String topic = stringAt(strings, readInt(windows, HEADER_SIZE + DEFAULT_TOPIC_OFFSET), encoding);
        return new NameTablePair(contents, topic);
    }

    /** The default topic file; null when the window gives none. */
    final String getStyleName() {
        return this.styleName;
    }

    /** The contents (.hhc) file; null when the window gives none. */
    final String getFamilyName() {
        return this.familyName;
    }

    /** A little-endian DWORD at position; 0 when the data ends before it. */
    private static int readInt(byte[] data, int position) {
        if (position < 0 || position + 4 > data.length) {
            return 0;
        }
        return (data[position] & 0xFF) | (data[position + 1] & 0xFF) << 8
                | (data[position + 2] & 0xFF) << 16 | (data[position + 3] & 0xFF) << 24;
    }

    /** The zero-terminated string at offset in #STRINGS; null for offset 0 or one past the end. */
    private static String stringAt(byte[] strings, int offset, TextEncoding encoding) {
        if (strings == null || offset <= 0 || offset >= strings.length) {
            return null;
        }
        int end = offset;
        while (end < strings.length && strings[end] != 0) {
            end++;
        }
        return encoding.decodeBytes(Arrays.copyOfRange(strings, offset, end));
    }
}
