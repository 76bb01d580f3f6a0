package app.layout2;

import app.core.ObjectUtils;
import app.core.Preconditions;

/**
 * A 3-D rotation (a:rot of a camera or light rig): top is the latitude (about the x axis),
 * bottom the longitude (about the y axis) and inside-vertical the revolution (about the z axis).
 * Any of them may be null.
 */
final class CellBorders2 implements Cloneable {
	private ClockTime top;
	private ClockTime bottom;
	private ClockTime insideVertical;

	private Object duplicate() {
		try {
			return this.clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	final void setInsideVertical(ClockTime value) {
		insideVertical = value;
	}

	final void setBottom(ClockTime value) {
		bottom = value;
	}

	final void setTop(ClockTime value) {
		top = value;
	}

	final ClockTime getInsideVertical() {
		return insideVertical;
	}

	@Override
	public final boolean equals(Object value) {
		if (value == this)
			return true;

		// Differing hashes or classes return false before any field is compared.
		if (!Preconditions.sameHashAndClass(this, value))
			return false;

		CellBorders2 thatBorders = (CellBorders2)value;

		return ObjectUtils.equalsNullSafe(
				thatBorders.top, this.top)
				&& ObjectUtils.equalsNullSafe(thatBorders.bottom, this.bottom)
				&& ObjectUtils.equalsNullSafe(thatBorders.insideVertical, this.insideVertical);
	}

	final ClockTime getBottom() {
		return bottom;
	}

	final ClockTime getTop() {
		return top;
	}

	@Override
	public final int hashCode() {
		// XOR of the non-null border hashes. A null border adds nothing, which matches the
		// null-safe field comparison in equals.
		int hash = 0;

		if (top != null)
			hash ^= top.hashCode();

		if (bottom != null)
			hash ^= bottom.hashCode();

		if (insideVertical != null)
			hash ^= insideVertical.hashCode();

		return hash;
	}

	final CellBorders2 copy() {
		// Shallow clone first, then each non-null border is replaced by its own copy, so the
		// result shares no ClockTime with this one.
		CellBorders2 ret = (CellBorders2)duplicate();

		if (top != null)
			ret.top = top.copy();

		if (bottom != null)
			ret.bottom = bottom.copy();

		if (insideVertical != null)
			ret.insideVertical = insideVertical.copy();

		return ret;
	}
}
