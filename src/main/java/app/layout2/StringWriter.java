package app.layout2;

import app.core.PrimitiveWriter;
import app.core.TextEncoding;

/**
 * Writes strings into Word binary structures as UTF-16LE text: the null-terminated form (xsz, as
 * in font names), the form with a 16-bit character count in front (xst, as in string tables) and
 * that form with a null character after it (xstz, as in form field data).
 */
final class StringWriter {

    private StringWriter() {
    }

    /**
     * Writes the text followed by a null character.
     */
    static void writeString(String text, PrimitiveWriter writer) {
        writeString(text, Integer.MAX_VALUE, writer, false, true);
    }

    /**
     * Writes the text in the given code page (two bytes a character for a double-byte one such as
     * 1200), the form CommentReader.readString(reader, count, codePage) reads back. With
     * writeCount a 16-bit character count goes first (CommentReader.readCountedString). A null
     * text counts as empty.
     */
    static void writeString(PrimitiveWriter writer, String text, int codePage, boolean writeCount) {
        String value = text == null ? "" : text;
        if (writeCount) {
            writer.writeLittleEndianShort((short) value.length());
        }
        writer.writeBytes(TextEncoding.forCodePage(codePage).encode(value));
    }

    /**
     * Writes the text as UTF-16LE into a field of exactly byteLength bytes: characters that do not
     * fit are dropped and the rest of the field is filled with zero bytes (a null text counts as
     * empty).
     */
    static void writeFixed(String text, PrimitiveWriter writer, int byteLength) {
        String value = text == null ? "" : text;
        int chars = Math.min(value.length(), byteLength / 2);
        for (int i = 0; i < chars; i++) {
            writer.writeLittleEndianShort((short) value.charAt(i));
        }
        for (int i = chars * 2; i < byteLength; i++) {
            writer.writeByte((byte) 0);
        }
    }

    /**
     * Writes at most maxLength characters of the text (a null text counts as empty). With
     * writeLength a 16-bit count of the characters written goes first; with nullTerminated a null
     * character, which the count does not include, goes after them.
     */
    static void writeString(String text, int maxLength, PrimitiveWriter writer, boolean writeLength,
            boolean nullTerminated) {
        String value = text == null ? "" : text;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
        }
        if (writeLength) {
            writer.writeLittleEndianShort((short) value.length());
        }
        for (int i = 0; i < value.length(); i++) {
            writer.writeLittleEndianShort((short) value.charAt(i));
        }
        if (nullTerminated) {
            writer.writeLittleEndianShort((short) 0);
        }
    }
}
