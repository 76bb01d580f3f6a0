/*
 * Holds a position, flags, level and length. scale divides flags times y by x in float. For
 * example, flags 10, y 3 and x 2 give 15, and x 0 gives an infinite or NaN result rather than an
 * exception.
 */
package app.layout2;

public class LayoutRecord {

	public LayoutRecord(int position, short flags, short level, short length) {
		this.position = position;
		setFlags(flags);
		this.level = level;
		this.length = length;
	}

	public LayoutRecord copy() {
		return new LayoutRecord(getPosition(), getFlags(), getLevel(), getLength());
	}

	public short getFlags() {
		return this.flags;
	}

	public short getLevel() {
		return this.level;
	}

	public short getLength() {
		return this.length;
	}

	public int getPosition() {
		return this.position;
	}

	public float scale(int x, float y) {
		return ((getFlags() * y) / x);
	}

	public void setFlags(short value) {
		this.flags = value;
	}

	private int position;
	private short flags;
	private short level;
	private short length;
}
