/*
 * Character set backed by a TextEncoding: decode and decodeText return the converter's decoding,
 * and getByteCount measures one code point's encoded length.
 */
package app.core;

final class TextCodec extends CharacterSet {
    private TextEncoding converter;

    public TextCodec(TextEncoding converter) {
        this.converter = converter;
    }

    public final int getByteCount(int codePoint) {
        return converter.encodedLength(CodePointMath.toChars(codePoint));
    }

    public final String decode(byte[] bytes) {
        return converter.decodeBytes(bytes);
    }

    public final String decodeText(byte[] bytes) {
        return decode(bytes);
    }
}
