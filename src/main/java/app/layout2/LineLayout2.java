/*
 * Lays out the children of a BlockBox from the last one backwards and joins each with the box
 * before it in its run. perform checks isLineDone first, then lays out columns and runs
 * layoutLine, which sends each candidate through tryPlace, layoutChildren and placeInLine and
 * starts again from the last child whenever a box is placed or detached. placeInLine picks among
 * an inline merge, a split into new fragments, a split of the parent line and a plain join. The
 * remaining accessors let other code read and set the shared flags, packed extents, saved position
 * and pending block.
 */
package app.layout2;

import app.core.FlagMerger;
import app.core.PointPacker;
import app.core.ObjectUtils;

/**
 * Lays out one BlockBox per perform call, walking back from its last box. Flags, extents and
 * the pending balancer carry over between calls.
 */
final class LineLayout2 extends Action2 {
    /**
     * The box being laid out. perform sets it and keeps it afterwards, so matchesCurrent still
     * compares against the last box handled.
     */
    private BlockBox line;

    /**
     * Consulted for each group member in layoutChildren; a true result from process ends that walk
     * and makes tryPlace report the box as placed.
     */
    private PageBreakResolver floats;

    /**
     * Holds at most one node: layoutChildren hands it a target only while getNode returns null.
     */
    private ColumnBalancer pending;

    /**
     * Integer.MIN_VALUE means no position is saved; perform clears it at the start of every call.
     */
    private int savedPosition;

    /**
     * Bit value 2 records a negative character indent for the true side and bit value 4 for the
     * false side; both are set in computeFlagState.
     */
    private int flags;

    /**
     * Two packed points: recordExtent writes slot 0 for vertical extents and slot 1 for the rest.
     */
    private long[] extents;

    LineLayout2(LayoutDocument doc) {
        super(doc);
        this.floats = new PageBreakResolver();
        this.pending = new ColumnBalancer();
        this.savedPosition = Integer.MIN_VALUE;
        this.extents = new long[2];
    }

    /**
     * Returns false at once for a box with nothing unfinished; otherwise returns the result of
     * layoutChildren, which is true only when the float resolver took one of the group's boxes.
     */
    private boolean tryPlace(BlockNode2 target) {

        if (target != null) {
            target.isAttached();
        }

        if (!target.hasUnfinishedPart()) {
            return false;
        }
        return layoutChildren(target);
    }

    /**
     * Decides whether perform lays the box out. A box not last on its page always proceeds. An
     * empty last box follows its previous box's shouldRebalance: it is disabled when that is true,
     * and it stops when there is no previous box. A non-empty last box proceeds unless it needs
     * rebalancing; in that case its last child is moved out, both sides are cleared, it is enabled
     * and layout is skipped.
     */
    static boolean isLineDone(BlockBox target) {

        if (!target.isLastOnPage()) {
            return true;
        }

        if (target.isEmpty()) {
            BlockBox prev = (BlockBox) target.getPreviousNode();
            if (prev != null) {
                boolean shouldRebalance = prev.shouldRebalance();
                if (shouldRebalance) {
                    target.setEnabled(false);
                }
                return shouldRebalance;
            }
            return false;
        }

        if (!target.shouldRebalance()) {
            return true;
        }

        if (!target.isEmpty()) {
            ((BlockNode2)target.getLastChild()).moveInto(null);
        }
        target.setLeftSide(null);
        target.setRightSide(null);
        target.setEnabled(true);
        return false;
    }

    /**
     * Allows adopting the break only when the previous box's layout is mergeable, the target
     * cannot split, no box in the target's group has special text, and the gap below the parent's
     * left limit holds the previous box's own element. Example: left limit 500 and bottom 420 give
     * a gap of 80, so an element 90 high is refused and one 80 high fits. With no own element, or
     * an inactive parent, it is allowed.
     */
    private static boolean canAdoptBreak(BlockNode2 target, BlockNode2 prev) {

        if (!((TextColumnLayout) prev.getColumnLayout()).isMergeable()) {
            return false;
        }

        if (target.canSplitWith()) {
            return false;
        }

        BlockNode2 node = target;
        do {
            if (node == null || node.getGroupHead() != target) {
                break;
            }
            if (hasSpecialText(node)) {
                return false;
            }
            node = (BlockNode2) node.getPreviousNode();
        } while (true);

        int gap = ((BlockBox) target.getParent()).getLeftLimit() - target.getBottom();
        if (gap < 0) {
            return false;
        }

        LayoutEntity own = prev.findOwnElement();
        if (own == null) {
            return true;
        }

        if (!((NodeWalker) own.getParent()).isActive()) {
            return true;
        }

        // Node type 32 is measured by wrap height; any other type is cast to Paragraph and
        // measured by box height.
        int blockHeight = (32 == own.getNodeType()) ? own.getWrapHeight() : ((Paragraph)own).getBoxHeight();
        return blockHeight <= gap;
    }

    /**
     * Walks back from prev over as many boxes as the target's style has tab stops. It returns the
     * box at the target's index in its group, or null when that index is not below the count.
     * Example: three tab stops and index 1 keep the first box chained, release the second and
     * third, and return the second.
     */
    private static BlockNode2 alignChain(BlockNode2 target, BlockNode2 prev) {

        // Boxes in different parents first get fresh fragments in the target's parent, and the
        // walk then starts from the first of those.
        if ((BlockBox)target.getParent() != (BlockBox)prev.getParent()) {
            prev = splitIntoFragments(target);
        }

        int count = ((ParagraphProperties4) ((TextColumnLayout) target.getColumnLayout()).getStyle()).countTabStops();
        prev.getColumnLayout();
        BlockNode2 current = prev;
        int groupIndex = target.indexInGroup();

        BlockNode2 end = null;

        // Boxes before the target's position in its group stay chained, the rest are released
        for (int i = 0; i < count; i++) {
            current.setChained(i < groupIndex);
            if (i == groupIndex) {
                end = current;
            }
            current = (BlockNode2) current.getPreviousNode();
        }

        return end;
    }

    /**
     * Releases from the node alignChain picks. Nothing happens for a null target or when no node
     * sits at the target's index.
     */
    private static void finishChain(BlockNode2 target, BlockNode2 prev) {
        if (target == null) {
            return;
        }
        BlockNode2 chainResult = alignChain(target, prev);
        if (chainResult == null) {
            return;
        }
        releaseChain(chainResult);
    }

    /**
     * Merges only when the previous box's layout is the parent document of the target's layout,
     * has alignment 1 and is mergeable. Walking previous nodes from the target, it finds the
     * furthest-back box that is neither chained nor empty, then chains the box before it with the
     * document's tail section. True means the merge ran and placeInLine has nothing more to do.
     */
    private static boolean tryMergeInline(BlockNode2 target, BlockNode2 prev) {

        TextColumnLayout doc = (TextColumnLayout) target.getColumnLayout();
        TextColumnLayout prevParentDoc = (TextColumnLayout) prev.getColumnLayout();

        if ((TextColumnLayout) doc.getParentDocument() != prevParentDoc) {
            return false;
        }

        if (prevParentDoc == null || ((ParagraphProperties4) prevParentDoc.getStyle()).getAlignment() != 1 || !prevParentDoc.isMergeable()) {
            return false;
        }

        LayoutEntity end = null;
        BlockNode2 curr = target;

        while (curr != null) {
            if (!curr.isChained() && !curr.isEmpty()) {
                end = curr;
            }
            curr = (BlockNode2) curr.getPreviousNode();
        }

        if (end == null) {
            return false;
        }

        BlockNode2 alignedChain = (BlockNode2) end.getPreviousNode();
        if (alignedChain == null) {
            return false;
        }

        BlockNode2 chainResult = prevParentDoc.getTailSection();
        finishChain(alignedChain, chainResult);
        return true;
    }

    /**
     * Returns bit value 2 when checkRight is true and bit value 4 otherwise; the indent checks
     * before that can only add bits, never clear them.
     */
    private boolean computeFlagState(boolean checkRight) {

        // Bit 0 marks that the indent flags have already been evaluated
        if (!FlagMerger.hasFlag(this.flags, 1)) {

            if (((ParagraphProperties4) ((TextColumnLayout) this.line.getColumnLayout()).getStyle()).hasNegativeCharIndent(true)) {
                this.flags = setFlagBits(this.flags, 1);
            }

            if (((ParagraphProperties4) ((TextColumnLayout) this.line.getColumnLayout()).getStyle()).hasNegativeCharIndent(false)) {
                this.flags = setFlagBits(this.flags, 2);
            }
        }

        return FlagMerger.hasFlag(this.flags, 1 << (checkRight ? 1 : 2));
    }

    /**
     * Skips three cases: an unsplittable box that is not transparent, an unsplittable box with
     * right indent 2, and a splittable box with more than one tab stop. Otherwise the border's
     * line moves under the filler and the target loses the border's old height. Example: a box 300
     * high with a 40 high border ends at 260.
     */
    private static void wrapWithFiller(BlockNode2 target, BlockNode2 prev) {

        if (!target.canSplit() && !StyleData.isTransparent(target.getColumnLayout())) {
            return;
        }

        if (!target.canSplit() && ((ParagraphProperties4) ((TextColumnLayout) target.getColumnLayout()).getStyle()).getIndentRightTwips() == 2) {
            return;
        }

        if (target.canSplit() && ((ParagraphProperties4) ((TextColumnLayout) target.getColumnLayout()).getStyle()).countTabStops() > 1) {
            return;
        }

        target.getColumnLayout();
        prev.getColumnLayout();
        int oldHeight = target.getLeadingBorder().getHeight();
        // The filler is prev's leading border block, made by the document's leading-border part.
        DualNodeBlock filler = prev.getRoot().getFrameLayout().findPath(prev, true);
        // The border's line (its first child) is wrapped: it moves under the filler block.
        LayoutRun ne = (LayoutRun) target.getLeadingBorder().getFirstChild();
        ne.reparent(filler, true);

        target.setHeight(target.getHeight() - oldHeight);
        target.setEnabled(true);
    }

    /**
     * Does nothing when there is no previous box in the run or when both boxes share a column
     * layout. After a failed inline merge there are three cases. If the break can be adopted
     * across different parents, new fragments are made and the previous box's first child part
     * moves into them. If it cannot and both share a parent, that parent splits its line at the
     * target. Any other case joins the pair using the line height.
     */
    private static void placeInLine(BlockNode2 target, int lineHeight) {

        BlockNode2 prev = target.findPrevInRun(true);
        if (prev == null) {
            return;
        }

        if (prev.getColumnLayout() == target.getColumnLayout()) {
            prev.getParent();
            target.getParent();
            return;
        }

        if (tryMergeInline(target, prev)) {
            return;
        }

        boolean allowSplit = canAdoptBreak(target, prev);

        if (allowSplit && prev.getParent() != target.getParent()) {
            BlockNode2 splitResult = splitIntoFragments(target);
            LayoutEntity entry = TreeUtil.findFirstChildPart(prev);
            if (entry != null) {
                entry.moveTo(splitResult);
            }
        } else if (!allowSplit && prev.getParent() == target.getParent()) {
            ((BlockBox) prev.getParent()).splitLine(target);
        } else {
            LayoutUtils.joinPair(target, prev, lineHeight);
        }

        // Only a split that was allowed can take the leading border into a filler.
        if (allowSplit && target.getLeadingBorder() != null) {
            wrapWithFiller(target, prev);
        }
    }

    // Only the first bit index is applied
    private static int setFlagBits(int currentFlags, int... args) {
        // Each call here passes one index, so bit index 2 ORs in the value 4.
        for (int i = 0; i <= 0; i++) {
            int bit = args[i];
            currentFlags |= 1 << bit;
        }

        return currentFlags;
    }

    /**
     * Reparents every child of source onto target, last to first, then empties source. target
     * keeps its own first child if it had one and takes source's last child as its last. A null or
     * identical pair is left untouched.
     */
    private static void moveChildren(CompositeLayoutEntity source, CompositeLayoutEntity target) {

        if (source == null || target == null || source == target) {
            return;
        }

        LayoutEntity lastChild = source.getLastChild();
        LayoutEntity firstChild = source.getFirstChild();

        LayoutEntity targetLast = target.getLastChild();

        if (targetLast != null && firstChild != null) {
            ((ChartItem) firstChild).findNextNode();
        }

        LayoutEntity child = lastChild;
        while (child != null) {
            LayoutEntity prev = child.getPreviousSibling();
            child.setParent(target);
            child = prev;
        }

        if (target.getFirstChild() == null) {
            target.setFirstChild(firstChild);
        }

        if (source.getLastChild() != null) {
            target.setLastChild(lastChild);
        }

        if (targetLast != null && firstChild != null) {
            ((ChartItem) firstChild).findNextNode();
        }

        source.setLastChild(null);
        source.setFirstChild(null);
    }

    /**
     * Ends when no earlier box exists in the run, when the found box belongs to another parent, or
     * when the line itself becomes detached.
     */
    private void layoutLine() {
        BlockNode2 node = null;

        while (node == null || node.isAttached()) {

            if (node == null) {
                node = (BlockNode2) this.line.getLastChild();
            } else {
                node = node.findPrevInRun(true);
            }

            if (node == null || node.getParent() != this.line) {
                break;
            }

            // Restart from the last child once a box was placed or detached
            if (tryPlace(node) || !node.isAttached()) {
                node.isAttached();
                node = null;
            }

            if (!this.line.isAttached()) {
                break;
            }
        }
    }

    /**
     * Always moves at least one node forward, so el itself is never returned. Anchor nodes are
     * passed over, and null means the end was reached.
     */
    private static Span skipSpacers(Span el) {
        Span current = el;

        do {
            current = (Span) current.getNextNode();
        } while (current != null && current instanceof Anchor);

        return current;
    }

    /**
     * createChildren must return at least one node, because the last element is read without a
     * check. The nodes are linked in reverse array order after the old tail. Example: with [a, b,
     * c] the chain runs old tail, c, b, a; c becomes the parent box's first child, a becomes the
     * new tail, and a's parent box is recorded as the first column.
     */
    private static BlockNode2 splitIntoFragments(BlockNode2 original) {

        original.getColumnLayout();
        original.getColumnLayout();
        original.getColumnLayout();
        original.isGroupHeadSibling();
        original.isFirstInParent();

        TextColumnLayout parentDoc = (TextColumnLayout) original.getColumnLayout();
        TextColumnLayout parent = (TextColumnLayout) parentDoc.getParentDocument();

        BlockNode2[] newNodes = parent.getTailSection().createChildren();

        for (int i = 0; i < newNodes.length; i++) {
            newNodes[i].setSession(parent);
            newNodes[i].setParent((BlockBox) original.getParent());

            if (i > 0) {
                newNodes[i].setNextNode(newNodes[i - 1]);
            }

            if (i < newNodes.length - 1) {
                newNodes[i].setPreviousNode(newNodes[i + 1]);
            }
        }

        newNodes[newNodes.length - 1].setPreviousNode(parent.getTailSection());
        parent.getTailSection().setNextNode(newNodes[newNodes.length - 1]);

        ((BlockBox) original.getParent()).setFirstChild(newNodes[newNodes.length - 1]);

        parent.setTailSection(newNodes[0]);
        parent.setFirstColumn((BlockBox) newNodes[0].getParent());

        return newNodes[0];
    }

    /**
     * True when the first child is a run whose trailing span has the other class and the next
     * non-anchor span either has tag 10528 or is a control span followed, past anchors, by a span
     * with tag 10528.
     */
    private static boolean hasSpecialText(BlockNode2 target) {

        if (!(target.getFirstChild() instanceof LayoutRun)) {
            return false;
        }

        Span el = ((LayoutRun) target.getFirstChild()).findTrailingRun();

        if (!CharClassifier2.isOtherClass(el.getTagCode())) {
            return false;
        }

        Span firstSpanForTag = LineLayout2.skipSpacers(el);

        if (firstSpanForTag == null) {
            return false;
        }

        if (firstSpanForTag.getTagCode() == 10528) {
            firstSpanForTag.getSession();
            el.getSession();
            return true;
        }

        if (!CharClassifier2.isControlClass(firstSpanForTag.getTagCode())) {
            return false;
        }

        firstSpanForTag.getSession();
        el.getSession();

        Span firstSpanIncluding = LineLayout2.skipSpacers(firstSpanForTag);
        if (firstSpanIncluding == null) {
            return false;
        }

        return firstSpanIncluding.getTagCode() == 10528;
    }

    /**
     * Follows next links from target and pulls each later node's children into target, then
     * invalidates target with 5.
     */
    private static void releaseChain(BlockNode2 target) {

        LayoutEntity node = target.getNextNode();

        while (true) {
            BlockNode2 iter = (BlockNode2) node;
            if (iter == null) {
                break;
            }
            moveChildren(iter, target);

            node = iter.getNextNode();
        }

        target.invalidate(5);
    }

    /**
     * Takes the target's height after child layout as the line height used for floats and for
     * placeInLine. Group members that are chained, or trailing rules with no content and no
     * borders, are only enabled. The rest go to the float resolver, which can end the method with
     * true; a member left detached ends it with false.
     */
    private boolean layoutChildren(BlockNode2 target) {
        target.layoutChildren();

        int i = target.getHeight();

        BlockNode2 ent = target;

        do {
            if (ent == null || ent.getGroupHead() != target) {
                break;
            }

            boolean isEmpty = ent.isEmpty() &&
                              ent.getLeadingBorder() == null &&
                              ent.getTrailingBorder() == null;

            if (ent.isChained() || (ent.isTrailingRule() &&
                                    isEmpty)) {
                ent.setEnabled(true);
            } else {
                if (this.floats.process(ent, i)) {
                    return true;
                }

                if (!ent.isAttached()) {
                    return false;
                }

                ent.getParent().isAttached();
            }
            ent = (BlockNode2) ent.getPreviousNode();
        } while (true);

        target.isAttached();

        // The balancer takes the target only while it holds no node and the target can expand.
        if (pending.getNode() == null && ColumnBalancer.canExpand(target)) {
            this.pending.layoutNode(target);

            if (target.isAttached()) {
                target.getParent();
            }
        }

        placeInLine(target, i);
        return false;
    }

    /**
     * Returns without work for a box that is already active. Otherwise the box is shown and its
     * metrics are reset, and layout runs only if isLineDone allows it. A line still attached
     * afterwards is aligned on its page and enabled.
     */
    @Override
    final void perform(LayoutEntity param) {
        BlockBox b = (BlockBox)param;
        if (b != null) {
            b.getColumnLayout();
        }

        if (b.isActive()) {
            return;
        }
        LayoutEntity.show(b);

        this.savedPosition = Integer.MIN_VALUE;
        this.line = b;

        b.resetMetrics();

        if (isLineDone(this.line)) {
            ColumnLayout2.layoutColumns(this.line);

            layoutLine();

            // A second pass runs when the line has a border box that is still empty after the
            // first pass.
            if (this.line.getBorderBox(false) != null &&
                this.line.ensureBorderBox().isBorderEmpty()) {
                layoutLine();
            }

            if (this.line.isAttached()) {
                PageVerticalAligner.alignPage(this.line);
                this.line.setEnabled(true);
            }
        }
        this.line.getQueueIndex();
        LayoutEntity.hide(b);
    }

    final boolean matchesCurrent(BlockBox param) {
        BlockBox current = this.line;
        return current != null && ObjectUtils.isSameObject(param, current);
    }

    final boolean checkFlag(boolean checkRight) {
        return computeFlagState(checkRight);
    }

    /**
     * vertical true writes slot 0; false writes slot 1.
     */
    final void recordExtent(boolean vertical, int primary, int secondary) {
        this.extents[(!vertical ? 1 : 0)] = PointPacker.pack(primary, secondary);
    }

    /**
     * Adds the upper and lower 32 bits of slot 0 as signed ints: halves 10 and 5 give 15.
     */
    final int getTotalExtent() {
        long packed = this.extents[0];
        return (int)(packed >> 32) + (int)packed;
    }

    final int getSecondaryExtent() {
        return (int)(this.extents[1] >> 32);
    }

    /**
     * Integer.MIN_VALUE marks no saved position, so that value itself cannot be saved.
     */
    final boolean hasSavedPosition() {
        return (this.savedPosition != Integer.MIN_VALUE);
    }

    final int getSavedPosition() {
        return this.savedPosition;
    }

    final BlockNode2 getPendingBlock() {
        return this.pending.getNode();
    }

    final void setSavedPosition(int savedPosition) {
        this.savedPosition = savedPosition;
    }
}
