/*
 * Node of kind 7 that accepts no edge node and counts as linked while it is not detached. Each
 * mark check looks at attached neighbours, cast to EdgeNode, that have a parent. The node two
 * steps back must be kind 7 and end two positions before this node's end. The next node must be
 * kind 6 (closing) or kind 8 (end) and start one position after this node's end.
 */
package app.layout2;

class ChainLinkNode extends PositionListenerList {

	ChainLinkNode(InlineDelimiterParser delim, int pos) {
		super(delim, pos);
	}

	@Override
	final boolean accepts(EdgeNode rs) {
		return false;
	}

	@Override
	protected final boolean isLinked() {
		return !isDetached();
	}

	final boolean hasOpeningMark() {
		if (this.getPrevious() == null || this.getPrevious().isDetached())
			return false;

		if (this.getPrevious().getPrevious() == null)
			return false;

		EdgeNode marker = (EdgeNode) this.getPrevious().getPrevious();
		// Example: if this node ends at 12, the earlier marker must end at 10.
		if (marker.getKindCode() != 7 || !marker.hasParent() || marker.getEnd() + 2 != this.getEnd())
			return false;

		return true;
	}

	final boolean hasClosingMark() {
		if ( (this.getNext() == null) || this.getNext().isDetached())
			return false;

		EdgeNode marker = (EdgeNode) this.getNext();
		if (marker.getKindCode() != 6 || !marker.hasParent() || marker.getStart() - 1 != this.getEnd())
			return false;

		return true;
	}

	final boolean hasEndMark() {
		if (this.getNext() == null || this.getNext().isDetached())
			return false;

		EdgeNode marker = (EdgeNode) this.getNext();
		if (marker.getKindCode() != 8 || !marker.hasParent() || marker.getStart() - 1 != this.getEnd())
			return false;

		return true;
	}

	@Override
	final int getKindCode() {
		return 7;
	}
}
