package app.layout;

import app.text.codec.ByteEncoder;

// Strings are stored as a 16-bit char count, a flag byte (0 = one byte per char, 1 = two bytes per char) and the chars.
class ByteWriter {
    /**
     * Counts the flag byte plus the chars, but not the 2-byte count. Null gives 0 and empty gives
     * 1. For example, "abc" gives 4, and a 3-char string that needs two bytes per char gives 7.
     */
    static int encodedLength(String str) {
        if (str == null) {
            return 0;
        }
        final boolean latin1 = isLatin1(str);
        int length = str.length() + 1;
        if (!latin1) {
            length += str.length();
        }
        return length;
    }

    /**
     * Writes the count, the flag and the chars, and returns how many bytes were written. Null and
     * empty both become 3 zero bytes: count 0 and flag 0.
     */
    static int writeString(byte[] data, int offset, String str) {
        if (StringUtil.isEmpty(str)) {
            data[offset] = 0;
            data[offset + 1] = 0;
            data[offset + 2] = 0;
            return 3;
        }
        final byte[] encoded = toLatin1Bytes(str);
        // The count takes two bytes and readers take it back as unsigned, so it covers 0 to 65535.
        System.arraycopy(ByteEncoder.toBytes((short) str.length()), 0, data, offset, 2);
        // A byte count equal to the char count means the one-byte form was chosen. The flag is the
        // inverse: 0 for one byte per char, 1 for two.
        byte isLatin = (byte) ((encoded.length == str.length()) ? 1 : 0);
        data[offset + 2] = (byte) (isLatin ^ 0x1);
        System.arraycopy(encoded, 0, data, offset + 3, encoded.length);
        return encoded.length + 3;
    }

    /**
     * Same layout as writeString, but the caller supplies bytes already produced by toLatin1Bytes
     * or encodeChars.
     */
    static int writeEncoded(byte[] data, int offset, byte[] encoded, String str) {
        // An empty string writes only the 3-byte header: count 0 and flag 0.
        if (str.length() == 0) {
            data[offset] = 0;
            data[offset + 1] = 0;
            data[offset + 2] = 0;
            return 3;
        }
        System.arraycopy(ByteEncoder.toBytes((short) str.length()), 0, data, offset, 2);
        byte isLatin = (byte) ((encoded.length == str.length()) ? 1 : 0);
        data[offset + 2] = (byte) (isLatin ^ 0x1);
        System.arraycopy(encoded, 0, data, offset + 3, encoded.length);
        return encoded.length + 3;
    }

    /**
     * Writes at pos[0] and moves pos[0] past what was written. Null is marked by two 0xFF count
     * bytes with no flag byte. An empty string takes 3 bytes: count 0 and flag 0.
     */
    static int writeStringAdvance(byte[] data, int[] pos, String str) {
        int written;
        if (str == null) {
            data[pos[0]++] = -1;
            data[pos[0]++] = -1;
            written = 2;
        } else {
            System.arraycopy(ByteEncoder.toBytes((short) str.length()), 0, data, pos[0], 2);
            pos[0] += 2;
            int n = writeStringBody(data, pos[0], str);
            pos[0] += n;
            written = 2 + n;
        }
        return written;
    }

    /**
     * Reads a string written by writeString without moving any position. Only flag 1 means two
     * bytes per char; any other flag is read as one byte per char.
     */
    static String readString(byte[] data, int offset) {
        final int length = ByteEncoder.readShort(data, offset) & 0xFFFF;
        String result;
        if (data[offset + 2] == 1) {
            result = TextDecoder.unicode().decode(data, offset + 3, length * 2);
        } else {
            // One-byte chars are widened by putting each byte in the even slot of a pair with a
            // zero odd byte. This is the reverse of the narrowing in toLatin1Bytes.
            final byte[] buf = new byte[length * 2];
            for (int i = 0; i < length; ++i) {
                buf[i * 2] = data[offset + 3 + i];
            }
            result = TextDecoder.unicode().decode(buf, 0, buf.length);
        }
        return result;
    }

    /**
     * A binary workbook (XLSB) wide string at offset: a 4-byte character count, then the UTF-16LE
     * characters. With nullable, the count 0xFFFFFFFF (the null of a nullable wide string) gives
     * null; without it the same count reads as an empty string. A count running past the data is
     * cut at its end.
     */
    static String readText(byte[] data, int offset, boolean nullable) {
        final int count = ByteEncoder.readInt(data, offset);
        if (count == -1) {
            return nullable ? null : "";
        }
        if (count <= 0) {
            return "";
        }
        final int chars = (int) Math.min((long) count, (long) (data.length - offset - 4) / 2);
        return chars <= 0 ? "" : TextDecoder.unicode().decode(data, offset + 4, chars * 2);
    }

    /**
     * The formulas of a binary workbook future-record header (FRTFormulas) at pos[0]: a 4-byte
     * count, then each formula as cce (4 bytes), rgce (cce bytes), cb (4 bytes) and rgcb (cb bytes),
     * kept whole (with its cce and cb fields) as one block; pos[0] is moved past the list. A count
     * of 0 gives an empty array; a block running past the data is cut at its end.
     */
    static byte[][] readByteArrays(byte[] data, int[] pos) {
        final int count = ByteEncoder.readInt(data, pos[0]);
        pos[0] += 4;
        if (count <= 0) {
            return new byte[0][];
        }
        final byte[][] blocks = new byte[count][];
        for (int i = 0; i < count && pos[0] + 4 <= data.length; i++) {
            final int cce = Math.max(0, ByteEncoder.readInt(data, pos[0]));
            final int cb = pos[0] + 8 + cce <= data.length ? Math.max(0, ByteEncoder.readInt(data, pos[0] + 4 + cce)) : 0;
            final int length = (int) Math.min(8L + cce + cb, (long) (data.length - pos[0]));
            blocks[i] = new byte[length];
            System.arraycopy(data, pos[0], blocks[i], 0, length);
            pos[0] += length;
        }
        return blocks;
    }

    /**
     * Reads a string kept in a fixed-size area (the 64-byte font name of a differential format):
     * the char count in the byte at offset, the flag at offset + 1 (0 one byte per char, otherwise
     * two) and the chars from offset + 2, the layout writeStringBody fills behind the count byte.
     * A zero count (a name that was not set) gives null.
     */
    static String readFixedString(byte[] data, int offset) {
        final int charCount = data[offset] & 0xFF;
        if (charCount == 0) {
            return null;
        }
        return decodeChars(data, offset + 2, data[offset + 1] == 0, charCount);
    }

    /**
     * Reads charCount one-byte chars starting at offset. There is no count or flag header.
     */
    static String readRawUnicode(byte[] data, int offset, int charCount) {
        final byte[] buf = new byte[charCount * 2];
        for (int i = 0; i < charCount; ++i) {
            buf[i * 2] = data[offset + i];
        }
        return TextDecoder.unicode().decode(buf);
    }

    /**
     * A one-byte source spans charCount bytes and a two-byte source spans charCount * 2.
     */
    static String decodeChars(byte[] data, int offset, boolean latin1, int charCount) {
        String result;
        if (!latin1) {
            result = TextDecoder.unicode().decode(data, offset, charCount * 2);
        } else {
            final byte[] buf = new byte[charCount * 2];
            for (int i = 0; i < charCount; ++i) {
                buf[i * 2] = data[offset + i];
            }
            result = TextDecoder.unicode().decode(buf, 0, buf.length);
        }
        return result;
    }

    /**
     * Like decodeChars, but the read ends at maxEnd. For example, offset 10, charCount 5 and
     * one-byte chars with maxEnd 12 decode only 2 chars.
     */
    static String decodeCharsClamped(byte[] data, int offset, boolean latin1, int charCount, int maxEnd) {
        String result;
        if (!latin1) {
            int len = charCount * 2;
            if (offset + len > maxEnd) {
                if (offset > maxEnd) {
                    return "";
                }
                len = maxEnd - offset;
            }
            result = TextDecoder.unicode().decode(data, offset, len);
        } else {
            if (offset + charCount > maxEnd) {
                if (offset > maxEnd) {
                    return "";
                }
                charCount = maxEnd - offset;
            }
            final byte[] buf = new byte[charCount * 2];
            for (int i = 0; i < charCount; ++i) {
                buf[i * 2] = data[offset + i];
            }
            result = TextDecoder.unicode().decode(buf, 0, buf.length);
        }
        return result;
    }

    /**
     * Reads a string written by writeString at pos[0] and moves pos[0] past it (the cursor form of
     * readString(data, offset); see readStringAt).
     */
    static String readString(byte[] data, int[] pos) {
        return readStringAt(data, pos);
    }

    /**
     * Moves pos[0] past the string: 3 + n bytes for one-byte chars, 3 + 2n for two-byte chars. A
     * zero count gives null and skips 3 bytes whatever the flag says.
     */
    static String readStringAt(byte[] data, int[] pos) {
        final int charCount = ByteEncoder.readShort(data, pos[0]) & 0xFFFF;
        String result;
        if (charCount == 0) {
            result = null;
            pos[0] += 3;
        } else if (data[pos[0] + 2] == 1) {
            result = TextDecoder.unicode().decode(data, pos[0] + 3, charCount * 2);
            pos[0] += 3 + charCount * 2;
        } else {
            final byte[] buf = new byte[charCount * 2];
            for (int i = 0; i < charCount; ++i) {
                buf[i * 2] = data[pos[0] + 3 + i];
            }
            result = TextDecoder.unicode().decode(buf, 0, buf.length);
            pos[0] += 3 + charCount;
        }
        return result;
    }

    /**
     * The caller has already read the count, so pos[0] points at the flag byte. Flag 0 means one
     * byte per char; any other value means two.
     */
    static String readStringCounted(byte[] data, int[] pos, int charCount) {
        final boolean isLatin = data[pos[0]] == 0;
        ++pos[0];
        final String str = decodeChars(data, pos[0], isLatin, charCount);
        pos[0] += charCount;
        if (!isLatin) {
            pos[0] += charCount;
        }
        return str;
    }

    /**
     * pos[0] moves by the full declared length even when decoding was clamped at maxEnd, so it can
     * end up past maxEnd.
     */
    static String readStringLimited(byte[] data, int[] pos, int charCount, int maxEnd) {
        final boolean isLatin = data[pos[0]] == 0;
        ++pos[0];
        final String str = decodeCharsClamped(data, pos[0], isLatin, charCount, maxEnd);
        pos[0] += charCount;
        if (!isLatin) {
            pos[0] += charCount;
        }
        return str;
    }

    /**
     * Returns null when len is below 1. Otherwise it returns the two-byte form if any char has a
     * non-zero odd byte, and the one-byte form if none does. Callers tell the two apart by
     * comparing the length with len.
     */
    static byte[] encodeChars(char[] src, int srcOffset, int len) {
        if (len < 1) {
            return null;
        }
        final byte[] raw = TextDecoder.unicode().encodeChars(src, srcOffset, len);
        for (int i = 0; i < raw.length / 2; ++i) {
            if (raw[i * 2 + 1] != 0) {
                return raw;
            }
        }
        final byte[] result = new byte[raw.length / 2];
        for (int j = 0; j < raw.length / 2; ++j) {
            result[j] = raw[j * 2];
        }
        return result;
    }

    /**
     * Writes the flag byte and the chars without a count. Null or empty writes just a 0 flag and
     * returns 1.
     */
    static int writeStringBody(byte[] data, int offset, String str) {
        final byte[] encoded = toLatin1Bytes(str);
        if (encoded == null) {
            data[offset] = 0;
            return 1;
        }
        final byte isLatin = (byte) ((encoded.length == str.length()) ? 1 : 0);
        data[offset] = (byte) (isLatin ^ 0x1);
        System.arraycopy(encoded, 0, data, offset + 1, encoded.length);
        return encoded.length + 1;
    }

    /**
     * Like readStringAt, but a one-byte string that would run past the array end gives null, and
     * pos[0] is left at data.length.
     */
    static String readStringBounded(byte[] data, int[] pos) {
        final int base = pos[0];
        final int charCount = ByteEncoder.readShort(data, base) & 0xFFFF;
        String result;
        if (charCount == 0) {
            result = null;
            pos[0] = base + 3;
        } else {
            if (data[base + 2] == 1) {
                result = TextDecoder.unicode().decode(data, base + 3, charCount * 2);
                pos[0] = base + 3 + charCount * 2;
            } else {
                // Stop at the end of the buffer when the one-byte chars would run past it
                if (base + 3 + charCount > data.length) {
                    pos[0] = data.length;
                    return null;
                }
                final byte[] buf = new byte[charCount * 2];
                for (int i = 0; i < charCount; ++i) {
                    buf[i * 2] = data[base + 3 + i];
                }
                result = TextDecoder.unicode().decode(buf, 0, buf.length);
                pos[0] = base + 3 + charCount;
            }
        }
        return result;
    }

    /**
     * Null and empty count as one-byte. Otherwise it is true only when every char's odd byte is
     * zero.
     */
    static boolean isLatin1(String str) {
        if (StringUtil.isEmpty(str)) {
            return true;
        }
        final byte[] raw = TextDecoder.unicode().encode(str);
        for (int i = 0; i < raw.length / 2; ++i) {
            if (raw[i * 2 + 1] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The chars of str as toLatin1Bytes gives them (one byte each when all are Latin-1, else the
     * UTF-16LE bytes), but never null: null or empty gives an empty array.
     */
    static byte[] encode(String str) {
        final byte[] encoded = toLatin1Bytes(str);
        return encoded == null ? new byte[0] : encoded;
    }

    /**
     * Returns null for null or empty. Otherwise a 3-char string gives 3 bytes when every odd byte
     * is zero, and the 6 two-byte bytes otherwise.
     */
    static byte[] toLatin1Bytes(String str) {
        if (StringUtil.isEmpty(str)) {
            return null;
        }
        final byte[] raw = TextDecoder.unicode().encode(str);
        for (int i = 0; i < raw.length / 2; ++i) {
            if (raw[i * 2 + 1] != 0) {
                return raw;
            }
        }
        final byte[] result = new byte[raw.length / 2];
        for (int j = 0; j < raw.length / 2; ++j) {
            result[j] = raw[j * 2];
        }
        return result;
    }

    /*
     * The XLSB forms: a wide string is a 4-byte character count followed by the UTF-16LE
     * characters (a nullable one writes the count 0xFFFFFFFF for null); a cell range (RfX) is four
     * 4-byte values: first row, last row, first column, last column.
     */

    /** Writes text as a wide string at offset and returns the offset after it (null writes an empty string). */
    static int writeText(byte[] data, int offset, String text) {
        String s = text == null ? "" : text;
        ByteEncoder.writeInt(data, offset, s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            data[offset + 4 + i * 2] = (byte) c;
            data[offset + 5 + i * 2] = (byte) (c >> 8);
        }
        return offset + 4 + s.length() * 2;
    }

    /** Writes text as a nullable wide string at offset and returns the offset after it. */
    static int writeOptionalString(byte[] data, int offset, String text) {
        if (text == null) {
            ByteEncoder.writeInt(data, offset, -1);
            return offset + 4;
        }
        return writeText(data, offset, text);
    }

    /** Same as {@link #writeOptionalString}: a nullable wide string (4 + 2n bytes, 4 for null). */
    static int writeNullableString(byte[] data, int offset, String text) {
        return writeOptionalString(data, offset, text);
    }

    /** Writes range as an RfX (16 bytes) at offset. */
    static void writeRange(CellRange range, byte[] data, int offset) {
        ByteEncoder.writeInt(data, offset, range.firstRow);
        ByteEncoder.writeInt(data, offset + 4, range.lastRow);
        ByteEncoder.writeInt(data, offset + 8, range.firstColumn);
        ByteEncoder.writeInt(data, offset + 12, range.lastColumn);
    }

    /** The cell range of the RfX at offset. */
    static CellRange readBounds(byte[] data, int offset) {
        return new CellRange(ByteEncoder.readInt(data, offset), ByteEncoder.readInt(data, offset + 8),
                ByteEncoder.readInt(data, offset + 4), ByteEncoder.readInt(data, offset + 12));
    }

    /** Writes ranges (CellRange) as a range list at offset: a 4-byte count, then one RfX each (readRangeList reads it back). */
    static void writeItems(java.util.List ranges, byte[] data, int offset) {
        ByteEncoder.writeInt(data, offset, ranges.size());
        for (int i = 0; i < ranges.size(); i++) {
            writeRange((CellRange) ranges.get(i), data, offset + 4 + i * 16);
        }
    }

    /** The cell ranges of a range list at offset: a 4-byte count, then that many RfX. */
    static java.util.ArrayList readRangeList(byte[] data, int offset) {
        int count = ByteEncoder.readInt(data, offset);
        java.util.ArrayList ranges = new java.util.ArrayList(Math.max(count, 0));
        for (int i = 0; i < count; i++) {
            ranges.add(readBounds(data, offset + 4 + i * 16));
        }
        return ranges;
    }

    /**
     * The name a sheet of a single-sheet external file gets: the file name of path without its
     * folders ("C:\\data\\Book1.csv" gives "Book1.csv"); "" for a null path.
     */
    static String toSheetName(String path) {
        if (path == null) {
            return "";
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(slash + 1);
    }

    /**
     * The 16-byte GUID at offset as text in registry form, {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}:
     * the first three fields are stored little-endian, the last eight bytes in order.
     */
    static String readGuid(byte[] data, int offset) {
        StringBuilder sb = new StringBuilder(38).append('{');
        int[] order = {3, 2, 1, 0, -1, 5, 4, -1, 7, 6, -1, 8, 9, -1, 10, 11, 12, 13, 14, 15};
        for (int i : order) {
            if (i < 0) {
                sb.append('-');
            } else {
                sb.append(String.format("%02X", data[offset + i] & 0xFF));
            }
        }
        return sb.append('}').toString();
    }
}
