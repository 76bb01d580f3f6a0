/*
 * A node in a mesh linked both ways along sibling and line directions, holding a packed (x, y)
 * point and four LineFormat bounds. computeState compares the bounds around the node to set edge
 * flags and a state that the isCrossing, isOverlapping, isEnclosing and isContained predicates
 * read, so it must run after links and bounds are set. The find and split methods walk or extend
 * the links, and the bound getters fall back to LineFormat.defaultInstance at the mesh edges.
 */
package app.layout2;

import app.core.PackedPoint;

final class LayoutNode8 {
	private LayoutNode8 nextSibling;
	private LayoutNode8 previousSibling;
	private LayoutNode8 nextLine;
	private LayoutNode8 previousLine;
	private LineFormat leftBound;
	private LineFormat topBound;
	private LineFormat bottomBound;
	private LineFormat rightBound;
	private int state;
	/**
	 * Edge bits set by computeState: 1 left, 2 right, 4 top, 8 bottom.
	 */
	private int flags;
	private int direction;
	/**
	 * The low 32 bits hold the float bits of x; y is read through PackedPoint.getY.
	 */
	private long bits;

	LayoutNode8() {
		this.bits = 0L;
	}
	
	// Walks back along previousLine until a node with a next sibling, or the first node, is found.
	private static LayoutNode8 findHead(LayoutNode8 node) {
		// The start node's own nextSibling is never tested, and a null start returns null.
		LayoutNode8 currentNode = node;
		while (currentNode != null) {
			LayoutNode8 previousNode = currentNode;
			currentNode = currentNode.previousLine;
			if (currentNode == null) {
				return previousNode;
			}
			if (currentNode.nextSibling != null) {
				return currentNode;
			}
		}
		return currentNode;
	}

	final LayoutNode8 getPreviousSibling() {
		return this.previousSibling;
	}

	/**
	 * Returns null at the last sibling or first line; otherwise walks nextSibling while the
	 * direction is 1 or 2, then returns the nextSibling of the head findHead finds from where the
	 * walk stopped.
	 */
	final LayoutNode8 findPrevious() {
		if ((isLastSibling()) || (isFirstLine())) {
			return null;
		}

		LayoutNode8 current;

		current = this;
		while ((current != null) && (!current.isLastSibling())) {
			if ((current.direction != 1)
					&& (current.direction != 2)) {
				break;
			}
			current = current.nextSibling;
		}
		current = findHead(current);
		if (current != null) {
			return current.nextSibling;
		}
		return current;
	}

	/**
	 * Like findPrevious, but starts one line down, steps along nextLine while the direction is 3
	 * or 2, and returns findHead's result itself.
	 */
	final LayoutNode8 findNext() {
		if ((isLastLine()) || (isFirstLine())) {
			return null;
		}

		LayoutNode8 current = this.nextLine;
		while ((current != null) && (!current.isLastLine())) {
			if ((current.direction != 3) && (current.direction != 2)) {
				break;
			}
			current = current.nextLine;
		}
		
		current = findHead(current);
		return current;
	}

	final LineFormat getRightBound() {
		if ((isLastSibling()) || (isFirstLine()) || (this.direction == 3)
				|| (this.direction == 2)) {
			return LineFormat.defaultInstance;
		}
		return this.rightBound;
	}

	/**
	 * The isLastLine test comes first so nextLine is non-null when its direction is read.
	 */
	final LineFormat getBottomBound() {
		if ((isLastLine()) || (isFirstLine())
				|| (this.nextLine.direction == 1)
				|| (this.nextLine.direction == 2)) {
			return LineFormat.defaultInstance;
		}
		return this.bottomBound;
	}

	final LineFormat getNextTop() {
		if (isLastSibling()) {
			return LineFormat.defaultInstance;
		}
		return this.nextSibling.getTopBound();
	}

	final LineFormat getTopBound() {
		if (isLastLine()) {
			return LineFormat.defaultInstance;
		}
		return this.topBound;
	}

	final LineFormat getPreviousLeft() {
		if (isFirstLine()) {
			return LineFormat.defaultInstance;
		}
		return this.previousLine.getLeftBound();
	}

	final LineFormat getLeftBound() {
		if (isFirstSibling()) {
			return LineFormat.defaultInstance;
		}
		return this.leftBound;
	}

	final boolean isLastSibling() {
		return this.nextSibling == null;
	}

	final boolean isLastLine() {
		return this.nextLine == null;
	}

	final boolean isFirstLine() {
		return this.previousLine == null;
	}

	final boolean isFirstSibling() {
		return this.previousSibling == null;
	}

	final LayoutNode8 findFirstSibling() {
		LayoutNode8 pending = this;
		LayoutNode8 previousNode = pending;
		while (pending != null) {
			previousNode = pending;
			pending = pending.previousSibling;
			if (pending == null) {
				return previousNode;
			}
		}
		return previousNode;
	}

	/**
	 * Compares the bounds in a cycle (left-top, top-previousLeft, previousLeft-nextTop,
	 * nextTop-left); each pair compareWith reports sets two edge bits, previousLeft standing for
	 * the right edge and nextTop for the bottom.
	 */
	final void computeState() {
		this.flags = 0;

		BoolRef isCrossingRef = new BoolRef(false);
		boolean crosses = getLeftBound().compareWith(getTopBound(),
				isCrossingRef);
		boolean isCrossing = isCrossingRef.get();
		boolean isOverlapping = false;
		if (crosses) {
			this.flags |= 1;
			this.flags |= 4;
			isOverlapping = isCrossing;
		}

		// The crossing value of one comparison is fed into the next, so isOverlapping ends as the
		// value after the last pair that reported true.
		isCrossingRef.set(isCrossing);
		crosses = getTopBound().compareWith(getPreviousLeft(), isCrossingRef);
		isCrossing = isCrossingRef.get();

		if (crosses) {
			this.flags |= 4;
			this.flags |= 2;
			isOverlapping = isCrossing;
		}

		isCrossingRef.set(isCrossing);
		crosses = getPreviousLeft().compareWith(getNextTop(), isCrossingRef);
		isCrossing = isCrossingRef.get();

		if (crosses) {
			this.flags |= 2;
			this.flags |= 8;
			isOverlapping = isCrossing;
		}

		isCrossingRef.set(isCrossing);
		crosses = getNextTop().compareWith(getLeftBound(), isCrossingRef);
		isCrossing = isCrossingRef.get();

		if (crosses) {
			this.flags |= 8;
			this.flags |= 1;
			isOverlapping = isCrossing;
		}

		// Flags give state 1 or 2; without flags, matching bounds choose 3 or 4, and no match
		// gives 0. Example: left equal to previousLeft and top equal to nextTop in the same style
		// with a heavier top gives 4, a lighter top keeps 3.
		if (this.flags != 0) {
			if (isOverlapping) {
				this.state = 2;
			} else {
				this.state = 1;
			}
		} else if (getLeftBound().isSameAs(getPreviousLeft())) {
			this.state = 3;

			if ((getTopBound().isSameAs(getNextTop()))
					&& ((getTopBound().getStyle() == getLeftBound().getStyle())
							&& (getTopBound().getWeight() > getLeftBound()
									.getWeight()))) {
				this.state = 4;
			}
		} else if (getTopBound().isSameAs(getNextTop())) {
			this.state = 4;
		} else {
			this.state = 0;
		}
	}

	final void setBits(long bits) {
		this.bits = bits;
	}

	/**
	 * Only the point moves: a node at (10, 5) moved by (2, -1) lands at (12, 4).
	 */
	final void moveBy(float oX, float oY) {
		float ms0_xpos = Float.intBitsToFloat((int) bits);
		float ms0_ypos = PackedPoint.getY(bits);
		this.bits = PackedPoint.pack(ms0_xpos + oX, ms0_ypos + oY);
	}

	final void setDirection(int direction) {
		this.direction = direction;
	}

	final void setRightBound(LineFormat bound) {
		this.rightBound = bound;
	}

	final void setBottomBound(LineFormat bound) {
		this.bottomBound = bound;
	}

	final void setTopBound(LineFormat bound) {
		this.topBound = bound;
	}

	final void setLeftBound(LineFormat bound) {
		this.leftBound = bound;
	}

	final void setNextSibling(LayoutNode8 nextNode) {
		this.nextSibling = nextNode;
	}

	final void setNextLine(LayoutNode8 nextNode) {
		this.nextLine = nextNode;
	}

	final void setPreviousLine(LayoutNode8 previousNode) {
		this.previousLine = previousNode;
	}

	final void setPreviousSibling(LayoutNode8 previousNode) {
		this.previousSibling = previousNode;
	}

	final long getBits() {
		return this.bits;
	}

	/**
	 * A node with a previous sibling delegates to that sibling's splitRight; a first sibling gets
	 * a new node at x, keeping its own y, only when x is left of its x, linked as its
	 * previousSibling with this node as the new node's previousLine.
	 */
	final LayoutNode8 splitLeft(float x) {
		if (isFirstSibling() == false) {
			return this.previousSibling.splitRight(x);
		}

		boolean isSplittable = x < Float.intBitsToFloat((int) this.bits);
		if (isSplittable == false) {
			return null;
		}
		LayoutNode8 result = new LayoutNode8();
		float ypos = PackedPoint.getY(this.bits);
		result.bits = PackedPoint.pack(x, ypos);
		result.previousLine = this;
		this.previousSibling = result;

		return result;
	}

	/**
	 * Inserts a node at x between this node and its previousLine when x lies strictly between
	 * their x values, or anywhere right of this x on a first line. Example: this at 10,
	 * previousLine at 30: x = 20 splits, x = 5 or 35 returns null.
	 */
	final LayoutNode8 splitRight(float x) {
		LayoutNode8 prevPrev = this.previousLine;
		boolean isSplittable = (Float.intBitsToFloat((int) this.bits) < x)
				&& ((isFirstLine()) || (x < Float.intBitsToFloat((int) prevPrev.bits)));
		if (isSplittable == false) {
			return null;
		}
		LayoutNode8 result = new LayoutNode8();
		float ypos = PackedPoint.getY(this.bits);
		result.bits = PackedPoint.pack(x, ypos);
		result.previousSibling = this;
		this.previousLine = result;
		if (prevPrev != null) {
			prevPrev.previousSibling = result;
			result.previousLine = prevPrev;
		}
		return result;
	}

	final boolean hasBottomFlag() {
		return (this.flags & 8) != 0;
	}

	final boolean hasTopFlag() {
		return (this.flags & 4) != 0;
	}

	final boolean hasRightFlag() {
		return (this.flags & 2) != 0;
	}

	final boolean hasLeftFlag() {
		return (this.flags & 1) != 0;
	}

	/**
	 * Counts only in states 1 and 2; since each reporting pair sets two bits, the result is then
	 * 2, 3 or 4, e.g. flags 5 (left and top) give 2.
	 */
	final int countFlags() {
		if (isCrossing() == false) {
			return 0;
		}

		int count = 0;
		if (hasLeftFlag()) {
			count++;
		}
		if (hasRightFlag()) {
			count++;
		}
		if (hasTopFlag()) {
			count++;
		}
		if (hasBottomFlag()) {
			count++;
		}
		return count;
	}

	final boolean isCrossing() {
		return (this.state == 1) || (this.state == 2);
	}

	final boolean isContained() {
		return this.state == 4;
	}

	final boolean isEnclosing() {
		return this.state == 3;
	}

	final boolean isOverlapping() {
		return this.state == 2;
	}

	final LayoutNode8 getNextSibling() {
		return this.nextSibling;
	}

	final LayoutNode8 getPreviousLine() {
		return this.previousLine;
	}
}
