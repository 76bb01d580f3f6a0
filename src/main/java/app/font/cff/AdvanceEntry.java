package app.font.cff;

/**
 * One entry of an advance table: a 32-bit offset and a signed 16-bit value.
 */
public class AdvanceEntry {
	public final int offset;
	public final short value;

	public AdvanceEntry(int offset, short value) {
		this.offset = offset;
		this.value = value;
	}
}
