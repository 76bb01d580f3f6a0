/*
 * Big-endian UTF-16 encoding whose preamble is the FE FF byte order mark, unless it was built
 * without one.
 */
package app.core;

public final class Utf16BeEncoding extends LegacyCharsetEntry
{
	// region Fields
	protected static final byte[] BYTE_ORDER_MARK = new byte[] {(byte)0xfe, (byte)0xff};
	// endregion

	// region Public Constructors
	public Utf16BeEncoding() {
		// The no-argument form includes the byte order mark.
		this(true);
	}
	public Utf16BeEncoding(boolean withByteOrderMark) {
		super(new CodePageInfo(1201, "utf-16BE", "utf-16BE", "utf-16BE", "utf-16BE", 1200), withByteOrderMark);
	}
	// endregion

	// region Public Methods
	@Override
	public final byte[] getPreamble()
	{
		if (hasPreamble)
		{
			return BYTE_ORDER_MARK;
		}
		// Without the mark, an empty array is returned rather than null.
		return TextEncoding.EMPTY_BYTES;
	}
	// endregion
}
