package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.Lists;
import java.util.ArrayList;

/**
 * A box of type 32 holding a chain of item spans (firstItem to lastItem) and child LayoutRun
 * blocks (firstChild to lastChild). Intrinsic widths and collapse flags are cached and computed on
 * first use.
 */
class ContainerBox extends CellIterable  {
	private int computeSpanWidth(int width, int start, int extra) {
		// Adds twice the first child's rotation to the combined value, so firstChild must not be
		// null. For example, combine giving 100 with rotation 3 returns 106.
		return IndexMath.combine(width, 1, start, extra) + (this.firstChild.getRotation() * 2);
	}

	/**
	 * Reuses the parent of the left neighbour, then of the right one. Only when neither exists
	 * does the session lay out the run.
	 */
	private CompositeLayoutEntity layoutChildBlock(LayoutRun layoutRun) {
		getSession();
		layoutRun.getSession();
		if ((Casts.tryCast(layoutRun.getNextNode(), LayoutRun.class)) != null) {
			(Casts.tryCast(layoutRun.getNextNode(), LayoutRun.class)).getSession();
		}
		if ((Casts.tryCast(layoutRun.getPreviousNode(), LayoutRun.class)) != null) {
			(Casts.tryCast(layoutRun.getPreviousNode(), LayoutRun.class)).getSession();
		}
		LayoutEntity findLeftNeighbour = findLeftNeighbour(layoutRun);
		if (findLeftNeighbour != null) {
			return findLeftNeighbour.getParent();
		}
		LayoutEntity findRightNeighbour = findRightNeighbour(layoutRun);
		if (findRightNeighbour != null) {
			return findRightNeighbour.getParent();
		}
		return getSession().layoutNode(layoutRun);
	}

	/**
	 * The nearest entity before node along getPreviousNode that is not a TypedRun span (those carry
	 * no layout of their own), or null when there is none.
	 */
	private static LayoutEntity findLeftNeighbour(LayoutEntity node) {
		LayoutEntity n = node.getPreviousNode();
		while (n instanceof TypedRun) {
			n = n.getPreviousNode();
		}
		return n;
	}

	/** The nearest entity after node along getNextNode that is not a TypedRun span, or null. */
	private static LayoutEntity findRightNeighbour(LayoutEntity node) {
		LayoutEntity n = node.getNextNode();
		while (n instanceof TypedRun) {
			n = n.getNextNode();
		}
		return n;
	}

	/**
	 * Links node into the entity chain between left and right (either may be null) and, with
	 * attach set, makes it a child of the parent that holds its neighbours.
	 */
	private static void attachBetween(LayoutEntity left, LayoutEntity right, LayoutEntity node, boolean attach) {
		node.setPreviousNode(left);
		node.setNextNode(right);
		if (left != null) {
			left.setNextNode(node);
		}
		if (right != null) {
			right.setPreviousNode(node);
		}
		if (attach) {
			CompositeLayoutEntity parent = left != null ? left.getParent() : (right != null ? right.getParent() : null);
			if (parent != null) {
				parent.appendChild(node);
			}
		}
	}

	/**
	 * Walks from firstItem along getPreviousNode, skipping TypedRun spans. The first other span
	 * decides: true only if its tag code has an emoji variant. An exhausted chain gives false.
	 */
	private static boolean hasLeadingFloat(ContainerBox containerBox) {
		Span span = containerBox.firstItem;
        while (true) {
            if (span == null) {
                return false;
            } else if (span instanceof TypedRun) {
                span = (Span) span.getPreviousNode();
            } else if (!CharClassifier2.hasEmojiVariant(span.getTagCode())) {
                return false;
            } else {
                return true;
            }
        }
    }

    static ContainerBox findEnclosingBox(CellIterable c) {
        // Follows getFirst() until a box of this class's type 32 is found. Every box passed
        // through must be a NodeChain. A null input, or no match, returns null.
        while (c != null && 32 != c.getBoxType()) {
            c = ((NodeChain) c).getFirst();
        }
        return (ContainerBox) c;
    }

	private void computeIntrinsicWidths() {
		LineBreaker4 breaker = new LineBreaker4(this);
		breaker.layoutLines();
        // One line-breaker pass fills all three caches, so any width getter computes the other two
        // as well.
        minWidth = CoordinateCodec.toCoordinate(breaker.getTotalWidth());
        maxWidth = CoordinateCodec.toCoordinate(breaker.getMaxWidth());
        preferredWidth = CoordinateCodec.toCoordinate(breaker.getMaxIndent());
	}

	private int computeBaseWidth() {
		Span span = this.firstItem;
		// Only items belonging to this box are scanned. Spans with tag code 0 or font align 5121
		// are skipped. The first other span's style supplies the width, and a dual layout doubles
		// its width limit. With no such span the result is 12 width units.
		while (span != null && span.getSession() == this) {
			if (span.getTagCode() == 0 || span.getFontAlign() == 5121) {
				span = (Span) span.getPreviousNode();
			} else {
			    RunStyle runStyle = span.getDocument();
			    int i = 1;
				if (getLayoutContext().isDual()) {
					i = 2;
				}
				return computeSpanWidth(runStyle.getBaseWidth(), runStyle.getTabLength(), i * runStyle.getWidthLimit());
			}
		}
		return CoordinateCodec.toWidthUnits(12);
	}

	/**
	 * True only if, walking backward from lastItem, a 21595 span owned in lastItem's owner session
	 * is reached while no wrap-flagged spans are waiting. Anchors are ignored. Waiting spans must
	 * all be children of the next FormulaRow found. A second FormulaRow, a span from another
	 * non-null session, or a span without the wrap flag gives false.
	 */
	private boolean hasOnlyFloats() {
		getSession();
		if (getNextSibling() != null) {
			return false;
		}
		if (this.lastItem.getTagCode() != 21577) {
			return false;
		}
		if (((TextStyle2) getStyle()).isLocked()) {
			return false;
		}
		OrderedListCursor copyCursor = this.lastItem.getParentHandler().getCache().copyCursor();
		copyCursor.seekRequired(this.lastItem);
		FormulaRow formulaRow = null;
		ArrayList<Span> waiting = null;
		while (copyCursor.movePrevious()) {
			Span span = (Span) copyCursor.skipUnlinked();
			if (!(span instanceof Anchor)) {
				if (span.getTagCode() == 21595 && span.getOwnerFloat() != null && span.getOwnerFloat().getSession() == this.lastItem.getSession()) {
				    return null == waiting;
				} else {
					if (span.getSession() != this && span.getSession() != null) {
						CharClassifier2.isSymbolClass(span.getTagCode());
						return false;
					} else if (span instanceof FormulaRow) {
						if (formulaRow != null) {
							return false;
						}
						formulaRow = Casts.castTo(span, FormulaRow.class);
						if (waiting != null) {
							for (Span pending : waiting) {
								if (!formulaRow.containsChild(pending)) {
									return false;
								}
							}
						}
						// Every waiting span was found inside this row, so the list restarts
						// empty.
						waiting = null;
					} else if (!span.hasWrapFlag()) {
						return false;
					} else {
						if (waiting == null) {
							waiting = new ArrayList<>();
						}
						Lists.addAndGetIndex(waiting, span);
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same formula as computeBaseWidth, but taken from the layout context. A dual layout doubles
	 * the extra value.
	 */
	private int computeAvailableWidth() {
		int i = 1;
		if (getLayoutContext().isDual()) {
			i = 2;
		}
		return computeSpanWidth(getLayoutContext().getWidthValue(), getLayoutContext().getStartValue(), i * getLayoutContext().getExtraValue());
	}

	private static boolean sameLayoutStyle(ContainerBox first, ContainerBox second) {
		TextStyle2 firstStyle = (TextStyle2) first.getStyle();
		TextStyle2 secondStyle = (TextStyle2) second.getStyle();
		if (second.computeContentWidth() == first.computeContentWidth() && second.computeOuterWidth() == first.computeOuterWidth()) {
		    boolean secondSlotsUnset = true;
			// secondSlotsUnset stays true only while none of the second style's slots 0 to 3 are set.
			for (int i = 0; i <= 3; i++) {
				secondSlotsUnset &= !secondStyle.getShading().getSlot(i).isSet();
				if (!firstStyle.getShading().getSlot(i).equals(secondStyle.getShading().getSlot(i))) {
					return false;
				}
			}
			// Rejects the case where the first has slot 4 set and the second lacks it, while the
			// second has no slots 0 to 3 set but has a border edge. The floating-object formats
			// (frame properties) must be equal.
			return ((!firstStyle.getShading().getSlot(4).isSet() || secondStyle.getShading().getSlot(4).isSet() || !secondSlotsUnset || secondStyle.getBorder().isEmpty()) && firstStyle.getFontOrCreate().equals(secondStyle.getFontOrCreate()));
		}
		return false;
	}

	/**
	 * Prefers the left neighbour's parent unless that neighbour's tag is private-use class. Next
	 * it takes the right neighbour's parent if this span is space class. Otherwise it attaches a
	 * new run between the neighbours' parents, either of which may be null.
	 */
	private CompositeLayoutEntity layoutInline(Span span) {
		LayoutEntity leftParent;
		span.getTableContext();
		LayoutEntity findLeftNeighbour = findLeftNeighbour(span);
		LayoutEntity findRightNeighbour = findRightNeighbour(span);
		// A neighbour that is not placed yet (no line) gives no line to join.
		if (findLeftNeighbour != null && findLeftNeighbour.getParent() == null) findLeftNeighbour = null;
		if (findRightNeighbour != null && findRightNeighbour.getParent() == null) findRightNeighbour = null;
		if (findLeftNeighbour != null && !CharClassifier2.isPrivateUseClass(((Span) findLeftNeighbour).getTagCode())) {
			return findLeftNeighbour.getParent();
		}
		if (findRightNeighbour != null && CharClassifier2.isSpaceClass(span.getTagCode())) {
			return findRightNeighbour.getParent();
		}
		if (findLeftNeighbour != null) {
			leftParent = findLeftNeighbour.getParent();
		} else {
			leftParent = findLeftNeighbour;
		}
		if (findRightNeighbour != null) {
			findRightNeighbour = findRightNeighbour.getParent();
		}
		// Without a neighbour line in this box, the line goes between the last line of the box
		// before and the first line of the box after (flow links in text order; the boxes are
		// laid out from the end of the text, so the later ones already have their lines).
		// Only paragraph boxes of the same parent box are joined (not the cells of a table).
		if (leftParent == null) {
			leftParent = findSiblingLine(false);
		}
		if (findRightNeighbour == null) {
			findRightNeighbour = findSiblingLine(true);
		}
		LayoutRun run = new LayoutRun();
		// The new line belongs to this box; the first one also becomes the box's first and last line.
		run.setSession(this);
		if (this.firstChild == null) {
			this.firstChild = run;
			this.lastChild = run;
		}
		attachBetween(leftParent, findRightNeighbour, run, true);
		// A line with no neighbour line to share a parent with is placed by the story (its page column).
		// The sibling-lookup parts (2 and 3) take no nodes through their stories (their layoutNode throws).
		if (run.getParent() == null && !(getRootContainer() instanceof AbstractSiblingLookup)) {
			layoutChildBlock(run).appendChild(run);
		}
		return run;
	}

	/**
	 * The line to link a new first line of this box to: the last line of the nearest paragraph box
	 * (type 32) before this one under the same parent box, or with after set the first line of the
	 * nearest one after it; null when that box has no lines yet. Boxes of other kinds between them
	 * (a table, whose rows are laid out apart from the lines) are stepped over.
	 */
	private LayoutEntity findSiblingLine(boolean after) {
		for (CellIterable box = after ? getNext() : getPrevious(); box != null && box.getSession() == getSession();
				box = after ? box.getNext() : box.getPrevious()) {
			if (box.getBoxType() == 32) {
				return ChartItem.nodeForSide(box, after);
			}
			if (box.getBoxType() == 4 && ChartItem.nodeForSide(box, after) != null) {
				return ChartItem.nodeForSide(box, after);
			}
		}
		return null;
	}

	/**
	 * Integer.MIN_VALUE means not computed yet.
	 */
	private int minWidth = Integer.MIN_VALUE;

	private int maxWidth = Integer.MIN_VALUE;

    private int preferredWidth = Integer.MIN_VALUE;

	/**
	 * Guards the childrenCollapsible cache and is cleared by resetWidthCache.
	 */
	private boolean widthsComputed = false;

	/**
	 * Set only by computeCollapsible(true).
	 */
	private boolean collapseComputed = false;

	private boolean cachedCollapsible;

	private ArrayList<Integer> extraWidths = new ArrayList<>();

	private boolean childrenCollapsible;

	private LayoutRun lastChild;

	private LayoutRun firstChild;

	private TextLayoutBase cachedFontMetrics;

	private Span firstItem;

	private Span lastItem;

    final int getMinWidth() {
        if (Integer.MIN_VALUE == minWidth) {
            computeIntrinsicWidths();
        }
        return minWidth;
    }

    /**
     * Merges the next sibling into this box when it is also type 32 and lastItem is not symbol
     * class. Its runs are removed, its items are taken over, runs are rebuilt, and its style is
     * adopted.
     */
    @Override
    final void collapseTree() {
        getSession();
        if (getNextSibling() == null) {
            return;
        }
        getNextSibling().getSession();
        getSession();
        if (getNextSibling().getBoxType() != 32) {
            return;
        }
        Span currentLast = this.lastItem;
        if (currentLast != null && CharClassifier2.isSymbolClass(currentLast.getTagCode())) {
            return;
        }
        ContainerBox next = (ContainerBox) getNextSibling();
        // removeFromTree must unlink firstChild each time, or this loop never ends.
        while (next.firstChild != null) {
            next.firstChild.removeFromTree();
        }
        // Move the following box's items into this box
        Span span = next.lastItem;
        // Needs the getNextNode chain from next.lastItem to reach this.lastItem. Each span passed
        // gets this session and no parent, so layoutNode can regroup it below.
        while (true) {
            span.setSession(this);
            span.setParent(null);
            if (span.getNextNode() == this.lastItem) {
                break;
            }
            span = (Span) span.getNextNode();
        }
        this.lastItem = next.lastItem;
        while (span != null && this == span.getSession()) {
            ((LayoutRun) layoutNode(span)).appendChild(span);
            span = (Span) span.getPreviousNode();
        }
        // The sibling's style is read before its onEmptied() call. Applying it here also resets
        // this box's width cache.
        TextStyle2 style = (TextStyle2) ((ContainerBox) getNextSibling()).getStyle();
        getNextSibling().onEmptied();
        applyStyle(style);
    }

    final boolean hasSingleChild() {
        // Needs firstChild to be non-null.
        return this.firstChild == this.lastChild && this.firstChild.isLastChildMarker();
    }

    @Override
    final void finishLayout() {
        // Empties every child run, then re-appends parentless items from lastItem onward. The
        // outer loop ends only once emptied runs are detached from firstChild.
        while (true) {
            LayoutRun first = this.firstChild;
            if (first == null) {
                break;
            }
            while ((Span) first.getLastChild() != null) {
                first.removeChild((Span) first.getLastChild(), true);
            }
        }
        Span span = this.lastItem;
        while (span != null && (LayoutRun) span.getParent() == null) {
            layoutNode(span).appendChild(span);
            span.getParent();
            span = (Span) span.getNextNode();
        }
    }

    @Override
    final CellIterable copyBox() {
        ContainerBox copy = new ContainerBox();
        copy.applyStyle((TextStyle2) getStyle());
        return copy;
    }

    @Override
    final LayoutEntity getLastChild() {
        return this.lastChild;
    }

    final void setLastChild(LayoutRun run) {
        this.lastChild = run;
    }

    @Override
    final LayoutEntity getFirstChild() {
        return this.firstChild;
    }

    final void setFirstChild(LayoutRun run) {
        this.firstChild = run;
    }

    /** The paragraph formatting of this box. */
    final TextStyle2 getTextStyle() {
        return (TextStyle2) getStyle();
    }

    @Override
    final int getBoxType() {
        return 32;
    }

    final void resetWidthCache() {
        // Caches are cleared only under a type 16 LayoutNode5 whose TextBlockNode grandparent
        // exists and is not in a layout pass.
        if (getSession() != null && 16 == getSession().getBoxType()) {
            LayoutNode5 parentNode = (LayoutNode5) getSession();
            if ((LayoutBox) parentNode.getSession() != null && (TextBlockNode) ((LayoutBox) parentNode.getSession()).getSession() != null && !((TextBlockNode) ((LayoutBox) parentNode.getSession()).getSession()).isInLayoutPass()) {
                this.minWidth = Integer.MIN_VALUE;
                this.maxWidth = Integer.MIN_VALUE;
                this.preferredWidth = Integer.MIN_VALUE;
                this.widthsComputed = false;
                ((LayoutNode5) getSession()).invalidateMetrics();
            }
        }
    }

    /**
     * With useCache true the result is cached and reused. With useCache false it is always recomputed and the
     * cache is untouched.
     */
    final boolean computeCollapsible(boolean useCache) {
        if (useCache && this.collapseComputed) {
            return this.cachedCollapsible;
        }
        boolean hasOnlyFloats = hasOnlyFloats();
        if (useCache) {
            this.cachedCollapsible = hasOnlyFloats;
            this.collapseComputed = true;
        }
        return hasOnlyFloats;
    }

    /**
     * withNext picks the next sibling (this box first) or the previous one (it first). The later box must
     * not start with a leading float.
     */
    final boolean canMergeWith(boolean withNext) {
        CellIterable sibling;
        if (withNext) {
            sibling = getNextSibling();
        } else {
            sibling = getPreviousSibling();
        }
        if (sibling == null || sibling.getBoxType() != 32) {
            return false;
        }
        ContainerBox second = (ContainerBox) sibling;
        ContainerBox first = withNext ? this : second;
        if (!withNext) {
            second = this;
        }
        if (hasLeadingFloat(second)) {
            return false;
        }
        return sameLayoutStyle(first, second);
    }

    final int computeOuterWidth() {
        TextStyle2 style = (TextStyle2) getStyle();
        if (style.isClipped()) {
            // Percentage of the available width with integer truncation. endX 25 with 800
            // available gives 200.
            return (style.getEndX() * computeAvailableWidth()) / 100;
        }
        return style.getEndX() + (style.isShadowed() ? style.getStartY() : style.getEndY());
    }

    @Override
    final CompositeLayoutEntity layoutNode(LayoutEntity lk) {
        // Node type 64 is handled as a Span and 32 as a LayoutRun. Any other type throws.
        if (lk.getNodeType() == 64) {
            return layoutInline((Span) lk);
        }
        if (lk.getNodeType() != 32) {
            throw new IllegalArgumentException();
        }
        return layoutChildBlock((LayoutRun) lk);
    }

    final int computeContentWidth() {
        int startX;
        TextStyle2 style = (TextStyle2) getStyle();
        if (style.isRotated()) {
            startX = (style.getStartX() * computeAvailableWidth()) / 100;
        } else {
            // Shadowing swaps which of endY and startY is added. A negative level is added only
            // when not mirrored: startX 10, startY 5, level -3 gives 12.
            startX = style.getStartX() + (style.isShadowed() ? style.getEndY() : style.getStartY());
            if (!style.isMirrored() && style.getLevel() < 0) {
                startX += style.getLevel();
            }
        }
        return startX;
    }

    final int computeMarginWidth() {
        TextStyle2 style = (TextStyle2) getStyle();
        // When mirrored, level is a percentage of the base width.
        return style.isMirrored() ? (style.getLevel() * computeBaseWidth()) / 100 : style.getLevel();
    }

    final LayoutRun getLastChildBlock() {
        return this.lastChild;
    }

    @Override
    final void setLastChild(LayoutEntity lk) {
        this.lastChild = (LayoutRun) lk;
    }

    final boolean isFixedWidth() {
        TextStyle2 style = (TextStyle2) getStyle();
        return getLayoutContext().isLayoutFixed() && !style.isCompact() && !style.isShadowed();
    }

    public final TextLayoutBase getFontMetrics() {
        // Created once. The layout options name no text shaper, so the default factory is used.
        if (this.cachedFontMetrics == null) {
            this.cachedFontMetrics = RunShaper.createFactory(null);
        }
        return this.cachedFontMetrics;
    }

    final int computeFloatMode() {
        TextStyle2 style = (TextStyle2) getStyle();
        if (getLayoutContext().isSpecialMode()) {
            return (style.getAlignmentMode() == 3 || style.getAlignmentMode() == 9) ? 1 : 0;
        }
        int floatKind = getLayoutContext().getFloatKind();
        if (getLayoutContext().isAlternateFlow() && (floatKind == 1 || floatKind == 2)) {
            return 2;
        }
        return 0;
    }

    final boolean allChildrenFloat() {
        Span span = this.firstItem;
        // Stops at lastItem's previous node, which is itself not checked. lastItem must be
        // non-null.
        while (span != this.lastItem.getPreviousNode()) {
            if (span.isBlockTag() || span.isHidden()) {
                span = (Span) span.getPreviousNode();
            } else {
                return false;
            }
        }
        return true;
    }

    final boolean childrenCollapsible() {
        if (this.widthsComputed) {
            return this.childrenCollapsible;
        }
        this.childrenCollapsible = allChildrenFloat();
        this.widthsComputed = true;
        return this.childrenCollapsible;
    }

    final boolean collapseBefore() {
        return computeCollapsible(false);
    }

    final boolean collapseAfter() {
        return computeCollapsible(true);
    }

    final boolean canShareBorder() {
        ContainerBox next;
        boolean canShare = false;
        CellIterable sibling = getNextSibling();
        if (sibling == null || sibling.getBoxType() != 32) {
			next = null;
        } else {
			next = (ContainerBox) sibling;
		}
        if (next == null) {
            return false;
        }
        DimensionHelper firstSlot = ((TextStyle2) getStyle()).getShading().getSlot(0);
        DimensionHelper nextFirstSlot = ((TextStyle2) next.getStyle()).getShading().getSlot(0);
        DimensionHelper fifthSlot = ((TextStyle2) getStyle()).getShading().getSlot(4);
        DimensionHelper nextFifthSlot = ((TextStyle2) next.getStyle()).getShading().getSlot(4);
        if (firstSlot.equals(nextFirstSlot) && fifthSlot.isSet() && !nextFifthSlot.isSet()) {
            canShare = true;
        }
        return canShare;
    }

    final ArrayList<Integer> getExtraWidths() {
        // Forces root layout first and returns the live list.
        getRoot().relayout();
        return this.extraWidths;
    }

    @Override
    final boolean isEmpty() {
        return this.firstItem == null && this.firstChild == null;
    }

    final int getPreferredWidth() {
        if (this.preferredWidth == Integer.MIN_VALUE) {
            computeIntrinsicWidths();
        }
        return this.preferredWidth;
    }

    final ContainerBox getNextBox() {
        // The box of the span after this box's last item (the span after its first item is
        // usually in this same box, which made onRootChange walk in place). Needs lastItem.
        if (((Span) this.lastItem.getNextNode()) != null) {
            return ((Span) this.lastItem.getNextNode()).getTableContext();
        }
        return null;
    }

    final ContainerBox getPreviousBox() {
        // Needs firstItem to be non-null.
        if (((Span) this.firstItem.getPreviousNode()) != null) {
            return ((Span) this.firstItem.getPreviousNode()).getTableContext();
        }
        return null;
    }

    final LayoutRun getFirstChildBlock() {
        return this.firstChild;
    }

    /**
     * The nesting level of this box: how many node levels (block, box, node, as NodeLayout
     * builds them) enclose it. A box outside any such level has depth 0.
     */
    final int getDepth() {
        int depth = 0;
        for (CellIterable p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof LayoutNode5) {
                depth++;
            }
        }
        return depth;
    }

    @Override
    final void setFirstChild(LayoutEntity lk) {
        this.firstChild = (LayoutRun) lk;
    }

    final void setLastItem(Span span) {
        this.lastItem = span;
    }

    final void setFirstItem(Span span) {
        this.firstItem = span;
    }

    final Span getLastItem() {
        return this.lastItem;
    }

    @Override
    final void applyStyle(HashableModel style) {
        super.applyStyle(style);
        resetWidthCache();
    }

    final Span getFirstItem() {
        return this.firstItem;
    }

    @Override
    final void removeNode(LayoutEntity lk) {
        int nodeType = lk.getNodeType();
        if (nodeType != 32) {
            if (nodeType == 64) {
                Span span = (Span) lk;
                span.getParent();
                if (span == this.firstItem) {
                    // An end is advanced only to a neighbour still in this box; otherwise it
                    // becomes null, and an emptied box recalculates.
                    this.firstItem = ((Span) this.firstItem.getPreviousNode()) == null || this != ((Span) this.firstItem.getPreviousNode()).getTableContext() ? null : (Span) this.firstItem.getPreviousNode();
                }
                if (span == this.lastItem) {
                    this.lastItem = this.lastItem.getNextNode() == null || this != this.lastItem.getNextNode().getSession() ? null : (Span) this.lastItem.getNextNode();
                }
                if (((Span) span.getNextNode()) != null) {
                    span.getNextNode().setPreviousNode(span.getPreviousNode());
                }
                if (((Span) span.getPreviousNode()) != null) {
                    span.getPreviousNode().setNextNode(span.getNextNode());
                }
                span.setSession(null);
                if (this.firstItem == null) {
                    onEmptied();
                    return;
                }
                return;
            }
            return;
        }
        super.removeNode(lk);
    }

    final int getMaxWidth() {
        if (Integer.MIN_VALUE == this.maxWidth) {
            computeIntrinsicWidths();
        }
        return this.maxWidth;
    }

	/**
	 * Whether the lines of this paragraph may be hyphenated automatically: the document turns
	 * automatic hyphenation on (w:autoHyphenation) and the paragraph does not suppress it
	 * (w:suppressAutoHyphens, key 1410, kept as the enabled flag of its TextStyle2).
	 */
	final boolean isAutoHyphenation() {
		DocumentSettings4 settings = getDocumentState();
		if (settings == null || settings.hyphenationOptions == null || !settings.hyphenationOptions.isReversed())
			return false;
		return !((TextStyle2) getStyle()).isEnabled();
	}
}
