/*
 * Holds four coordinates for a rectangle's minimum and maximum x and y, with a shared DEFAULT
 * instance, a copy method and a value comparison.
 */
package app.layout2;

import app.core.ObjectUtils;

final class RectBounds {
	/**
	 * Built by the private byte constructor; the marker argument's value is never read.
	 */
	static RectBounds DEFAULT = new RectBounds((byte) 0);
	Coordinate minX = new Coordinate();
	Coordinate minY = new Coordinate();
	Coordinate maxX = new Coordinate();
	Coordinate maxY = new Coordinate();

	RectBounds() {
	}

	private RectBounds(byte marker) {
		this.minX = new Coordinate(3163);
		this.minY = new Coordinate(3163);
		this.maxX = new Coordinate(18437);
		this.maxY = new Coordinate(18437);
	}

	/**
	 * Builds a new instance holding the copy() of each of the four coordinates.
	 */
	final RectBounds copy() {
		RectBounds s = new RectBounds();
		s.minX = this.minX.copy();
		s.minY = this.minY.copy();
		s.maxX = this.maxX.copy();
		s.maxY = this.maxY.copy();
		return s;
	}

	/**
	 * Null gives false and the same instance gives true; otherwise all four coordinates must match
	 * by equalsValue.
	 */
	public final boolean equalsRange(RectBounds rb) {
		if (ObjectUtils.referenceEquals(null, rb)) {
			return false;
		} else if (ObjectUtils.referenceEquals(this, rb)) {
			return true;
		} else {
			return this.minX.equalsValue(rb.minX) && this.minY.equalsValue(rb.minY)
					&& this.maxX.equalsValue(rb.maxX) && this.maxY.equalsValue(rb.maxY);
		}
	}
}
