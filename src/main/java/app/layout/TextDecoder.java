package app.layout;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A text encoding. unicode() is UTF-16 little-endian, two bytes a character, as the binary
 * formats store text; latin1() is the one-byte form of such text; ansi() is Windows-1252; the
 * default is UTF-8.
 */
public class TextDecoder {

    private static final TextDecoder UNICODE = new TextDecoder(StandardCharsets.UTF_16LE);

    private static final TextDecoder LATIN1 = new TextDecoder(StandardCharsets.ISO_8859_1);

    private static final TextDecoder UTF8 = new TextDecoder(StandardCharsets.UTF_8);

    private final Charset charset;

    public TextDecoder(Charset charset) {
        this.charset = charset;
    }

    public static TextDecoder unicode() {
        return UNICODE;
    }

    public static TextDecoder latin1() {
        return LATIN1;
    }

    public static TextDecoder ansi() {
        return forCodePage(1252);
    }

    public static TextDecoder getDefault() {
        return UTF8;
    }

    public static TextDecoder forName(String name) {
        return new TextDecoder(Charset.forName(name));
    }

    /**
     * The encoding of a Windows code page number, such as 1251 for Cyrillic or 932 for Japanese.
     */
    public static TextDecoder forCodePage(int codePage) {
        String name;
        switch (codePage) {
            case 1200:
                return UNICODE;
            case 1201:
                name = "UTF-16BE";
                break;
            case 65001:
                return UTF8;
            case 28591:
                return LATIN1;
            case 20127:
                name = "US-ASCII";
                break;
            case 932:
                name = "windows-31j";
                break;
            case 936:
                name = "GBK";
                break;
            case 949:
                name = "x-windows-949";
                break;
            case 950:
                name = "Big5";
                break;
            case 10000:
                name = "x-MacRoman";
                break;
            case 874:
                name = "x-windows-874";
                break;
            default:
                name = codePage >= 1250 && codePage <= 1258 ? "windows-" + codePage : "cp" + codePage;
                break;
        }
        return new TextDecoder(Charset.forName(name));
    }

    public Charset getCharset() {
        return charset;
    }

    public String decode(byte[] data) {
        return new String(data, charset);
    }

    public String decode(byte[] data, int offset, int length) {
        return new String(data, offset, length, charset);
    }

    public byte[] encode(String text) {
        return text.getBytes(charset);
    }

    /**
     * Encodes length characters from offset into out at outOffset and returns the bytes written.
     */
    public int encodeChars(char[] chars, int offset, int length, byte[] out, int outOffset) {
        ByteBuffer bytes = charset.encode(CharBuffer.wrap(chars, offset, length));
        int n = bytes.remaining();
        bytes.get(out, outOffset, n);
        return n;
    }

    /**
     * Encodes length characters from offset and returns the bytes.
     */
    public byte[] encodeChars(char[] chars, int offset, int length) {
        return encode(new String(chars, offset, length));
    }

    public int encodeString(String text, int start, int length, byte[] out, int outOffset) {
        return encodeChars(text.toCharArray(), start, length, out, outOffset);
    }

    @Override
    public String toString() {
        return charset.name();
    }
}
