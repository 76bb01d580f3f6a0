package app.core;

/**
 * The text encoding named by a font's charset byte (the LOGFONT lfCharSet value: 0 ANSI, 128
 * Shift-JIS, 204 Cyrillic and so on), used to decode font names and count the bytes of a code
 * point.
 */
abstract class CharacterSet {

    /**
     * Charset bytes without a code page of their own, such as 1 (default) and 2 (symbol), use 1252,
     * and so does a code page the runtime cannot encode.
     */
    static CharacterSet fromId(int charsetId) {
        TextEncoding encoding = TextEncoding.forCodePage(CodePageTables2.codePageOrDefault(charsetId, 1252));
        if (encoding == null) {
            encoding = TextEncoding.forCodePage(1252);
        }
        return new TextCodec(encoding);
    }

    /**
     * The number of bytes the code point takes in this charset.
     */
    public abstract int getByteCount(int codePoint);

    public abstract String decode(byte[] bytes);

    /**
     * Decodes a name field; the same as decode.
     */
    public abstract String decodeText(byte[] bytes);
}
