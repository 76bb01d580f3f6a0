/*
 * An OffsetEntry whose kind is always 11 and which only stores the offset it is given.
 */
package app.font.cff;

public class DefaultOffsetEntry implements OffsetEntry {
	private long offset;

	@Override
	public int getKind() {
		return 11;
	}

	@Override
	public long getOffset() {
		return this.offset;
	}

	@Override
	public void setOffset(long offset) {
		this.offset = offset;
	}
}
