/*
 * A UTF-32 text encoding described by code page 12000. It reports a little-endian byte order mark
 * when the inherited preamble flag is set, and TextEncoding.EMPTY_BYTES otherwise.
 */
package app.core;

public final class Utf32Encoding extends LegacyCharsetEntry {
	public Utf32Encoding() {
		this(true);
	}

	public Utf32Encoding(boolean bigEndian) {
		super(new CodePageInfo(12000, "utf-32", "utf-32", "utf-32", "utf-32", 1200, "UTF-32LE"), true);
	}

	/**
	 * FF FE 00 00 is the UTF-32 little-endian byte order mark.
	 */
	protected static final byte[] byteOrderMarkLe = {(byte) 0xFF, (byte) 0xFE, (byte) 0x00, (byte) 0x00};

	@Override
	public final byte[] getByteOrderMark() {
		if (hasPreamble) {
			return byteOrderMarkLe;
		}
		return TextEncoding.EMPTY_BYTES;
	}
}
