package app.layout2;

/**
 * Walks the nodes of a range in document order, from the range's start node to its end node. A
 * composite node is entered only when the caller asks for it; leaving a composite node after its
 * last child raises token 4 with that node current.
 */
abstract class TextWalkerBase {
	private final NodeRange range;
	private Node2 current;
	private boolean started;
	private boolean finished;

	TextWalkerBase(NodeRange range) {
		this.range = range;
	}

	final NodeRange getRange() {
		return range;
	}

	/** The node the walk stands on; null before the first step and after the last. */
	final Node2 currentNode() {
		return current;
	}

	/**
	 * Moves to the next node. The first call stands on the range's start node. When enter is true
	 * and the current node is composite, the walk goes to its first child; otherwise it goes to the
	 * next sibling, leaving finished parents on the way.
	 *
	 * @return false once the end node has been passed or the tree ends
	 */
	final boolean advanceWhile(boolean enter) {
		if (finished || range.isInvalid()) {
			return false;
		}
		if (!started) {
			started = true;
			current = range.getStartPos().getNode();
			return current != null;
		}
		Node2 end = range.getEndPos().getNode();
		if (current.isComposite()) {
			Node2 child = ((ContentNode4<?>) current).getFirstChild();
			if (enter && child != null) {
				current = child;
				return true;
			}
			// The end lies inside a node that is not entered, so the walk ends with it.
			if (end != current && end.isDescendantOf(current)) {
				return finish();
			}
		}
		Node2 node = current;
		while (node != end) {
			Node2 next = node.getNextSibling();
			if (next != null) {
				current = next;
				return true;
			}
			node = node.getParentNode();
			if (node == null) {
				break;
			}
			current = node;
			onToken(4);
		}
		return finish();
	}

	private boolean finish() {
		finished = true;
		current = null;
		return false;
	}

	/** Called while walking; token 4 means the current composite node has just been left. */
	protected abstract void onToken(int token);
}
