package app.layout2;

import app.core.Casts;
import app.core.IntRect;
import app.core.ArrayAccessor;

/**
 * Lays out the containers of a paragraph, repeating until the pass state
 * reports completion, then records whether the column count changed and the
 * resulting limit.
 */
final class LayoutPass2 {

    /**
     * The paragraph passed to the constructor.
     */
    private Paragraph root;
    /**
     * Set by {@link #layout()} when {@link #expandColumns} added columns.
     */
    private boolean changed;
    /**
     * Limit read from {@link Section3#computeLimit()} after the main loop;
     * {@code 1073741823} when the columns changed.
     */
    private int limit;
    /**
     * Bounds of the root before this pass, or {@link IntRect#EMPTY} if it had
     * none.  Compared with the new bounds at the end of {@link #layout()}.
     */
    private IntRect previousBounds;

    /**
     * Private; instances come from create, which runs layout at once, so getLimit and isChanged
     * are already valid when it returns.
     */
    private LayoutPass2(Paragraph root) {
        this.root = root;
    }

    /**
     * The width is invalidated before the intrinsic width is recomputed from the model. This runs
     * when a pass reports state 1.
     */
    private static void relinkSegment(Paragraph paragraph) {
        paragraph.invalidateWidth();
        paragraph.setIntrinsicWidth(LayoutMath.getIntrinsicWidth((LayoutBox) paragraph.getModel()));
    }

    static void flushLines(Paragraph paragraph) {
        // Every child must be a GroupLayer; the walk ends at the first null sibling.
        LayoutEntity child = paragraph.getFirstChild();
        while (true) {
            GroupLayer container = (GroupLayer) child;
            if (container == null) {
                break;
            }
            LayoutUtil.flushLinks(container);
            child = container.getNextSibling();
        }
        paragraph.checkLayout();
    }

    /**
     * Factory method: creates a {@code LayoutPass2} for {@code paragraph} and
     * immediately invokes {@link #layout()}.
     */
    static LayoutPass2 create(Paragraph paragraph) {
        LayoutPass2 layoutPass2 = new LayoutPass2(paragraph);
        layoutPass2.layout();
        return layoutPass2;
    }

    /**
     * Returns {@code true} if a node with tag code 25604 inside one of the
     * container's runs requests a break.
     */
    private static boolean needsPageBreak(GroupLayer container) {
        // A style without break rules returns false before any child is scanned.
        boolean breakable = !container.isEmpty();
        boolean found = false;
        if (!breakable) {
            return false;
        }
        for (LayoutEntity child = (ChartItem) container.getFirstChild(); child != null && !found; child = child.getNextSibling()) {
            // Only children of node type 32 are scanned as runs.
            if (child.getNodeType() == 32) {
                LayoutEntity item = ((LayoutRun) child).getFirstChild();
                while (true) {
                    Span span = (Span) item;
                    if (span == null) {
                        break;
                    }
                    if (span.getTagCode() == 25604) {
                        LayoutNode6 node = (LayoutNode6) span;
                        // Format type 0 breaks when the wrapper is non-empty, any other type at a
                        // row start. Both loops stop at the first hit.
                        if (node.getLayoutFont().getLayout().getDropCap() == 0) {
                            found = !node.getWrapper2().isEmpty();
                        } else {
                            found = node.isRowStart();
                        }
                        if (found) {
                            break;
                        }
                    }
                    item = span.getNextSibling();
                }
            }
        }
        return found;
    }

    /**
     * Sets the indent of the last container found by
     * {@link #computeExtent(GroupLayer, Object[])} so that its content is
     * aligned according to the text properties of {@code container}.
     */
    private static void applyAlignment(GroupLayer container) {
        // Mode 4 leaves the indent untouched.
        if (container.getMode() == 4) {
            return;
        }
        Object[] extent = new Object[3];
        computeExtent(container, extent);
        boolean verticalCenter = false;
        GroupLayer last = (GroupLayer) extent[0];
        if (last != null && !last.isEndMarker()) {
            if (needsPageBreak(last)) {
                return;
            }
            int start = (Integer) extent[1];
            int end = (Integer) extent[2];
            // An indent that is already set is kept.
            if (last.getIndent() != 0) {
                return;
            }
            TextProperties2 styleProps = (TextProperties2) ((LayoutNode5) container.getModel()).getTextProperties();
            boolean hasLeadingItem = (ChartItem) last.getFirstChild() != ((LayoutNode5) last.getModel()).getFirstItem();
            // Alignment 0, or a first child that is not the model's first item, leaves the indent
            // unchanged.
            if (styleProps.getBorderWidth() != 0 && !hasLeadingItem) {
                // start is the content extent and end the available height from computeExtent; the
                // difference is clamped at 0. Example: fixed width 300 and content 120 give 180.
                // Minus paddings of 10 and 10 that gives 160, and alignment 1 halves it to 80.
                int deltaWidth = Math.max(0, (((LayoutNode5) container.getModel()).isFixedWidth() ? container.getWidth() : end) - start);
                if (((LayoutNode5) container.getModel()).isVerticalText() && styleProps.getBorderWidth() == 1) {
                    verticalCenter = true;
                }
                if (((LayoutNode5) container.getModel()).isFixedWidth() && !verticalCenter) {
                    deltaWidth -= container.getEndGap() + container.getStartGap();
                }
                if (styleProps.getBorderWidth() == 1) {
                    deltaWidth /= 2;
                }
                // In the vertical-centre case with fixed width the paddings were not subtracted.
                // Instead the half is reduced by the end padding for direction 3, else by the
                // start padding. Example: 180 / 2 = 90, minus a start padding of 10 gives 80.
                last.setIndent(((LayoutNode5) container.getModel()).isFixedWidth() && verticalCenter
                        ? deltaWidth - (styleProps.getMargin() == 3 ? container.getEndGap() : container.getStartGap())
                        : deltaWidth);
                return;
            }
            last.getIndent();
        }
    }

    /**
     * Returns the parent paragraph of {@code container}, or, when its node has
     * a link source, the nearest following sibling paragraph whose model is
     * the parent of the link target.
     */
    static Paragraph findFirstLine(GroupLayer container) {
        // Without a link source the parent paragraph is returned unchanged.
        Paragraph paragraph = (Paragraph) container.getParent();
        if (((LayoutNode5) container.getModel()).getLinkSource() == null) {
            return paragraph;
        }
        LayoutBox boundary = (LayoutBox) ((LayoutNode5) container.getModel()).getLinkTarget().getParent();
        LayoutEntity next;
        // The starting paragraph is checked first. The walk stops at the boundary model, or before
        // a missing sibling or one not of type 8. In that case the last paragraph reached is
        // returned even though no model matched.
        for (; (LayoutBox) paragraph.getModel() != boundary; paragraph = (Paragraph) next) {
            next = paragraph.getNextSibling();
            if (next == null || next.getNodeType() != 8) {
                break;
            }
        }
        return paragraph;
    }

    /**
     * Resets the cached state of every node of {@code layoutBox} and of the
     * box itself.
     */
    private static void unlinkFragments(LayoutBox layoutBox) {
        // Copies the box's isCachedOn flag into every node's line state, then into the box state.
        CellIterable cursor = layoutBox.getFirst();
        while (true) {
            LayoutNode5 node = (LayoutNode5) cursor;
            if (node == null) {
                break;
            }
            node.getLineState().setCached(layoutBox.isCachedOn());
            cursor = node.getNextNode();
        }
        layoutBox.getBoxState().setCached(layoutBox.isCachedOn());
    }

    /**
     * Adds the columns from {@code count} up to the current column count to a
     * fresh line cache.  Returns {@code true} if committing added anything.
     */
    private static boolean expandColumns(Paragraph paragraph, int count) {
        int childCount = getChildCount(paragraph);
        // No columns were added since count was taken, so the cache is left untouched.
        if (childCount <= count) {
            return false;
        }
        paragraph.getParent();
        LineCache lineCache = paragraph.getSectionAncestor().getBorderBox(true);
        lineCache.clear();
        // Example: count 2 with five columns adds the columns at indexes 2, 3 and 4.
        for (; count < childCount; count++) {
            lineCache.add(lineCache.getColumns().get(count), false);
        }
        return lineCache.commit(null) > 0;
    }

    /**
     * Moves {@code paragraph} to {@code position}, shifting its siblings and
     * children before and after the move.
     */
    static void shiftSubtree(Paragraph paragraph, int position) {
        // Example: position 120 on a paragraph at 100 gives delta 20. The first shift pass runs
        // before setPosition and the wrap update. The second runs after them and uses the new
        // height.
        int delta = position - paragraph.getPosition();
        shiftAll(paragraph, delta - paragraph.getInset(), true);
        paragraph.setPosition(position);
        WrapLayout wrapLayout = Casts.tryCast(paragraph.getWrapper(), WrapLayout.class);
        if (wrapLayout != null) {
            wrapLayout.update();
        }
        shiftAll(paragraph, paragraph.getHeight() - paragraph.getInset(), false);
    }

    /**
     * Shifts the paragraphs nested in the containers of {@code paragraph}
     * whose position type matches {@code first}.
     */
    private static void shiftChildren(Paragraph paragraph, int delta, boolean first) {
        LayoutEntity child = paragraph.getFirstChild();
        while (true) {
            GroupLayer container = (GroupLayer) child;
            if (container == null || container.isEndMarker()) {
                return;
            }
            int positionType = ((LayoutNode5) container.getModel()).getPositionType();
            int offset = 0;
            // The first pass handles position types 0 and 3 and the second pass all others, so
            // across both calls each container is handled once.
            if (first == (positionType == 0 || positionType == 3)) {
                GroupLayer source;
                // A positioned container takes its nested paragraph from its first fragment. The
                // offset is the vertical distance between that fragment's paragraph and this one.
                if (((LayoutNode5) container.getModel()).getPositionType() != 0) {
                    source = LayoutUtil.findFirst(container);
                    offset = paragraph.getY() - ((Paragraph) source.getParent()).getY();
                } else {
                    source = container;
                }
                LayoutEntity last = (ChartItem) source.getLastChild();
                // Only a last child of node type 8 is moved as a nested paragraph.
                if (last != null && last.getNodeType() == 8) {
                    shiftSubtree((Paragraph) last, offset + delta);
                }
            }
            child = container.getNextSibling();
        }
    }

    /**
     * Walks the children of {@code node}, laying out the chain of every
     * paragraph found; a continuation container first relayouts its first
     * fragment.
     */
    static void relayoutTree(NodeWalker node) {
        // A continuation container first relayouts its first fragment, even when the continuation
        // itself is skipped.
        if (node.getNodeType() == 16) {
            GroupLayer container = (GroupLayer) node;
            if (container.isContinuation()) {
                relayoutTree(LayoutUtil.findFirst(container));
            }
        }
        if (node.isCollapsed()) {
            return;
        }
        LayoutEntity child = node.getFirstChild();
        while (true) {
            ChartItem item = (ChartItem) child;
            if (item == null) {
                return;
            }
            if (item.getNodeType() == 8) {
                // layoutChain returns the chain's last paragraph, so the walk resumes after the
                // chain instead of laying it out again from each member.
                item = layoutChain((Paragraph) item);
            }
            child = item.getNextSibling();
        }
    }

    /**
     * Shifts the positioned containers of the previous paragraph when it
     * belongs to the same text block as {@code paragraph}.
     */
    private static void shiftSiblings(Paragraph paragraph, int delta, boolean first) {
        Paragraph previous = Casts.tryCast(paragraph.getPrevious(), Paragraph.class);
        if (previous == null) {
            return;
        }

        // Only a previous paragraph under the same text block is touched.
        boolean sameBlock = ((TextBlockNode) ((LayoutBox) paragraph.getModel()).getContainer() == (TextBlockNode) ((LayoutBox) previous.getModel()).getContainer());
        if (!sameBlock) {
            return;
        }

        NodeWalker parent = (NodeWalker) paragraph.getParent();
        GroupLayer next;
        for (GroupLayer container = (GroupLayer) previous.getFirstChild(); container != null && !container.isEndMarker(); container = next) {
            next = (GroupLayer) container.getNextSibling();
            int positionType = ((LayoutNode5) container.getModel()).getPositionType();
            // Containers of position type 0 are never shifted here.
            if (positionType != 0) {
                boolean sameBox = (LayoutBox) paragraph.getModel() == (LayoutBox) ((Paragraph) container.getParent()).getModel();
                if (sameBox) {
                    ((LayoutBox) paragraph.getModel()).invalidate();
                }
                // Type 1 containers of another box are never shifted. Type 3 containers of the
                // same box move only when first is true; every other eligible container moves only
                // when first is false.
                if ((sameBox || positionType != 1) && first == (sameBox && positionType == 3)) {
                    LayoutUtil.shiftBy(container, delta);
                }
            }
        }
    }

    /**
     * Moves the run that follows {@code entity} onto the first paragraph of
     * the text block of its last child paragraph, when both share a parent.
     */
    static boolean mergeRun(CompositeLayoutEntity entity, boolean respectLock) {
        // Only splittable entities whose owner box is horizontal can merge.
        if (!entity.canSplit()) {
            return false;
        }
        // The entity is a cell part; its cell (the model) must run horizontally.
        if (((LayoutNode5) entity.getModel()).isVerticalText()) {
            return false;
        }
        Paragraph paragraph = Casts.tryCast(entity.getLastChild(), Paragraph.class);
        if (paragraph != null && ((LayoutBox) paragraph.getModel()).isLinked()) {
            // A paragraph that passes checkLayout and whose model is auto-sized is not merged
            // from.
            if (paragraph.checkLayout() && ((LayoutBox) paragraph.getModel()).isAutoSized()) {
                return false;
            }
            Paragraph first = ((LayoutBox) ((TextBlockNode) ((LayoutBox) paragraph.getModel()).getContainer()).getFirst()).firstAsBox();
            // Both paragraphs must share a parent. The first paragraph's lock is ignored when
            // respectLock is false.
            if (first.getParent() == paragraph.getParent() && (!first.isLocked() || !respectLock)) {
                ((GroupLayer) entity).attachTo(first);
                first.getParent();
                first.setNextRun((CompositeLayoutEntity) entity.getNextFragment());
                return true;
            }
        }
        return false;
    }

    /**
     * Fills {@code result} with the container to align, its extent and the
     * available height.  For positioned containers the first and last
     * fragments are looked up; when neither position type 3 nor overflow
     * applies, {@code null} and zeros are stored.
     */
    private static void computeExtent(GroupLayer container, Object[] result) {
        // result needs three slots: [0] the container, [1] its extent as Integer, [2] the
        // available height as Integer.
        Paragraph paragraph = (Paragraph) container.getParent();
        int positionType = ((LayoutNode5) container.getModel()).getPositionType();
        Integer zero = 0;
        int available;
        if (positionType != 0) {
            // A positioned container other than type 3 gets a null container and zeros unless the
            // paragraph overflows, and applyAlignment then does nothing.
            if (((LayoutNode5) container.getModel()).getPositionType() != 3 && !paragraph.hasOverflow()) {
                result[0] = null;
                result[1] = zero;
                result[2] = zero;
                return;
            }
            ArrayAccessor first = new ArrayAccessor<>(null);
            ArrayAccessor last = new ArrayAccessor<>(null);
            LayoutUtil.collectBounds(container, first, last);
            // From here on container is the first fragment, while the available height is measured
            // from the last fragment's paragraph.
            container = (GroupLayer) first.get();
            LayoutEntity lastContainer = (GroupLayer) last.get();
            available = paragraph.getAvailableHeight() - ((Paragraph) lastContainer.getParent()).getY()
                    - ((Paragraph) lastContainer.getParent()).getInsetTop() - paragraph.getInsetBottom();
        } else {
            available = paragraph.getHeight() - paragraph.getInsetTop() - paragraph.getInsetBottom();
        }
        container.getY();
        int contentExtent = container.getExtent();
        int insetTop = ((Paragraph) container.getParent()).getInsetTop();
        // The extent is the largest of three values: the content extent, the extent measured in a
        // box of the available height, and the minimum extent.
        int max = Math.max(Math.max(contentExtent, container.getOverhang(new IntRect(0, insetTop, container.getWidth(), available))), container.getMinExtent());
        result[0] = container;
        result[1] = max;
        result[2] = available;
    }

    /**
     * Shifts the siblings and then the children of {@code paragraph}.
     */
    private static void shiftAll(Paragraph paragraph, int delta, boolean first) {
        shiftSiblings(paragraph, delta, first);
        shiftChildren(paragraph, delta, first);
    }

    /**
     * Runs the layout loop until {@link Section3#nextPass()} returns 0, then
     * expands the columns and, if nothing was added, reports changed bounds
     * and reads the limit.
     */
    private void layout() {
        LayoutEntity.show(this.root);
        prepareLayout();
        flushLines(this.root);
        this.root.checkLayout();
        Section3 section3 = new Section3(this.root);
        // Taken before the loop so that expandColumns adds only columns created during the passes.
        int childCount = getChildCount(this.root);
        int state;
        // Each pass finishes every container, measures the root and adjusts row counts before
        // asking for the next state. State 0 ends the loop, 1 also recomputes the width, and any
        // other value just repeats.
        do {
            LayoutEntity child = this.root.getFirstChild();
            while (true) {
                GroupLayer container = (GroupLayer) child;
                if (container == null) {
                    break;
                }
                LayoutUtil.finishLayout(container, false);
                child = container.getNextSibling();
            }
            this.root.measure(true);
            this.root.finishMeasure();
            adjustLimits(this.root);
            state = section3.nextPass();
            if (state == 1) {
                relinkSegment(this.root);
            }
        } while (state != 0);
        // When columns were added, the bounds notification and computeLimit are skipped and the
        // limit stays at the value set below.
        boolean columnsChanged = this.changed = expandColumns(this.root, childCount);
        this.limit = 1073741823; // Integer.MAX_VALUE / 2
        if (!columnsChanged) {
            IntRect rect = new IntRect(this.root.getX(), this.root.getY(), this.root.getWidth(), this.root.getHeight());
            // An empty previous rectangle always counts as changed.
            if (this.previousBounds.isEmpty() || !this.previousBounds.equals(rect)) {
                LayoutNotifier.boundsChanged(this.root);
            }
            // The text block hears of a height change only for linked boxes.
            if ((this.previousBounds.isEmpty() || this.previousBounds.getHeight() != this.root.getHeight())
                    && ((LayoutBox) this.root.getModel()).isLinked()) {
                ((TextBlockNode) ((LayoutBox) this.root.getModel()).getContainer()).onHeightChanged();
            }
            this.limit = section3.computeLimit();
        }
        LayoutEntity.hide(this.root);
    }

    /**
     * Prepares the paragraph for the main layout loop.
     */
    private void prepareLayout() {
        // Only primary paragraphs reset their caches and links.
        if (this.root.isPrimary()) {
            if (((LayoutBox) this.root.getModel()).hasPendingUpdate()) {
                ((TextBlockNode) ((LayoutBox) this.root.getModel()).getContainer()).clearLayoutCache();
            }
            unlinkFragments((LayoutBox) this.root.getModel());
            if (!this.root.isContinued()) {
                ((LayoutBox) this.root.getModel()).resetLinks();
            }
        }
        // Bounds are saved before the intrinsic width and final position are recomputed, so layout
        // compares its result with the state before this pass.
        this.previousBounds = this.root.hasBounds() ? new IntRect(this.root.getX(), this.root.getY(), this.root.getWidth(), this.root.getHeight()) : IntRect.EMPTY;
        Paragraph paragraph = this.root;
        paragraph.setIntrinsicWidth(LayoutMath.getIntrinsicWidth((LayoutBox) paragraph.getModel()));
        Paragraph paragraph2 = this.root;
        paragraph2.setFinalPosition(LayoutMath.computeX(paragraph2));
        this.root.commitPosition();
    }

    /**
     * Sets the row count of every node of the text block from the tallest
     * line cache of its containers, posting an update when it grew.
     */
    private static void adjustLimits(Paragraph paragraph) {
        // Runs only for auto-sized paragraphs passing checkLayout inside an auto-fit text block.
        if (((LayoutBox) paragraph.getModel()).isAutoSized() && paragraph.checkLayout()) {
            TextBlockNode block = (TextBlockNode) ((LayoutBox) paragraph.getModel()).getContainer();
            if (!block.getOptions().isAutoFit()) {
                return;
            }
            CellIterable cursor = block.getFirst();
            while (true) {
                LayoutBox box = (LayoutBox) cursor;
                if (box == null) {
                    return;
                }
                CellIterable nodeCursor = box.getFirst();
                while (true) {
                    LayoutNode5 node = (LayoutNode5) nodeCursor;
                    // Each box's node walk stops at its first auto-sized node.
                    if (node == null || node.isAutoSized()) {
                        break;
                    }
                    GroupLayer container = node.getFirstContainer();
                    boolean found = false;
                    int lineHeight = 0;
                    // Takes the tallest line height over all fragments of the node.
                    for (; container != null; container = (GroupLayer) container.getNextFragment()) {
                        LineCache cache = container.getOrCreateLinkCache(false);
                        if (cache != null) {
                            lineHeight = Math.max(cache.getLineHeight(), lineHeight);
                        }
                    }
                    if (lineHeight > 0) {
                        found = true;
                    }
                    if (found) {
                        int before = node.getRowCount();
                        // Integer division: a line height of 175 gives 3 rows. An update is posted
                        // only when the count grows, and a line height of 0 leaves the count
                        // alone.
                        node.setRowCount(lineHeight / 50);
                        if (before < node.getRowCount()) {
                            block.sendAsync(block, new SpanHolder(block, 1, block.getParentHandler().getLoopCount()));
                        }
                    }
                    nodeCursor = node.getNextNode();
                }
                cursor = box.getNextNode();
            }
        }
    }

    /**
     * Aligns the containers of a primary paragraph and relayouts the tree of
     * every container of {@code paragraph}.
     */
    private static void relayoutChildrenOf(Paragraph paragraph) {
        LayoutEntity child = paragraph.getFirstChild();
        while (true) {
            GroupLayer container = (GroupLayer) child;
            // The walk stops at the first detached container; later siblings are not visited.
            if (container == null || container.isDetached()) {
                return;
            }
            // Alignment is applied only under a primary paragraph, and before the container's tree
            // is laid out again.
            if (((Paragraph) container.getParent()).isPrimary()) {
                applyAlignment(container);
            }
            relayoutTree(container);
            child = container.getNextSibling();
        }
    }

    /**
     * Returns the number of columns of the parent block's line cache, or 0.
     */
    private static int getChildCount(Paragraph paragraph) {
        // Only a parent of node type 2 has a line cache to count; otherwise, or without a cache,
        // the result is 0.
        if (paragraph.getParent().getNodeType() != 2) {
            return 0;
        }
        LineCache lineCache = paragraph.getSectionAncestor().getBorderBox(false);
        if (lineCache == null) {
            return 0;
        }
        return lineCache.getColumns().getCount();
    }

    /**
     * Resets the available width of the fixed-width containers when
     * {@code paragraph} is the first paragraph of its box, then relayouts
     * its children.
     */
    private static void resolveFlow(Paragraph paragraph) {
        // Only the first paragraph of the box resets widths, so the reset runs once per box.
        if (paragraph == ((LayoutBox) paragraph.getModel()).firstAsBox()) {
            CellIterable cursor = ((LayoutBox) paragraph.getModel()).getFirst();
            while (true) {
                LayoutNode5 node = (LayoutNode5) cursor;
                if (node == null) {
                    break;
                }
                // Pinned nodes and nodes with an override keep their widths.
                if (node.isFixedWidth() && !node.isPinned() && node.getOverride() == null) {
                    if (node.getFirstContainer() != node.getLastContainer()) {
                        node.isFixedWidth();
                    }
                    GroupLayer container = node.getFirstContainer();
                    // Available width = span width - leading space - indent width of the first
                    // line. The cached extent is then reset to Integer.MIN_VALUE.
                    container.setWidth(LayoutMath3.getSpanWidth(container) - container.getStartGap() - findFirstLine(container).getIndentWidth());
                    container.setSpan(Integer.MIN_VALUE);
                }
                cursor = node.getNextNode();
            }
        }
        relayoutChildrenOf(paragraph);
    }

    /**
     * Resolves every paragraph of the chain starting at
     * {@code paragraph.getChainStart()} and returns the last one, or
     * {@code null} if the chain is empty.
     */
    private static Paragraph layoutChain(Paragraph paragraph) {
        // Starts from the chain start rather than from paragraph, so members before it are
        // resolved too.
        Paragraph current = paragraph.getChainStart();
        Paragraph last = null;
        Paragraph next;
        for (; current != null; current = next) {
            resolveFlow(current);
            next = current.getChainNext();
            last = current;
        }
        return last;
    }

    /**
     * Returns the limit computed by the last {@link #layout()}.
     */
    final int getLimit() {
        return this.limit;
    }

    /**
     * Returns {@code true} if the last {@link #layout()} added columns.
     */
    final boolean isChanged() {
        return this.changed;
    }
}
