/*
 * Pushes and pops node buffers on the ContentStream's node stack while layout events are replayed,
 * so that the enclosing Section2 ancestors and open marker contexts are present around each
 * paragraph, line or cell. Each pushX method has a popX twin that rebuilds the same ancestor list
 * from the same event source and pops that many entries. Marker contexts pushed through
 * pushAndCount are counted in depth and are unwound by popPending or handleMarker. Every stack
 * change first calls guard.begin().
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.Lists;
import app.core.ReverseStack;

import java.util.ArrayList;

final class NodeStackManager {

	/**
	 * Number of buffers pushed through pushAndCount and not yet popped; ancestor pushes are not
	 * counted.
	 */
	private int depth;
	private ContentStream sourceContext;
	private ElementVisitor3 guard;

	NodeStackManager(ContentStream parser, ElementVisitor3 guard) {
		this.sourceContext = parser;
		this.guard = guard;
	}

	/**
	 * For kinds 4, 8 and 16 the cursor is followed through getLast until a kind-32 cursor is
	 * reached, whose last item is returned. Any other kind gives null.
	 */
	private static BreakElement2 findLevelNode(CellIterable cursor) {
		int i = cursor.getKind();
		switch (i) {
		case 4:
		case 8:
		case 16:
			// descend through nested chains until the innermost level is reached
			for (;;) {
				i = cursor.getKind();
				if (i == 32) {
					break;
				}
				NodeChain localCompositeCursor = (NodeChain) cursor;
				cursor = localCompositeCursor.getLast();
			}
			// fall through
		case 32:
			ContainerBox localElementCursor = (ContainerBox) cursor;
			return (BreakElement2) localElementCursor.getLastItem();
		}
		return null;
	}

	/**
	 * Collects the Section2 ancestors above the kind-specific ancestor, nearest first. Returns null,
	 * never an empty list, when there are none.
	 */
	private static ArrayList<Node2> collectListItems(CellIterable cursor) {
		Node2 localParagraphColumn;
		BreakElement2 localListItemNode = findLevelNode(cursor);
		if (localListItemNode == null)
			return null;
		localParagraphColumn = localListItemNode.getFieldRun();
		if (localParagraphColumn == null)
			return null;
		// Kinds 4, 8 and 16 start the upward walk at the ancestor of type 5, 6 or 7. Any other
		// kind starts at the field run itself.
		int i = cursor.getKind();
		switch (i) {
		case 4:
			localParagraphColumn = ((Node2) localParagraphColumn)
					.getAncestorOfType(5);
			break;
		case 8:
			localParagraphColumn = ((Node2) localParagraphColumn)
					.getAncestorOfType(6);
			break;
		case 16:
			localParagraphColumn = ((Node2) localParagraphColumn)
					.getAncestorOfType(7);
		}

		ArrayList<Node2> localList = new ArrayList<>();
		Node2 localObject = localParagraphColumn;
		// The walk stops at the first parent that is not a Section2, so only an unbroken chain of
		// Section2 ancestors is collected.
		while (true) {
			localObject = Casts.tryCast(((Node2) localObject).getParentNode(),
					Section2.class);
			if (localObject == null) {
				break;
			}

			Lists.addAndGetIndex(localList, localObject);
		}
		if (localList.size() > 0)
			return (ArrayList<Node2>) localList;

		return null;
	}

	private void pushAndCount(Node2 child) {
		pushNode(child);
		depth += 1;
	}

	private void pushNode(Node2 node) {
		guard.begin();

		// Each node gets its own buffer, so one stack entry always matches one node.
		NodeBuffer localCompositeBuffer = new NodeBuffer(65536);

		localCompositeBuffer.add(node);
		this.sourceContext.getNodeStack().push(localCompositeBuffer);
	}

	/**
	 * Pops as many entries as were pushed for the same list, whatever their type.
	 */
	private void popListItems(ArrayList<Node2> paramList) {
		if (paramList != null)
			popCount(paramList.size());
	}

	/**
	 * Pushes from the end so the nearest Section2 ancestor ends up on top.
	 */
	private void pushListItems(ArrayList<Node2> items) {
		if (items == null)
			return;
		for (int i = items.size() - 1; i >= 0; i--) {
			pushNode(items.get(i));
		}
	}

    /**
     * depth drops by one for each buffer actually popped. Popping stops at the first entry
     * that is not a buffer.
     */
    private void uncountPushed(int paramInt) {
        // Example: with depth 3 and only two buffers on top, two are popped and depth ends at 1.
        for (int i = 0; i < paramInt && canPop(1); i++) {
        	depth -= 1;
        }
    }

	// pops up to count buffers, stopping at the first entry that is not a NodeBuffer
	private boolean canPop(int count) {
		guard.begin();

		for (int i = 0; i < count; i++) {
			// The exact class is compared, so a subclass of NodeBuffer also stops the popping.
			if (this.sourceContext.getNodeStack().peek().getClass() != NodeBuffer.class) {
				return false;
			}

			this.sourceContext.getNodeStack().pop();
		}

		return true;
	}

	private void popCount(int count) {
		guard.begin();

		for (int i = 0; i < count; i++) {
			this.sourceContext.getNodeStack().pop();
		}
	}

	final void flushIfAllowed(DetailEvent event) {
		// Counted marker contexts are dropped only after the paragraph's last line, and not when
		// that line is split.
		if ((!((LayoutRun) event.node).isSplit())
				&& (((LayoutRun) event.node).isLastOfParagraph())) {
			popPending();
		}
	}

	final void popNodeList(EmitEvent event) {
		popListItems(collectListItems(((Paragraph) event.source).getOwner()));
	}

	final void pushMatchingMarkers(DetailEvent event) {
		// Runs only for a paragraph's first line that does not continue one begun in another
		// parent.
		if ((!continuesFromPrevious((LayoutRun) event.node))
				&& (isFirstLine((LayoutRun) event.node))) {

			ReverseStack<Operand> openMarkers = new ReverseStack<>();
			ReverseStack<Operand> pendingMarkers = new ReverseStack<>();

			Span localContentBox = (Span) ((LayoutRun) event.node).getFirstSpan();
			// Walks back from the line's first span and stops at the start or at a BreakElement2
			// from another table context. A marker with extra spacing 3 is held open until an
			// earlier non-3 marker pairs with it. Example: in document order S1, S2, E2(3): E2
			// opens, S2 pairs with it, and S1 becomes pending.
			while (true) {
				localContentBox = (Span) localContentBox.getPrevious();
				if ((localContentBox == null)
						|| ((localContentBox.getTableContext() != ((LayoutRun) event.node).getOwnerBox())
								&& (localContentBox instanceof BreakElement2))) {
					break;
				}

				Operand localMarker = Casts.tryCast(localContentBox,
						Operand.class);
				if (localMarker != null) {
					if (localMarker.getExtraSpacing() == 3) {
						openMarkers.push(localMarker);
					} else if (openMarkers.size() > 0) {
						openMarkers.pop();
					} else {
						pendingMarkers.push(localMarker);
					}
				}
			}

			// Each unpaired marker's context is pushed and counted, so popPending can remove it
			// later.
			while (pendingMarkers.size() > 0) {
				Operand localMarker = (Operand) pendingMarkers.pop();
				pushAndCount(localMarker.getContext3());
			}
		}
	}

	final void popTextBlockNodes(SkipEvent event) {
		popListItems(collectListItems((TextBlockNode) ((LayoutBox) ((Paragraph) event.source)
				.getOwner()).getOwner()));
	}

	final void popLeaveEventNodes(LeaveEvent event) {
		popListItems(collectListItems(event.getCursor()));
	}

	final void popCellNodes(TableCellBox event) {
		popListItems(collectListItems(((GroupLayer) event.node).getSession()));
	}

	/** True for the first line of its paragraph: the line before it belongs to another box, or none. */
	private static boolean isFirstLine(LayoutRun run) {
		LayoutEntity previous = run.getPreviousNode();
		return previous == null || previous.getSession() != run.getSession();
	}

	/**
	 * True when the line goes on a paragraph begun in another parent (an earlier page): the line
	 * before it belongs to the same box but lies elsewhere (the twin of LayoutRun.isSplit).
	 */
	private static boolean continuesFromPrevious(LayoutRun run) {
		LayoutEntity previous = run.getPreviousNode();
		return previous != null && previous.getSession() == run.getSession() && previous.getParent() != run.getParent();
	}

	final void popPending() {
		int i = this.depth;
		if (i > 0) {
			uncountPushed(i);
		}
	}

	final void pushTextBlockNodes(SkipEvent event) {
		pushListItems(collectListItems((TextBlockNode) ((LayoutBox) ((Paragraph) event.source)
				.getOwner()).getOwner()));
	}

	final void handleMarker(GroupShapeNode event) {
		Operand localMarker = Casts.tryCast(((GroupShapeNode) event)
				.node, Operand.class);
		Node2 localObject;
		// A marker with extra spacing 2 pushes its context. Any other marker pops one counted
		// buffer, but only when its context has level 1 and something is counted.
		if (localMarker.getExtraSpacing() == 2) {
			localObject = ((Operand) localMarker).getContext3();
			pushAndCount((Node2) localObject);
		} else {
			localMarker.getExtraSpacing();
			if ((((Operand) localMarker).getContext3().getLevel() == 1)
					&& (this.depth != 0))
				uncountPushed(1);
		}
	}

	final void pushNodeList(EmitEvent event) {
		pushListItems(collectListItems(((Paragraph) event.source).getOwner()));
	}

	final void pushNodes(LeaveEvent event) {
		pushListItems(collectListItems(event.getCursor()));
	}

	final void pushOnNode(TableCellBox event) {
		pushListItems(collectListItems(((GroupLayer) event.node).getSession()));

	}
}
