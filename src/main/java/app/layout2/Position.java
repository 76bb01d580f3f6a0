/*
 * A value pairing a packed point x, which holds two floats in a long, with an int y used as a
 * vertex type. Equality requires the exact class Position, equal y and PackedPoint.equal on x, so
 * a subclass instance equals only itself.
 */
package app.layout2;

import app.core.ObjectUtils;
import app.core.PackedPoint;

class Position {
	private long x = 0;
	private int y = 0;

	Position(long x) {
		this(x, 0);
	}

	Position(long x, int y) {
		this.x = x;
		this.y = y;
	}

	private boolean sameAs(Position other) {
		if(ObjectUtils.referenceEquals(null, other))
			return false;
		if(ObjectUtils.referenceEquals(this, other))
			return true;
		return ObjectUtils.areEqual(other.y, this.y) && PackedPoint.equal(other.x, this.x);
	}

	final void setX(long x) {
		this.x = x;
	}

	final long getX() {
		return this.x;
	}

	final int getY() {
		return y;
	}

	final void setY(int y) {
		this.y = y;
	}

	@Override
	public boolean equals(Object obj) {
		if(ObjectUtils.referenceEquals(null, obj))
			return false;
		if(ObjectUtils.referenceEquals(this, obj))
			return true;
		if(obj.getClass() != Position.class)
			return false;
		return this.sameAs((Position)obj);
	}

	@Override
	public int hashCode() {
		int num = y;
		num = num * 397;

		// Multiplies y by 397, then XORs in both 32-bit halves of x.
		num = (int)(num ^ this.x ^ (this.x >>> 32));
		return num;
	}

	@Override
	public String toString() {
		int name = y;
		// x is shown as its low-half float and y through describeVertexType.
		return VertexTypes.describeVertexType(name) + ":{X=" + Float.intBitsToFloat((int)this.x) + ", Y=" + PackedPoint.getY(x) + "}";
	}
}
