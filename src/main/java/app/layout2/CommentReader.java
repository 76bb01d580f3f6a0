package app.layout2;

import app.core.DataReader;
import app.core.TextEncoding;

/**
 * Reads the strings of Word and OLE binary structures, the read side of {@link StringWriter}:
 * counted strings (xst, 16-bit count and UTF-16LE; or 8-bit count and single-byte text in the
 * old format), null-terminated ones (xstz), strings sized by the enclosing record, and the OLE
 * forms with a 32-bit length in front.
 */
final class CommentReader {

    private CommentReader() {
    }

    /** Cuts the text at its first null character, if there is one. */
    private static String cutAtNull(String text) {
        int index = text.indexOf('\0');
        return index < 0 ? text : text.substring(0, index);
    }

    /**
     * A counted string: with unicode a 16-bit character count and UTF-16LE characters, else an
     * 8-bit count and single-byte (Windows-1252) characters. With nullTerminated the null
     * character after the text, which the count does not include, is read too.
     */
    static String readString(DataReader reader, boolean unicode, boolean nullTerminated) {
        int count = unicode ? reader.readUnsignedShort() : reader.readUnsignedByte();
        String text;
        if (unicode) {
            text = TextEncoding.utf16Le().decodeBytes(reader.readBytes(count * 2));
        } else {
            text = TextEncoding.forCodePage(1252).decodeBytes(reader.readBytes(count));
        }
        if (nullTerminated) {
            reader.skip(unicode ? 2 : 1);
        }
        return text;
    }

    /** Same as {@link #readString(DataReader, boolean, boolean)}. */
    static String readText(DataReader reader, boolean unicode, boolean nullTerminated) {
        return readString(reader, unicode, nullTerminated);
    }

    /**
     * UTF-16LE text filling byteLength bytes of the record, cut at the first null character.
     */
    static String readString(DataReader reader, int byteLength) {
        if (byteLength <= 0) {
            return "";
        }
        return cutAtNull(TextEncoding.utf16Le().decodeBytes(reader.readBytes(byteLength)));
    }

    /**
     * charCount characters in the given code page (two bytes each for a double-byte encoding such
     * as 1200), cut at the first null character.
     */
    static String readString(DataReader reader, int charCount, int codePage) {
        TextEncoding encoding = TextEncoding.forCodePage(codePage);
        byte[] bytes = reader.readBytes(encoding.isSingleByte() ? charCount : charCount * 2);
        return cutAtNull(encoding.decodeBytes(bytes));
    }

    /** A 16-bit character count, then that many characters in the given code page. */
    static String readCountedString(DataReader reader, int codePage) {
        return readString(reader, reader.readUnsignedShort(), codePage);
    }

    /**
     * The OLE form: a 32-bit character count that includes the terminating null, then the
     * UTF-16LE characters.
     */
    static String readString(DataReader reader) {
        return readComment(reader, reader.readLength());
    }

    /** charCount UTF-16LE characters; the last one, the terminating null, is dropped. */
    static String readComment(DataReader reader, int charCount) {
        if (charCount <= 0) {
            return "";
        }
        return cutAtNull(TextEncoding.utf16Le().decodeBytes(reader.readBytes(charCount * 2)));
    }

    /**
     * A 32-bit byte length, then that many bytes of single-byte (Windows-1252) text ending in a
     * null, which is dropped.
     */
    static String readPrefixedString(DataReader reader) {
        int length = reader.readLength();
        if (length <= 0) {
            return "";
        }
        return cutAtNull(TextEncoding.forCodePage(1252).decodeBytes(reader.readBytes(length)));
    }

    /**
     * A 32-bit byte length, then that many bytes of UTF-16LE text. The text keeps its null
     * characters; callers cut it where they need.
     */
    static String readNullTerminated(DataReader reader) {
        int length = reader.readLength();
        if (length <= 0) {
            return "";
        }
        return TextEncoding.utf16Le().decodeBytes(reader.readBytes(length));
    }

    /** byteLength bytes of text in the code page, nulls kept (a font name and its alternative). */
    static String readAnsiString(DataReader reader, int byteLength, int codePage) {
        if (byteLength <= 0) {
            return "";
        }
        return TextEncoding.forCodePage(codePage).decodeBytes(reader.readBytes(byteLength));
    }

    /** byteLength / 2 UTF-16LE characters, nulls kept (a font name and its alternative). */
    static String readUnicodeString(DataReader reader, int byteLength) {
        if (byteLength < 2) {
            return "";
        }
        return TextEncoding.utf16Le().decodeBytes(reader.readBytes(byteLength / 2 * 2));
    }

    /** The raw bytes of length characters: two bytes each when unicode, else one. */
    static byte[] readBytes(DataReader reader, boolean unicode, int length) {
        return reader.readBytes(unicode ? length * 2 : length);
    }

    static void skip(DataReader reader, int byteCount) {
        reader.skip(byteCount);
    }
}
