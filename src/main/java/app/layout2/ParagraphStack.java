/*
 * Builds a nested tree of NodeWithIndex levels under a root Position as paragraph headers arrive
 * through enter. A deeper header pushes new nodes, and a shallower one pops nodes and re-attaches
 * them to their owners. Each accepted header opens a fresh StyleVisitor block on the top node,
 * while plain or non-paragraph headers close every level. The stack and the current block are
 * shared state, so headers must arrive in document order.
 */
package app.layout2;

import app.core.Casts;
import app.core.NodeWithIndex;
import app.core.Position;
import app.core.ReverseStack;
import app.core.StyleVisitor;
import app.core.WrappedWriter;

final class ParagraphStack {
	private StyleVisitor currentBlock;
	private Position rootNode;
	private ReverseStack<NodeWithIndex> nodeStack;

	public ParagraphStack(Position node) {
		rootNode = node;
		nodeStack = new ReverseStack<>();
		reset();
	}

	/**
	 * Type codes 0 to 5 count as plain; enter resets the stack for them instead of nesting.
	 */
	private static boolean isPlainLevel(LeaveEvent header) {
		return header.getTypeCode() >= 0 && header.getTypeCode() <= 5;
	}

	private void pushLevels(LeaveEvent header) {
		// Adds one node per missing level, each under the current parent. On an empty stack (depth
		// -1), a level-2 header pushes three nodes.
		while (stackDepth() < header.getLevel()) {
			NodeWithIndex nodeWithIndex = new NodeWithIndex(mapIstdToLevel(header.getIstd()));

			currentParent().attachChild(nodeWithIndex);
			nodeStack.push(nodeWithIndex);
		}
	}

	/**
	 * Depth is size minus one, so an empty stack has depth -1 and a single node has depth 0.
	 */
	private int stackDepth() {
		return nodeStack.size() - 1;
	}

	private NodeWithIndex peekTop() {
		if (nodeStack.size() > 0) {
			return nodeStack.peek();
		}

		return null;
	}

	/**
	 * When the current block belongs to the top node, new levels nest under the block's first
	 * WrappedWriter child rather than under the node itself.
	 */
	private Position currentParent() {
		NodeWithIndex nodeWithIndex = peekTop();

		if (nodeWithIndex == null) {
			return rootNode;
		}

		if (currentBlock != null && currentBlock.getOwner() == nodeWithIndex) {
			for (int i = 0; i < currentBlock.childCount(); i++) {
				WrappedWriter wrappedWriter = Casts.cast(currentBlock.getChild(i), WrappedWriter.class);

				if (wrappedWriter != null) {
					return wrappedWriter;
				}
			}
		}

		return nodeWithIndex;
	}

	/**
	 * A node without children is attached to its owner. A node whose only child is a NodeWithIndex
	 * is attached, followed by that child. Any other node is left where it is.
	 */
	private static void attachNode(NodeWithIndex nodeWithIndex, Position position) {
		if (position == null) {
			return;
		}

		if (nodeWithIndex.childCount() == 0) {
			position.attach(nodeWithIndex);
		}

		else {
			NodeWithIndex nodeWithIndex3 = null;

			if (nodeWithIndex.childCount() == 1) {
				nodeWithIndex3 = Casts.cast(nodeWithIndex.getChildren().get(0), NodeWithIndex.class);
			}

			if (nodeWithIndex3 != null) {
				position.attach(nodeWithIndex);
				position.attachChild(nodeWithIndex3);
			}
		}
	}

	private static int mapIstdToLevel(int istd) {
		switch (istd) {
		case 0:
		case 19:
		case 22:
			return 1;
		case 1:
			return 2;
		case 2:
			return 3;
		case 3:
		case 59:
			return 4;
		case 4:
		case 58:
			return 5;
		case 23:
			return 6;
		case 5:
		case 6:
		case 7:
		case 8:
		case 18:
			return 7;
		}

		// Style ids not listed above map to level 0.
		return 0;
	}

	private void popTo(int depth) {
		while (stackDepth() > depth) {
			NodeWithIndex nodeWithIndex = nodeStack.pop();
			Position position = Casts.cast(nodeWithIndex.getOwner(), Position.class);

			attachNode(nodeWithIndex, position);
		}
	}

	public final void enter(LeaveEvent header) {
		if (isPlainLevel(header) || !header.isParagraph()) {
			reset();
		}

		else {
			// Nodes are popped only when the stack is deeper. At equal depth, pushLevels adds
			// nothing, so the new block goes onto the existing top node.
			if (stackDepth() > header.getLevel()) {
				popTo(header.getLevel());
			}

			else {
				pushLevels(header);
			}

			currentBlock = new StyleVisitor();
			peekTop().attachChild(currentBlock);
		}
	}

	public final StyleVisitor getBlock() {
		return currentBlock;
	}

	public final boolean hasOpen() {
		return nodeStack.size() > 0;
	}

	public final void reset() {
		if (hasOpen()) {
			// popTo(-1) empties the stack completely and re-attaches each node as it is removed.
			popTo(-1);
		}

		currentBlock = null;
	}
}
