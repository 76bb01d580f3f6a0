/*
 * Lays out a floating box over a range of layout entities, walking from a start entity back
 * through previous siblings to a node. create finds the container for a paragraph or run and the
 * entities at each end of it. resolve re-lays the runs at a chosen width, records minWidth and
 * maxWidth, measures border and margin extents into maxLeft and maxRight, and shifts the cells.
 * createShape and transform turn these measurements into the wrap region used by the float.
 */
package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;

final class TableRowLayout extends LayoutBox2 {
    /**
     * Intrinsic width: 72 points converted to layout units.
     */
    private static int defaultWidth = CoordinateCodec.fromPoints(72.0d);
    private int maxLeft;
    private int maxRight;
    /**
     * Both widths stay at MIN_VALUE until resolve assigns them.
     */
    private int maxWidth = Integer.MIN_VALUE;
    private int minWidth = Integer.MIN_VALUE;

    private TableRowLayout(ContainerBox ukVar, LayoutEntity lkVar, LayoutEntity lkVar2) {
        super(ukVar, ((TextStyle2) ukVar.getProperties()).getFont(true), lkVar, lkVar2);
        markPending();
    }

    /**
     * A nonzero side swaps the roles of minWidth and maxWidth in resolve, shiftCells and
     * adjustLastCell.
     */
    private int getAlignmentSide() {
        int fontStyle = getStyle().getFontStyle();
        if (fontStyle == 1 || fontStyle == 5) {
            return 1;
        }
        return fontStyle == 3 ? -1 : 0;
    }

    /**
     * First re-lays the range at width i. Returns -1 when no indent applies. Otherwise it returns
     * either the widest paragraph right edge, when the start is a paragraph, or the start run's
     * line advance plus its leading and trailing space, each clamped to at least 0.
     */
    private int computeIndent(int i) {
        applyIndent(i);
        if (getStyle().isBordered() > 0) {
            return -1;
        }
        if (getStart().getNodeType() == 8) {
            return maxCellOffset();
        }
        boolean eligible = true;
        // When the start is not the node itself, a non-compact context is required, and so is a
        // first matching span with tag 25604, z-index 0, a font align other than 5121 and a set
        // wrapper.
        if (getStart() != getNode()) {
            if (!getStart().getContext().isCompact()) {
                LayoutRun eqVar = (LayoutRun) getStart();
                Span nuVar = eqVar.findRunOfType(true, true);
                if (nuVar.getTagCode() == 25604 && nuVar.getLayoutFont().getLayout().getZIndex() == 0 && nuVar.getFontAlign() != 5121 && ((LayoutNode6) nuVar).getWrapper2().isSet()) {
                    Span eqVar2 = (Span) nuVar.getPrevious();
                    if (eqVar2 != null) {
                        eqVar2 = NodeCursor.seekBackward(eqVar2, (Span) eqVar.getFirstSpan());
                    }
                    // eligible stays true only when there is no previous span or that span is of the
                    // private use class.
                    if (eqVar2 != null && !CharClassifier2.isPrivateUseClass(eqVar2.getTagCode())) {
                        eligible = false;
                    }
                } else {
                    eligible = false;
                }
            } else {
                eligible = false;
            }
        }
        if (!eligible) {
            return -1;
        }
        LayoutRun eqVar3 = (LayoutRun) getStart();
        int trailingSpace = LayoutPositioner.getTrailingSpace(eqVar3);
        int leadingSpace = LayoutPositioner.getLeadingSpace(eqVar3);
        return Math.max(0, trailingSpace) + LayoutRun.computeLineAdvance(eqVar3) + Math.max(0, leadingSpace);
    }

    /**
     * Returns null when the part classification is not positive or no container is found. The end
     * entity is passed to the constructor before the start entity.
     */
    static TableRowLayout create(LayoutEntity lkVar) {
        if (TreeUtil.classifyPart(lkVar) <= 0) {
            return null;
        }
        ContainerBox ukVar = null;
        Paragraph dqVar = (Paragraph) Casts.tryCast(lkVar, Paragraph.class);
        if (dqVar != null) {
            ukVar = TreeUtil.findTargetNode((TextBlockNode) ((LayoutBox) dqVar.getModel()).getContainer());
        } else {
            LayoutRun eqVar = (LayoutRun) Casts.tryCast(lkVar, LayoutRun.class);
            if (eqVar != null) {
                ukVar = (ContainerBox) eqVar.getModel();
            }
        }
        if (ukVar == null) {
            return null;
        }
        LayoutEntity findStartOf = TreeUtil.findStartOf(ukVar);
        LayoutEntity findEndOf = TreeUtil.findEndOf(ukVar);
        // When the end is a paragraph, the target is replaced by the container around the end's
        // ancestor with flag 8.
        if (findEndOf instanceof Paragraph) {
            ukVar = TreeUtil.findTargetNode((TextBlockNode) findEndOf.getAncestorWithFlag(8).getModel().getContainer());
        }
        return new TableRowLayout(ukVar, findEndOf, findStartOf);
    }

    /**
     * Sets the parent width to i for the duration, re-breaks each entity up to the one after the
     * node with unlimited width, and moves the end node forward as it goes. resetCells realigns
     * the runs before the parent's width is restored.
     */
    private void applyIndent(int i) {
        int width = getStart().getParent().getWidth();
        getStart().getParent().setWidth(i);
        BreakFinder hjVar = new BreakFinder();
        ChartItem eqVar = (ChartItem) getStart();
        ChartItem findNextNode = ((ChartItem) getNode()).findNextNode();
        while (eqVar != findNextNode) {
            eqVar.attachTo(getStart().getParent());
            eqVar.setStyleInfo(this);
            hjVar.startAndFinish(eqVar, Integer.MAX_VALUE, true);
            if (hjVar.getCurrentNode() != null) {
                hjVar.getCurrentNode().refreshLayout();
            }
            eqVar = hjVar.getCurrentNode();
            setEndNode(eqVar);
            eqVar = eqVar.findNextNode();
        }
        resetCells();
        getStart().getParent().setWidth(width);
    }

    private void refreshWidth() {
        if (!isRoot()) {
            return;
        }
        if (getStyle().getPositionMode() == 2) {
            BlockBox hpVar = (BlockBox) getContainer();
            boolean trimmed = false;
            // In position mode 2, the box is marked trimmed when the natural height plus maxWidth
            // exceeds the container's left limit.
            if (getNaturalHeight() + this.maxWidth > hpVar.computeLeftLimit(false)) {
                trimmed = true;
            }
            setTrimmed(trimmed);
        }
    }

    private int computeWidth() {
        int computeBaseline = computeBaseline(this.maxWidth);
        refreshWidth();
        return computeBaseline;
    }

    /**
     * A positive strike value is used directly. Zero uses the span from the start's y to the
     * node's bottom, and a negative value -v uses the larger of v and that span. The result is
     * capped at the available height; for example, -50 with a span of 80 gives 80.
     */
    private int getMaxWidth() {
        int isStruck = getStyle().isStruck();
        if (isStruck <= 0) {
            int bottom = getNode().getBottom() - getStart().getY();
            isStruck = isStruck == 0 ? bottom : Math.max(-isStruck, bottom);
        }
        return Math.min(isStruck, getContainer().getAvailableHeight());
    }

    /**
     * Lays out each run at minWidth, or at maxWidth when the alignment side is nonzero, applies
     * the run adjustment, and then restores the saved x, width and parent width.
     */
    private void shiftCells() {
        int i = this.minWidth;
        LayoutEntity lkVar = getStart();
        while (lkVar != null) {
            if (lkVar.getNodeType() == 32) {
                LayoutRun eqVar = (LayoutRun) lkVar;
                int x = eqVar.getX();
                int width = eqVar.getWidth();
                int width2 = eqVar.getParent().getWidth();
                if (getAlignmentSide() != 0) {
                    i = this.maxWidth;
                }
                LayoutPositioner.layoutWithOffset(eqVar, i);
                eqVar.getParent().setWidth(i);
                RunLayout.applyAdjustment(eqVar);
                eqVar.setX(x);
                eqVar.setWidth(width);
                eqVar.getParent().setWidth(width2);
            }
            if (lkVar != getNode()) {
                lkVar = lkVar.getPreviousSibling();
            } else {
                return;
            }
        }
    }

    private void resetCells() {
        LayoutEntity lkVar = getStart();
        while (lkVar != null) {
            if (lkVar.getNodeType() == 32) {
                LayoutRun eqVar = (LayoutRun) lkVar;
                if (((TextStyle2) ((ContainerBox) eqVar.getModel()).getProperties()).getAlignmentMode() != 0) {
                    RunLayout.alignFirstRun(eqVar);
                }
            }
            if (lkVar != getNode()) {
                lkVar = lkVar.getPreviousSibling();
            } else {
                return;
            }
        }
    }

    /**
     * Takes the largest right edge among the paragraphs from the start back to the node's previous
     * sibling. Unless the context is compact, each edge is reduced by the end gap of that
     * paragraph's last leaf. With no paragraphs, the result stays MIN_VALUE.
     */
    private int maxCellOffset() {
        boolean p0 = getStart().getContext().isCompact();
        LayoutEntity previousSibling = getNode().getPreviousSibling();
        LayoutEntity lkVar = getStart();
        int i = Integer.MIN_VALUE;
        while (lkVar != previousSibling) {
            if (lkVar.getNodeType() == 8) {
                Paragraph dqVar = (Paragraph) lkVar;
                i = Math.max(i, dqVar.getRight() - (p0 ? 0 : LayoutMath3.getEndGap((LayoutNode5) ((LayoutNode5) ((LayoutBox) dqVar.getModel()).getLast()).getLastLeaf())));
            }
            lkVar = lkVar.getPreviousSibling();
        }
        return i;
    }

    /**
     * Scans models from the start up to the model of the entity after the node. A run contributes
     * its slot extent minus its start or end x. A paragraph, in non-compact contexts only,
     * contributes the larger of its border width and its margin plus half that width. Any other
     * kind throws.
     */
    private void measureBounds() {
        ChartItem findNextNode = ((ChartItem) getNode()).findNextNode();
        boolean p0 = getStart().getContext().isCompact();
        int cellLeft = 0;
        int cellRight = 0;
        int paragraphLeft = 0;
        int paragraphRight = 0;
        for (CellIterable item = getStart().getModel(); item != null && (findNextNode == null || item != findNextNode.getModel()); item = item.getNext()) {
            int type = item.getKind();
            if (type != 8) {
                if (type == 32) {
                    CellIterable cellIterable = (ContainerBox) item;
                    StyleSlots slots = ((TextStyle2) cellIterable.getProperties()).getShading();
                    int left;
                    if (slots.getSlot(1).isSet()) {
                        int startX = Math.max(0, ((TextStyle2) cellIterable.getProperties()).getStartX());
                        left = slots.getSlot(1).getRawValue() + slots.getSlot(1).getDistance() - startX;
                    } else {
                        left = 0;
                    }
                    int right = slots.getSlot(2).isSet() ? slots.getSlot(2).getRawValue() + slots.getSlot(2).getDistance() - ((TextStyle2) cellIterable.getProperties()).getEndX() : 0;
                    cellLeft = Math.max(cellLeft, left);
                    cellRight = Math.max(cellRight, right);
                } else {
                    throw new IllegalStateException("Unexpected layout type.");
                }
            } else if (!p0) {
                LayoutBox dqVar = (LayoutBox) item;
                int leftWidth = ((TextProperties2) ((LayoutNode5) dqVar.getFirst()).getProperties()).getFontSettings().getSlot(1).getRawValue();
                int rightWidth = ((TextProperties2) ((LayoutNode5) ((LayoutNode5) dqVar.getLast()).getLastLeaf()).getProperties()).getFontSettings().getSlot(2).getRawValue();
                // For example, a margin of 100 with a border width of 30 gives 115, which beats
                // the width of 30.
                int leftMargin = ((TextProperties2) ((LayoutNode5) dqVar.getFirst()).getProperties()).getLeftMargin() + (leftWidth / 2);
                int rightMargin = ((TextProperties2) ((LayoutNode5) ((LayoutNode5) dqVar.getLast()).getLastLeaf()).getProperties()).getRightMargin() + (rightWidth / 2);
                paragraphLeft = Math.max(paragraphLeft, Math.max(leftWidth, leftMargin));
                paragraphRight = Math.max(paragraphRight, Math.max(rightWidth, rightMargin));
            }
        }
        this.maxLeft = Math.max(paragraphLeft, cellLeft);
        this.maxRight = Math.max(paragraphRight, cellRight);
    }

    private void adjustLastCell() {
        if (getNode().getNodeType() == 32) {
            int i = 0;
            if (getAlignmentSide() != 0) {
                i = this.minWidth;
            } else {
                i = this.maxWidth;
            }
            // Grows the node to cover the chosen width when that width exceeds the span from the
            // start's y to the node's bottom; for example, 200 against a span of 150 adds 50.
            int bottom = i - (getNode().getBottom() - getStart().getY());
            if (bottom > 0) {
                getNode().setHeight(getNode().getHeight() + bottom);
            }
        }
    }

    @Override
    protected final Shape4 createShape() {
        int start = computeHeight(this.minWidth);
        // For anchor mode 1, alignment 1 moves the start left by the right distance, floored at 0.
        // Alignment 3 moves it right by the left distance, capped so that minWidth still fits in
        // the block.
        if (getStyle().getAnchorMode() == 1) {
            if (getStyle().getAlignmentMode() == 1) {
                start = Math.max(0, start - getStyle().getDistanceRight());
            } else if (getStyle().getAlignmentMode() == 3) {
                start = Math.min(start + getStyle().getDistanceLeft(), getBlock().getWidth() - this.minWidth);
            }
        }
        return adjustShape(new Shape4(start, computeWidth(), this.minWidth, this.maxWidth));
    }

    @Override
    final int getIntrinsicWidth() {
        return defaultWidth;
    }

    @Override
    final int getType() {
        return 21537;
    }

    /**
     * The order matters. The measuring width is chosen first, maxWidth is read after the indent
     * pass has laid out the runs, and the bounds, last-cell height and shifts all use the final
     * widths.
     */
    @Override
    final void resolve() {
        int i;
        if (getStyle().isBordered() > 0) {
            i = getStyle().isBordered();
        } else {
            i = getStart().getParent().getWidth();
        }
        int computeIndent = computeIndent(i);
        if (computeIndent >= 0) {
            markRange();
            applyIndent(computeIndent);
            this.minWidth = computeIndent;
        } else {
            this.minWidth = i;
        }
        this.maxWidth = getMaxWidth();
        if (getAlignmentSide() != 0) {
            if (computeIndent >= 0) {
                // With an indent and a nonzero side, the indent becomes maxWidth and minWidth
                // becomes the vertical span of the range.
                this.maxWidth = this.minWidth;
                this.minWidth = getNode().getBottom() - getStart().getY();
            } else {
                markRange();
                applyIndent(this.maxWidth);
            }
        }
        measureBounds();
        adjustLastCell();
        shiftCells();
    }

    @Override
    protected final boolean isFloatable() {
        return true;
    }

    @Override
    protected final int getNaturalHeight() {
        LayoutEntity start = getStart();
        while (true) {
            LayoutEntity nextSibling = start.getNextSibling();
            start = nextSibling;
            if (nextSibling == null) {
                // Returns the bottom of the first following sibling that is not matchable, or the
                // parent's content bottom when there is none. The high 32 bits of the parent's
                // page offset are added in both cases.
                return getStart().getParent().getContentBottom() + ((int) (getStart().getParent().getPageOffset() >> 32));
            } else if (!TreeUtil.isMatchable(start)) {
                return start.getBottom() + ((int) (getStart().getParent().getPageOffset() >> 32));
            }
        }
    }

    @Override
    final boolean isRelative() {
        return hasOverlap();
    }

    @Override
    final void reset() {
        if (isFloatAligned() || !hasInnerShape()) {
            return;
        }
        Shape4 createShape = createShape();
        Shape4 innerShapeNoCreate = getInnerShapeNoCreate();
        // The fresh shape keeps the existing inner shape's y, and it replaces that shape only when
        // the two differ.
        Shape4 translate = createShape.translate(0, innerShapeNoCreate.getY() - createShape.getY());
        if (!innerShapeNoCreate.isSameShape(translate)) {
            setInnerShape(translate);
        }
    }

    final int getMaxRight() {
        return this.maxRight;
    }

    final int getMaxLeft() {
        return this.maxLeft;
    }

    @Override
    protected final Shape4 transform(Shape4 region3) {
        // Crops to the wrap side, then expands by the style distances, widening the left and right
        // sides further by maxLeft and maxRight.
        Shape4 expand = region3.crop(getStyle().getWrapSide(), 2).expand(getStyle().getDistanceLeft() + this.maxLeft, getStyle().getDistanceTop(), getStyle().getDistanceRight() + this.maxRight, getStyle().getDistanceBottom());
        expand.isRectangular();
        return expand;
    }
}
