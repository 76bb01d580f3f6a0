/*
 * Holds a Color2 anchor together with a float offset as a mutable pair, set and read only through
 * its accessors.
 */
package app.layout;

import app.core.Color2;

/**
 * Pairs an anchor with an offset.
 */
class Placement {
	private Color2 anchor;
	private float offset;
	
	public Color2 getAnchor() {
		return anchor;
	}
	public void setOffset(float offset) {
		this.offset = offset;
	}
	public void setAnchor(Color2 anchor) {
		this.anchor = anchor;
	}
	public float getOffset() {
		return offset;
	}
}
