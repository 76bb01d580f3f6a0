package app.core;

import java.nio.charset.Charset;

/**
 * A code-page entry with no plain JVM charset behind it: the Unicode encodings built on their own
 * codecs, and the code pages the JVM does not support. Whether a byte order mark is written is
 * fixed at construction.
 */
class LegacyCharsetEntry extends CharsetTranscoder {
    /** True when encoded output starts with the byte order mark. */
    protected final boolean hasPreamble;

    public LegacyCharsetEntry(CodePageInfo info, boolean hasPreamble) {
        super(info);
        this.hasPreamble = hasPreamble;
    }

    /**
     * Converts through the given charset (such as Utf7Codec) instead of looking one up by name.
     * These encodings write no byte order mark.
     */
    public LegacyCharsetEntry(CodePageInfo info, Charset charset) {
        super(info, charset);
        this.hasPreamble = false;
    }

    /**
     * The byte order mark; none by default.
     */
    public byte[] getByteOrderMark() {
        return TextEncoding.EMPTY_BYTES;
    }

    @Override
    public byte[] getPreamble() {
        return getByteOrderMark();
    }
}
