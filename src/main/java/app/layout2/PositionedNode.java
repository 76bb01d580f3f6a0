/*
 * Places a box against an offset: start and end are the box's default outer top and bottom minus
 * that offset, read fresh on each call.
 */
package app.layout2;

final class PositionedNode {

	/**
	 * Integer.MIN_VALUE marks the cache as empty, so storing that value also reads as empty.
	 */
	private int cachedOffset=Integer.MIN_VALUE;
	private LayoutBox2 node;
	private int offset;
	
	PositionedNode(LayoutBox2 node,int relPos) {
		this.node = node;
		this.offset = relPos;
	}
	
	final int getStart() {
		return this.node.getDefaultOuter().getTop()-this.offset;
	}

	final int getEnd() {
		return this.node.getDefaultOuter().getBottom()-this.offset;
	}

	final LayoutBox2 getNode() {
		return node;
	}
	
	final void setCachedOffset(int offset) {
		this.cachedOffset = offset;
	}
	
	final boolean isCacheEmpty() {
		return cachedOffset==Integer.MIN_VALUE;
	}
	
	final int getCachedOffset() {
		return cachedOffset;
	}
}
