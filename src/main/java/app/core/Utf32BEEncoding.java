/*
 * UTF-32 big-endian encoding entry whose preamble is the four-byte byte order mark, or no bytes
 * when created without a preamble; the no-argument constructor turns the preamble on.
 */
package app.core;

public final class Utf32BEEncoding extends LegacyCharsetEntry {
    protected static final byte[] BYTE_ORDER_MARK;

    static {
        BYTE_ORDER_MARK = new byte[]{(byte) 0, (byte) 0, (byte) -2, (byte) -1};
    }

    public Utf32BEEncoding() {
        this(true);
    }

    public Utf32BEEncoding(boolean withPreamble) {
        super(new CodePageInfo(12001, "utf-32BE", "utf-32BE", "utf-32BE", "utf-32BE", 1200), withPreamble);
    }

    @Override
    public final byte[] getPreamble() {
        return this.hasPreamble ? BYTE_ORDER_MARK : TextEncoding.EMPTY_BYTES;
    }
}
