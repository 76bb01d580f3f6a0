package app.core;

/**
 * UTF-8, code page 65001. Whether encoded output starts with the byte order mark EF BB BF is fixed
 * at construction; the code-page table's instance writes it, writers that must not pass false.
 */
public final class OdfOptions extends LegacyCharsetEntry
{
	protected static final byte[] BYTE_ORDER_MARK = new byte[] {(byte)0xef, (byte)0xbb, (byte)0xbf};

	public OdfOptions() {
		this(true);
	}

	public OdfOptions(boolean withByteOrderMark) {
		super(new CodePageInfo(65001, "utf-8", "utf-8", "utf-8", "utf-8", 1200, "UTF-8"), withByteOrderMark);
	}

	@Override
	public final byte[] getByteOrderMark() {
		if (hasPreamble) {
			return BYTE_ORDER_MARK;
		}
		return TextEncoding.EMPTY_BYTES;
	}
}
