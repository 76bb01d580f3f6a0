/*
 * Tracks the range of spans touched by insertions and removals in the owner's cached node list,
 * then lays that range out. insertNode and processNode edit the list through the shared walker and
 * widen startNode and endNode through recordNode, recordRange and advanceCursor, with count
 * recording how many edits there were. layout() sets the wrap flag (setFlagTwo) and hidden state
 * of each span from startNode to endNode and removes root-marked table spans. If an edit was
 * recorded, it then builds a root container and feeds spans from endNode back to startNode into
 * NodeLayout before reset clears the range. Helpers that must not move the walker work on
 * copyCursor copies.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.MapUtil;
import app.core.ObjectUtils;
import app.core.ReverseStack;
import app.core.UniqueSet;
import app.core.ArrayAccessor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

final class InlineLayout {
	/**
	 * Cursor over the owner's cache, shared by every method, so one call's final position is the
	 * next call's starting point unless it seeks again.
	 */
	private OrderedListCursor walker;

	/**
	 * Number of edits recorded since the last reset; at zero the next edit sets both bounds
	 * outright instead of widening them.
	 */
	private int count;

	/**
	 * A null start means the range begins at the first span of the list, as layoutNodes and
	 * finishNodes treat it.
	 */
	private Span startNode;

	/**
	 * A null end means the range runs to the last span, because skipBackward(null) moves to the
	 * last span.
	 */
	private Span endNode;

	private ContainerRenderer owner;

	InlineLayout(ContainerRenderer parent) {
		owner = parent;
		walker = parent.getCache().copyCursor();
	}

	/**
	 * Seeks a copy of the walker to node and returns the alignment of the first following span
	 * that is not a TypedRun, or 0 when there is none.
	 */
	private int findNodeSize(Span node) {
		Span t;
		OrderedListCursor x = walker.copyCursor();
		x.seekRequired(node);
		while (x.moveNext()) {
			t = Casts.cast(x.skipUnlinked(), Span.class);
			// Find first node that is not a typed run
			if (t instanceof TypedRun == true) {
				continue;
			}
			return t.getAlignment();
		}
		return 0;
	}

	/**
	 * A span with a container is returned unchanged; otherwise the next-node links are followed
	 * while each reached span is breakable. For example, A then breakable B then non-breakable C
	 * returns C, and a chain that runs out returns its last span.
	 */
	private static Span resolveTail(Span node) {
		Span last = node;
		// Follow the next-node chain across allowed break points
		if (!last.hasContainer()) {
			do {
				if (last.getNextNode() == null) {
					return last;
				}
				last = (Span) last.getNextNode();
			} while (last.isBreakable());
		}
		return last;
	}

	/**
	 * Normalizes startNode through resolveTail first, then reports whether node comes before it,
	 * so the start bound can be moved back to node.
	 */
	private boolean isBeforeEnd(Span node) {
		if (this.startNode.hasContainer() == false) {
			this.startNode = resolveTail(this.startNode);
		}
		return sameGroup(node, this.startNode);
	}

	/**
	 * Reports whether node comes after the normalized endNode, so the end bound can be moved
	 * forward to node.
	 */
	private boolean isAfterStart(Span node) {
		if (this.endNode.hasContainer() == false) {
			this.endNode = resolveTail(this.endNode);
		}
		return sameGroup(this.endNode, node);
	}

	/**
	 * y's parent becomes x itself when x has extra spacing 2 and an owner other than y with
	 * children; otherwise y takes x's parent. A null x leaves y untouched.
	 */
	private static void copyLink(Span x, Span y) {
		if (x == null) {
			return;
		}
		if (x.getExtraSpacing() == 2 && getParentNode(x) != null && getParentNode(x) != y) {
			y.setParentSpan(x);
		} else {
			y.setParentSpan(x.getParentSpan());
		}
	}

	/**
	 * The first edit sets both bounds. An insert right after endNode moves the end, and an insert
	 * at the front (null insertAfter) always becomes the start. Any other insert moves a bound
	 * only when the new span lies outside it.
	 */
	private void recordNode(Span insertAfter, Span newNode) {
		if (count == 0) {
			startNode = newNode;
			endNode = newNode;
		} else if (insertAfter != null) {
			if (insertAfter == endNode) {
				endNode = newNode;
			} else {
				if (endNode != null && isAfterStart(newNode)) {
					endNode = newNode;
				}
				if (startNode != null && isBeforeEnd(newNode)) {
					startNode = newNode;
				}
			}
		} else {
			startNode = newNode;
		}
		count++;
	}

	/**
	 * Once a bound is null it stays null for the rest of the range, because the later updates
	 * require an existing non-null bound.
	 */
	private void recordRange(Span start, Span end) {
		if (count == 0) {
			startNode = start;
			endNode = end;
		} else {
			// Expand or contract range bounds
			if (start == null) {
				startNode = null;
			} else if (startNode != null && isBeforeEnd(start)) {
				startNode = start;
			}
			if (end == null) {
				endNode = null;
			} else if (endNode != null && isAfterStart(end)) {
				endNode = end;
			}
		}
		if (startNode != null && endNode != null) {
			sameGroup(startNode, endNode);
		}
		count++;
	}

	/**
	 * The result is only OrderedListCursor.isBefore(x, y); the parent-handler calls do not change
	 * it.
	 */
	static boolean sameGroup(Span x, Span y) {
		if (x.getParentHandler() != null) {
			x.getParentHandler();
			y.getParentHandler();
		}
		return OrderedListCursor.isBefore(x, y);
	}

	/**
	 * Called before a number-class span is removed: its content moves into the span just before it
	 * in the list. Nothing moves when the span is first in the list.
	 */
	private void adjustSpacing(BreakElement2 currentNode) {
		BreakElement2 previousNode;
		currentNode.hasContainer();
		// Only adjust number-class elements
		if (CharClassifier2.isNumberClass(currentNode.getTagCode()) == false) {
			return;
		}
		walker.seekRequired(currentNode);
		// Must not be first in stream
		if (walker.movePrevious() == false) {
			return;
		}
		// Move the content into the previous element
		previousNode = (BreakElement2) walker.skipUnlinked();
		CharClassifier2.isControlClass(previousNode.getTagCode());
		currentNode.moveContentTo(previousNode);
	}

	/**
	 * Clears flag two and sets back a RunStyle, built from the element's document, that has
	 * primary and flag2 turned off and is passed through resolveOwner.
	 */
	private static void resetStyle(BreakElement2 element) {
		RunStyle z;
		element.setFlagTwo(false);
		z = RunStyle.copyOf(element.getDocument());
		z.setPrimary(false);
		z.setFlag2(false);
		element.setDocument(RunStyle.resolveOwner(z));
	}

	/**
	 * Results come back through the two holders. When the last span has a table context, that
	 * context is the root and outLast keeps the span. Otherwise a run is built from endNode after
	 * appendEmptyNode, and outLast is set to null.
	 */
	private void buildLine(ArrayAccessor<ContainerBox> outRoot, ArrayAccessor<Span> outLast) {
		ContainerBox root;
		// Find first node
		if (startNode == null) {
			walker.moveToFirst();
			startNode = (Span) walker.skipUnlinked();
		}
		// Position the walker on the end node
		endNode = skipBackward(endNode);
		// Find the last node (table or terminal)
		outLast.set(findLastNode());
		// Handle NoWrap table node
		if (outLast.get().isMarkedAsRoot() && owner instanceof FieldRangeSync) {
			outLast.get();
		}
		// Create root block: table context or terminal run
		if (outLast.get().hasTableContext()) {
			outRoot.set(outLast.get().getTableContext());
		}
		else {
			walker.moveToLast();
			appendEmptyNode();
			root = createRun((BreakElement2) endNode);
			outRoot.set(root);
			outLast.set(null);
		}
		outRoot.get();
	}

	/**
	 * Scans forward on a copy and returns the first span with a table context, or the last span
	 * reached if none has one.
	 */
	private Span findLastNode() {
		// If endNode has no table and cursor not at last, scan forward for a table
		if (endNode.hasTableContext() || walker.isAtLast()) {
			return endNode;
		}
		Span x = endNode;
		OrderedListCursor t = walker.copyCursor();
		// Walk forward until a table-bearing node or end of stream
		while (x.hasTableContext() == false && t.isAtLast() == false) {
			t.skipUnlinked();
			t.moveNext();
			x = (Span) t.skipUnlinked();
		}
		if (x.hasTableContext() == false) {
			t.isAtLast();
		}
		return x;
	}

	/**
	 * True at the end of the list. For layout kinds 2, 3 and 4 it is also true when the next span
	 * is a SpanComment or FootnoteNode; otherwise it is false.
	 */
	private boolean isInlineStart() {
		if (walker.isAtLast()) {
			return true;
		}
		int i;
		i = owner.getLayoutKind();
		if (i != 2 && i != 3 && i != 4) {
			return false;
		}
		// Next node must be a SpanComment or FootnoteNode
		Span node = (Span) walker.peekNext();
		if (node instanceof SpanComment || node instanceof FootnoteNode) {
			return true;
		}
		return false;
	}

	/**
	 * NodeTracker, advanced once per span, supplies the sibling-before and sibling-after tests.
	 * prev keeps the last break element so each break element can be paired with the next one in
	 * updateBreak and updateSpacing.
	 */
	private void layoutNodes() {
		NodeTracker t = new NodeTracker();
		ArrayList<NodeLink> list = new ArrayList<>();
		if (this.startNode == null) {
			walker.moveToFirst();
		} else {
			skipBackward(this.startNode);
		}
		BreakElement2 prev = null;
		Span c = null;
		boolean hasAfterPrev = false;
		// Walk nodes until the end node is reached
		while (walker.isDetached() == false) {
			Span vx = (Span) walker.skipUnlinked();
			boolean marked = vx.isLayoutEnabled();
			boolean optionEnabled = owner.getOptions().isEnabled();
			boolean keepFlag = true;
			// Blinking counts toward flag only when the owner's options are disabled.
			boolean blinking = !optionEnabled && vx.getDocument().isBlinking();
			boolean flag = marked || blinking;
			// isEnd is taken before the span is processed, so the loop still handles endNode and
			// stops after it.
			boolean isEnd = ObjectUtils.isSameObject(endNode, walker.skipUnlinked());
			t.advance(vx);
			if (vx instanceof TypedRun == true) {
				boolean flag1 = vx instanceof SpanComment;
				if (flag1 || vx instanceof FootnoteNode) {
					// Comments store the result as flag two and footnotes store it as hidden; in
					// both it is true when a sibling follows or flag is set.
					boolean t1 = t.hasSiblingAfter() | flag;
					if (flag1) {
						vx.setFlagTwo(t1);
					} else {
						vx.setHidden(t1);
					}
				} else if (vx instanceof Operand) {
					// An Operand keeps flag two true unless it is unflagged and has no sibling
					// before it.
					if (!flag && t.hasSiblingBefore() == false) {
						keepFlag = false;
					}
					vx.setFlagTwo(keepFlag);
				} else if (vx instanceof FieldNode) {
					// With extra spacing 2 the sibling-after test decides; otherwise the begin
					// node's no-wrap setting does. Field nodes are always hidden.
					vx.setFlagTwo(vx.getExtraSpacing() == 2 ? t.hasSiblingAfter() : ((FieldNode) vx).getBeginNode().isNoWrap());
					if (!marked) {
						vx.getExtraSpacing();
					}
					vx.setHidden(true);
				} else if (vx instanceof FormulaRow == true) {
					// Track the node when the next non-anchor node has tag 21788
					OrderedListCursor l = walker.copyCursor();
					while (l.moveNext() == true) {
						Span v = (Span) l.skipUnlinked();
						if (v instanceof Anchor) {
							continue;
						}
						if (v.getTagCode() == 21788) {
							Lists.addAndGetIndex(list, walker.skipUnlinked());
						}
						break;
					}
				} else {
					vx.setFlagTwo(false);
					if (flag) {
						vx.setHidden(true);
					}
				}
			} else if (CharClassifier2.isSpaceClass(vx.getTagCode())) {
				// Only tag 25604 can have an active wrapper. markOptional may set flag two back to
				// true afterwards.
				boolean active = vx.getTagCode() == 25604 && ((LayoutNode6) vx).getWrapper2().isActive();
				if (active == false && flag == false && t.hasSiblingAfter() == false) {
					keepFlag = false;
				}
				vx.setFlagTwo(keepFlag);
				markOptional(vx);
			} 
			else {
				boolean wrap = t.hasSiblingAfter();
				// Spans other than tag 21537 that are not other-class, or any such span under
				// layout kinds 2 and 3, keep wrap as the sibling-after test.
				if (vx.getTagCode() != 21537 && (CharClassifier2.isOtherClass(vx.getTagCode()) == false || owner.getLayoutKind() == 2 || owner.getLayoutKind() == 3)) {
					if (t.hasSiblingAfter()) {
						vx.getTagCode();
					}
				} else {
					BreakElement2 currentNode = (BreakElement2) vx;
					updateBreak(prev, currentNode);
					updateSpacing(hasAfterPrev, prev, currentNode);
					hasAfterPrev = t.hasSiblingAfter();
					// A flagged span with no sibling after, not at an inline start and with no gap
					// takes its wrap from the control class of the nearest earlier span that is
					// neither root-marked nor hidden. That lookup happens only when its alignment
					// is below the next span's size; in every other case wrap becomes true.
					if (flag && !wrap && !isInlineStart() && !hasGapBefore(c, currentNode)) {
						boolean found = false;
						if (currentNode.getAlignment() < findNodeSize(currentNode)) {
							// Use the class of the previous node that is neither no-wrap nor hidden
							OrderedListCursor l = walker.copyCursor();
							while (l.movePrevious()) {
								Span v = (Span) l.skipUnlinked();
								if (v.isMarkedAsRoot() == true || v.isHidden() == true) {
									continue;
								}
								wrap = CharClassifier2.isControlClass(v.getTagCode());
								found = true;
								break;
							}
						}
						if (!found) {
							wrap = true;
						}
					}
					prev = currentNode;
				}
				// A flagged span that ends up not wrapping is also hidden.
				vx.setFlagTwo(wrap);
				if (wrap == false && flag) {
					vx.setHidden(true);
				}
			}
			if (isEnd == true) {
				break;
			}
			walker.moveNext();
			c = vx;
		}
		// The last pending break element is checked with a null current, which makes updateBreak
		// scan forward on its own.
		finalizeList(list);
		updateBreak(prev, null);
		updateSpacing(hasAfterPrev, prev, null);
	}

	/**
	 * Removes root-marked table spans from startNode onward. Past endNode it keeps going through
	 * root-marked spans and stops at the first span that is not root-marked. The last span in the
	 * list is never examined.
	 */
	private void finishNodes() {
		if (startNode == null) {
			walker.moveToFirst();
		} else {
			skipBackward(startNode);
		}
		boolean combined = false;
		while (walker.isDetached() == false && walker.isAtLast() == false) {
			Span v = (Span) walker.skipUnlinked();
			combined |= v == endNode;
			boolean initialNoWrap = v.isMarkedAsRoot();
			// Remove table nodes that are no-wrap
			if (v.hasTableContext() == true && v.isMarkedAsRoot()) {
				v.removeFromTree();
			}
			walker.moveNext();
			if (combined != false && initialNoWrap == false) {
				break;
			}
		}
	}

	/**
	 * Zeroes count and both bounds so the next edit starts a fresh range.
	 */
	private void reset() {
		owner.beginLayout();
		owner.endLayout();
		count = 0;
		startNode = (Span) (endNode = null);
	}

	/**
	 * True when nothing was recorded, which makes layout return before building. Otherwise it
	 * enters owner mode 1 first.
	 */
	private boolean canStart() {
		if (count == 0) {
			return true;
		}
		owner.enterMode(1);
		return false;
	}

	/**
	 * Acts only when the walker is on the last span. It does nothing if that span already has tag
	 * 21639, or if it is other-class under layout kinds 2 to 4 or 12 to 17. Otherwise the nearest
	 * earlier number-class span is moved after it, or a new 21639 element with a fixed style is
	 * inserted. Either way insertNode records the change in the range.
	 */
	private void appendEmptyNode() {
		Span t;
		if (!walker.isAtLast()) {
			return;
		}
		t = (Span) walker.skipUnlinked();
		if (21639 == t.getTagCode()) {
			return;
		}
		// Skip for list/field/mathfield layout kinds (caller manages insertion)
		if (CharClassifier2.isOtherClass(t.getTagCode())) {
			int n = owner.getLayoutKind();
			if (n == 2 || n == 3 || n == 4) {
				return;
			}
			switch (n) {
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
					return;
				default:
					break;
			}
		}
		// Walk backward to find a number-class element to move after t
		OrderedListCursor x = walker.copyCursor();
		x.moveToLast();
		CharClassifier2.isNumberClass(Casts.cast(x.skipUnlinked(), Span.class).getTagCode());
		while (true) {
			if (x.movePrevious() == false) {
				// None found: insert a new element with tag 21639
				BreakElement2 u = new BreakElement2(21639, null);
				u.setAlignment(0);
				DocumentLayout layout = owner.getDocumentLayout();
				RunStyle o = new RunStyle(layout.getTextIndex(), layout.getStyles());
				o.setFallbackName("Times New Roman");
				o.setDefaultSize(0);
				u.setDocument(RunStyle.resolveOwner(o));
				TextStyle2 t1 = new TextStyle2(layout.getTextIndex());
				t1.setSequence(2);
				t1.setHeight(1);
				u.setTextStyle(TextStyle2.canonicalize(t1));
				insertNode(t, u);
				break;
			}
			BreakElement2 u = Casts.cast(x.skipUnlinked(), BreakElement2.class);
			if (u != null && CharClassifier2.isNumberClass(u.getTagCode()) == true) {
				x.removeCurrent();
				insertNode(t, u);
				break;
			}
		}
		walker.skipUnlinked();
	}

	private ContainerBox createRun(BreakElement2 t) {
		walker.skipUnlinked();
		walker.isAtLast();
		return owner.buildRootBlock(t);
	}

	/**
	 * Applies only to a prev that is hidden, blinking, at zero offset and without a type-5
	 * ancestor in its field run. When the next symbol-class span, whether passed in or found by
	 * scanning forward, is outlined, prev is shown again.
	 */
	private static void updateBreak(BreakElement2 prev, BreakElement2 current) {
		if (prev == null || prev.isHidden() == false || prev.getDocument().isBlinking() == false || prev.getTextStyle().getOffset() != 0 || prev.getFieldRun().findParentOfType(5) != null) {
			return;
		}
		if (current == null) {
			Span v;
			// Scan forward for the next symbol-class element
			OrderedListCursor x = prev.getParentHandler().getCache().copyCursor();
			x.seekRequired(prev);
			while (x.moveNext() == true) {
				v = (Span) x.skipUnlinked();
				if (CharClassifier2.isSymbolClass(v.getTagCode())) {
					current = (BreakElement2) v;
					if (current.getTextStyle().getOffset() != 0 && current.getDocument().isBlinking()) {
						// A blinking symbol span at non-zero offset is passed over; if no later
						// one matches, current stays null and nothing changes.
						current = null;
						continue;
					}
					break;
				}
			}
		}
		// If the following element is outlined, clear the flag and mark visible
		if (current != null && current.getTextStyle().isOutlined()) {
			prev.setFlagTwo(false);
			prev.setHidden(false);
		}
	}

	/**
	 * Applies to a hidden, blinking prev when current's font is embedded, or when prev's field run
	 * is followed by a DocumentContext3 and prev had no sibling after. At zero offset its style is
	 * reset; otherwise it is shown.
	 */
	private static void updateSpacing(boolean prevHasSiblingAfter, BreakElement2 prev, BreakElement2 current) {
		if (prev == null || prev.isHidden() == false || prev.getDocument().isBlinking() == false) {
			return;
		}
		CharClassifier2.isSymbolClass(prev.getTagCode());
		boolean embedded = current != null && current.getTextStyle().getFontOrCreate().isEmbedded();
		boolean u = prev.getFieldRun().getNextSibling() instanceof DocumentContext3 && prevHasSiblingAfter == false;
		if (embedded || u) {
			if (prev.getTextStyle().getOffset() == 0) {
				resetStyle(prev);
			} else {
				prev.setFlagTwo(false);
				prev.setHidden(false);
			}
		}
	}

	/**
	 * walkerBack is the span visited just before prev. The result is true only for an other-class
	 * prev whose preceding span is a visible, non-root-marked symbol-class span.
	 */
	private boolean hasGapBefore(Span walkerBack, BreakElement2 prev) {
		// Only other-class elements are checked
		if (CharClassifier2.isOtherClass(prev.getTagCode()) == false) {
			return false;
		}
		if (walkerBack == null) {
			return false;
		}
		boolean check = walkerBack instanceof FormulaRow;
		if (check || walkerBack instanceof Anchor) {
			OrderedListCursor t = walker.copyCursor();
			t.seekRequired(walkerBack);
			while (t.movePrevious() && (check || walkerBack instanceof Anchor)) {
			}
		}
		return CharClassifier2.isSymbolClass(walkerBack.getTagCode()) && !walkerBack.isHidden() && !walkerBack.isMarkedAsRoot();
	}

	/**
	 * Each tracked span starts with flag two true. It is cleared when the first following span
	 * that is not root-marked, hidden or tag 21788 has a tag other than 21537.
	 */
	private void finalizeList(ArrayList<NodeLink> list) {
		Span c;
		if (list.size() == 0) {
			return;
		}
		Span t = null;
		OrderedListCursor x = walker.copyCursor();
		// For each tracked node, check the first following node that is neither no-wrap nor hidden
		for (NodeLink wg: list) {
			x.seekRequired(wg);
			t = (Span) wg;
			t.setFlagTwo(true);
			while (x.moveNext() == true) {
				c = (Span) x.skipUnlinked();
				if (!c.isMarkedAsRoot() && !c.isHidden() && c.getTagCode() != 21788) {
					if (c.getTagCode() != 21537) {
						t.setFlagTwo(false);
					}
					break;
				}
			}
		}
	}

	// Returns the owner span when the node has children, otherwise null.
	private static Span getParentNode(Span node) {
		if (node.getOwnerSpan() != null && node.getChildCount() > 0) {
			return node.getOwnerSpan();
		}
		return null;
	}

	// Reassigns the parent spans of the nodes that follow a grouped node.
	private void relinkNodes(Span start) {
		// Only grouped spans with children and extra spacing 2 or 3 are handled. g is the group
		// end: the span itself for spacing 3 (start then moves to its owner), or its owner for
		// spacing 2. Spans after start are reparented under the innermost open spacing-2 span. A
		// spacing-3 span closes its owner's entry, and start through g is then recorded as the
		// range.
		Span n;
		if (getParentNode(start) == null || (2 != start.getExtraSpacing() && 3 != start.getExtraSpacing())) {
			return;
		}
		Span d;
		Span g = (Span)(start.getExtraSpacing() == 3 ? start : start.getOwnerSpan());
		if (start.getExtraSpacing() != 2) {
			start = start.getOwnerSpan();
		}
		HashMap<Span, Span> map = new HashMap<>();
		UniqueSet<Span> set = new UniqueSet<>();
		Stack<Span> stack = new ReverseStack<>();
		walker.seekRequired(start);
		while (walker.moveNext()) {
			n = (Span) walker.skipUnlinked();
			d = getParentNode(n);
			if (3 == n.getExtraSpacing()) {
				set.add(n);
				if (d != null && map.containsKey(d)) {
					MapUtil.remove(map, d);
				}
			}
			Span topParent = null;
			if (map.size() > 0) {
				// Stack entries whose map entry was closed are popped until the top is still open.
				while (stack.size() > 0) {
					Span top = stack.peek();
					if (map.containsKey(top)) {
						topParent = top;
						break;
					}
					stack.pop();
				}
			}
			if (n != g) {
				if (topParent == null) {
					topParent = start;
				}
				n.setParentSpan(topParent);
				if (d != null && 2 == n.getExtraSpacing()) {
					stack.push(n);
					MapUtil.add(map, n, d);
				}
				continue;
			}
			// Last node of the group: skip parents whose owners were collected
			if (topParent == null) {
				// Climbs start's parent chain past every parent whose owner was closed by a
				// spacing-3 span.
				for (topParent = start.getParentSpan(); topParent != null && set.contains(topParent.getOwnerSpan()); topParent = topParent.getParentSpan()) {
				}
			}
			n.setParentSpan(topParent);
			break;
		}
		recordRange(start, g);
	}

	/**
	 * Updates the range from the walker's position after removal. An empty list clears everything
	 * and sets count to 0. Past the end, the range becomes open-ended and the start moves to the
	 * last span if needed. Otherwise the current span can become the end, and the span before it
	 * becomes the start, or null when it is first.
	 */
	private void advanceCursor(Span deletedNode) {
		int newCount;
		if (walker.isEmpty()) {
			startNode = (Span) (endNode = null);
			newCount = 0;
		} else {
			if (walker.isOffEnd()) {
				endNode = null;
				if ((startNode == deletedNode || count == 0) && walker.moveToLast()) {
					startNode = (Span) walker.skipUnlinked();
				}
				if (count == 0 && walker.isAtLast() && ObjectUtils.isSameObject(startNode, walker.skipUnlinked())) {
					CharClassifier2.isNumberClass(startNode.getTagCode());
				}
			} else {
				Span v = (Span) walker.skipUnlinked();
				// Move endNode to the current node if it was the removed node
				if (count == 0 || endNode == deletedNode || endNode != null && isAfterStart(v)) {
					endNode = v;
				}
				if (startNode != null || count == 0) {
					if (walker.isAtFirst()) {
						startNode = null;
					} else if (count == 0 || startNode == deletedNode || isBeforeEnd(v)) {
						walker.movePrevious();
						startNode = (Span) walker.skipUnlinked();
					}
				}
			}
			newCount = count + 1;
		}
		count = newCount;
	}

	/**
	 * Positive alignment on tags 21779 or 21788 forces flag two on, overriding the keep decision
	 * made just before.
	 */
	private static void markOptional(Span node) {
		int tag = node.getTagCode();
		if ((tag == 21779 || tag == 21788) && node.getAlignment() > 0) {
			node.setFlagTwo(Boolean.TRUE);
		}
	}

	/**
	 * When the seek fails, the result is resolveTail of the given span and the walker is not moved
	 * onto it.
	 */
	private Span skipBackward(Span fallback) {
		// Positions the walker on the given node, or on the last node when none is given
		OrderedListCursor x = this.walker;
		if (fallback == null ? !x.moveToLast() : !x.seek(fallback)) {
			fallback.hasContainer();
			fallback = resolveTail(fallback);
		}
		if (fallback != null) {
			return fallback;
		}
		return (Span) this.walker.skipUnlinked();
	}

	/**
	 * The flags are set and root tables removed before canStart, so they run even when no edit was
	 * recorded. The finally clause clears the range even if building fails.
	 */
	final void layout() {
		layoutNodes();
		finishNodes();
		if (canStart() == true) {
			return;
		}
		try {
			ArrayAccessor<ContainerBox> outRoot = new ArrayAccessor<>(null);
			ArrayAccessor<Span> outLast = new ArrayAccessor<>(null);
			buildLine(outRoot, outLast);
			ContainerBox root = outRoot.get();
			Span last = outLast.get();
			NodeLayout tool = new NodeLayout(root, last);
			while (true) {
				Span u = (Span) walker.skipUnlinked();
				tool.onNode(u);
				if (u == this.startNode) {
					break;
				}
				// onNode may move the walker, so it is moved back onto u before stepping to the
				// previous span.
				if (ObjectUtils.isSameObject(u, walker.skipUnlinked()) == false) {
					walker.seekRequired(u);
				}
				if (walker.movePrevious() != true) {
					break;
				}
			}
			// After the backward walk, NodeLayout receives the table context of endNode as its
			// root.
			walker.seekRequired(endNode);
			ContainerBox t2 = ((Span) walker.skipUnlinked()).getTableContext();
			tool.onRootChange(t2);
		} finally {
			reset();
		}
	}

	/**
	 * The parent link is copied before insertion. A null insertAfter puts the span at the front,
	 * and the walker is left on the new span for recordNode and relinkNodes.
	 */
	final void insertNode(Span insertAfter, Span node) {
		node.onAttach(owner);
		copyLink(insertAfter, node);
		OrderedListCursor x = this.walker;
		if (insertAfter == null) {
			x.moveToFirst();
			walker.insertBeforeCurrent(node);
			walker.movePrevious();
		}
		else {
			x.seekRequired(insertAfter);
			walker.insertAfterCurrent(node);
			walker.moveNext();
		}
		walker.skipUnlinked();
		recordNode(insertAfter, node);
		relinkNodes(node);
	}

	/**
	 * Number-class content is moved into the previous span before removal. The span leaves both
	 * the tree and the cursor list, and the owner's layout is ended even on failure.
	 */
	final void processNode(Span node) {
		try {
			owner.enterMode(1);
			if (CharClassifier2.isNumberClass(node.getTagCode())) {
				adjustSpacing((BreakElement2) node);
			}
			node.removeFromTree();
			walker.seekRequired(node);
			walker.removeCurrent();
			advanceCursor(node);
		} finally {
			owner.endLayout();
		}
	}
}
