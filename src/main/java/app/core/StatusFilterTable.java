package app.core;

/**
 * {@code StatusFilterTable} is a concrete subclass of {@link AbstractPageRenderer}
 * that passes the flag through only for a fixed set of codes.
 */
final class StatusFilterTable extends AbstractPageRenderer {

	/**
	 * Constructs a new {@code StatusFilterTable}.
	 *
	 * @param section the associated section
	 * @param pack    the packed value passed to the base class
	 * @param opcode  the font source passed to the base class
	 */
	public StatusFilterTable(Metafile section, long pack, FontSource opcode) {
		super(section, pack, opcode);
	}

	/**
	 * Returns {@code b} for the raster operation codes 0x00440328, 0x00660046,
	 * 0x008800C6, 0x00BB0226 and 0x00EE0086, and {@code false} for all others.
	 *
	 * @param recordType the code to check
	 * @param b          the value returned for the listed codes
	 * @return {@code b} for a listed code, {@code false} otherwise
	 */
	@Override
	public boolean setFlag(int recordType, boolean b) {
		// The case labels are the decimal forms of the codes in the method comment. For example,
		// 4457256 = 0x00440328. b is returned as given, so a listed code can still yield false.
		switch (recordType) {
			case 4457256:
			case 6684742:
			case 8913094:
			case 12255782:
			case 15597702:
				return b;
			default:
				return false;
		}
	}
}
