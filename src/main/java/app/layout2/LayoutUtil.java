/*
 * Static helpers that split and rejoin a cell's layout fragments across a vertical merge.
 * collectChains walks two chains from the merge's top cell, one by next fragment and one by
 * nextSibling. collectRanges turns them into the first and last layouts or, given a limit, splits
 * lines through splitLine. layoutAt, reached from shiftBy and trimTo, copies a layout's model,
 * decides by position type and size mode whether a trim is needed, and runs trimChildren, which
 * finds the break entity through adjustAnchor or resolveTarget. finishLayout then flushes links,
 * joins neighbours and walks the elements.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.ArrayAccessor;
import java.util.ArrayList;

final class LayoutUtil {

    /**
     * Stays in the current box while it can. With node in its own box's paragraph, the next
     * fragment is taken when one exists and either the position type is not 1 or that fragment's
     * paragraph still belongs to the box. Otherwise it moves to the first layout of the next cell
     * in the merge, and returns null when there is no next fragment and the merge ends.
     */
    static GroupLayer nextSibling(GroupLayer node) {
        LayoutEntity nextVb;

        if ((LayoutBox) ((Paragraph) node.getParent()).getModel() == (LayoutBox) ((LayoutNode5) node.getModel()).getBox())
        {
            if ((GroupLayer) node.getNextFragment() == null)
            {
                if (((LayoutNode5) node.getModel()).getNextInMerge() == null)
                    return null;
                nextVb = ((LayoutNode5) node.getModel()).getNextInMerge().getFirstChild();
            }
            else if (((LayoutNode5) node.getModel()).getPositionType() != 1
                || (LayoutBox) ((Paragraph) ((GroupLayer) node.getNextFragment()).getParent()).getModel()
                    == (LayoutBox) ((LayoutNode5) node.getModel()).getBox())
                nextVb = node.getNextFragment();
            else
            {
                node.getModel();
                nextVb = ((LayoutNode5) node.getModel()).getNextInMerge().getFirstChild();
            }
        }
        else
        {
            node.getModel();
            nextVb = ((LayoutNode5) node.getModel()).getNextInMerge().getFirstChild();
        }
        return (GroupLayer) nextVb;
    }

    /**
     * Distance from the paragraph's top to its first line's top; a line at 120 in a paragraph at
     * 100 gives 20.
     */
    private static int offsetWithin(GroupLayer node) {
        int offset;

        offset = LayoutPass2.findFirstLine(node).getTop();
        return offset - ((Paragraph) node.getParent()).getTop();
    }

    /**
     * Without a limit collectRanges never splits, so this returns the last fragment when both
     * chains have equal length, else null.
     */
    static GroupLayer findFirst(GroupLayer node) {
        GroupLayer first;
        ArrayAccessor<GroupLayer> firstRef = new ArrayAccessor<>(null);
        ArrayAccessor<GroupLayer> lastRef = new ArrayAccessor<>(null);

        collectRanges(node, false, 0, firstRef, lastRef);
        first = firstRef.get();
        lastRef.get();
        return first;
    }

    /**
     * Loops until root has no next fragment. Blank fragments are removed from their parent and
     * model; any other causes root's child links to be cleared.
     */
    private static void unlinkAll(GroupLayer root) {
        GroupLayer line;

        root.getOrCreateLinkCache(false);
        while ((line = (GroupLayer) root.getNextFragment()) != null)
            if (line.isBlank())
            {
                line.getParent().removeChild(line, false);
                line.getModel().removeNode(line);
            }
            else
                root.clearChildLinks();
    }

    static void flushLinks(GroupLayer node) {
        GroupLayer child;
        Paragraph para;

        // The first fragment keeps its place in its row part; the fragments after it are flushed.
        while ((child = (GroupLayer) node.getNextFragment()) != null)
            if (child.isBlank())
            {
                // Blank fragments are dropped with removeChild flag true, where unlinkAll passes
                // false.
                child.getParent().removeChild(child, true);
                child.getModel().removeNode(child);
            }
            else
            {
                // Only a non-blank node owned by a paragraph (node type 8) has that paragraph's
                // lines flushed, and a wrap anchored at node is cleared.
                if (!node.isBlank() && node.getOwnerNode().getNodeType() == 8)
                {
                    para = (Paragraph) node.getOwnerNode();
                    LayoutPass2.flushLines(para);
                    if (para.getWrap() != null && para.getWrap().getAnchor() == node)
                        para.getWrap().clear();
                }

                node.syncChildrenFully();
            }
    }

    /**
     * Acts only when the position type is neither 0 nor 1 and the parent paragraph is the last
     * child. The layout found by findFirst is then finished as well if it sits in the same
     * paragraph, which enters joinAdjacent again for it through finishLayout.
     */
    private static void joinAdjacent(GroupLayer node) {
        GroupLayer other;
        boolean flag;

        flag = ((LayoutNode5) node.getModel()).getPositionType() == 0
            || ((LayoutNode5) node.getModel()).getPositionType() == 1
            || !((Paragraph) node.getParent()).isLastChild();
        if (flag)
            return;

        other = findFirst(node);
        if (other != null)
            other.getParent();
        node.getParent();
        if (other != null && (Paragraph) other.getParent() == (Paragraph) node.getParent())
            finishLayout(other, false);
    }

    /**
     * Splits lines at offset through collectRanges and returns the layout made by the last split,
     * or the single fragment when both chains hold one entry.
     */
    static GroupLayer findAt(GroupLayer node, int offset) {
        GroupLayer first;
        ArrayAccessor<GroupLayer> firstRef = new ArrayAccessor<>(null);
        ArrayAccessor<GroupLayer> lastRef = new ArrayAccessor<>(null);

        collectRanges(node, true, offset, firstRef, lastRef);
        first = firstRef.get();
        lastRef.get();
        return first;
    }

    /**
     * All steps run between LayoutEntity.show and LayoutEntity.hide. The animated flag is passed
     * inverted to applyLayoutMetrics, and only non-animated layouts have their links flushed
     * before neighbours are joined.
     */
    static void finishLayout(GroupLayer node, boolean animated) {
        LayoutEntity.show(node);
        node.applyLayoutMetrics(!animated);
        if (!animated)
            flushLinks(node);
        joinAdjacent(node);

        if (!node.isActive())
            ((LayoutNode5) node.getModel()).hasContent();
        if (((LayoutNode5) node.getModel()).hasContent())
            node.refreshFromLayout();

        // Blank layouts skip the element walk; the limit is the same large value collectRanges
        // uses for splits after the first.
        if (!node.isBlank())
            new ElementWalker().start(node, 1073741823, true, false);
        node.setEnabled(true);

        LayoutEntity.hide(node);
    }

    /**
     * Chooses the entity where a trim to offset breaks. A paragraph whose size mode is not 1, or
     * whose minimum height fits above offset, is measured by its widest child extent when nested
     * in a row with size mode 0, and by content height otherwise.
     */
    private static LayoutEntity adjustAnchor(LayoutEntity node, int offset) {
        Paragraph para;
        boolean ok;

        para = Casts.tryCast(node, Paragraph.class);
        if (para != null)
            para.getWrap();
        if (para != null && (((LayoutBox) para.getModel()).getStyle().getSizeMode() != 1
            || para.getMinHeight() <= offset - para.getTop()))
        {
            boolean nested;
            int sum;

            nested = ((TextBlockNode) ((LayoutBox) para.getModel()).getContainer()).isNestedInRow()
                && ((LayoutBox) para.getModel()).getStyle().getSizeMode() == 0;
            sum = nested
                ? LayoutMath.computeMaxChildExtent(para, false, false)
                : para.getContentHeight();
            // Content taller than the room left keeps the break at this entity unless it is the
            // last child. With top 100, offset 160 and content 80, 80 exceeds 60, so the paragraph
            // itself is returned, or in a paginated context the previous paragraph when that one
            // can break and is not a last child.
            if (sum > offset - para.getTop() && !node.isLastChild())
            {
                if (node.getContext().isPaginated())
                {
                    para = Casts.tryCast(para.getPrevious(), Paragraph.class);
                    if (para != null)
                        if (((LayoutBox) para.getModel()).canBreak()
                            && !para.isLastChild())
                            return para;
                }
                return node;
            }

            // When a float is applied the break moves to the paragraph's continuation; otherwise a
            // last-child paragraph passes the break on to the next node.
            if (FloatPlacement.applyFloat(para, offset - para.getTop()) > 0)
            {
                para.getNextNode();
                node = (Paragraph) para.getContinuation();
            }
            else if (para.isLastChild())
                node = node.getNextNode();
            return node;
        }

        // Other entities break at themselves unless they are a last child. A last child stays only
        // under a paginated parent of position type 1 whose container paragraph is not the box of
        // the merge's last cell.
        if (!node.isLastChild())
            return node;
        ok = ((LayoutNode5) node.getParent().getModel()).getPositionType() == 1;
        ok = ok && node.getContext().isPaginated();
        if (ok)
        {
            GroupLayer container;

            container = (GroupLayer) node.getParent();
            ok = (LayoutBox) ((Paragraph) container.getParent()).getModel()
                == (LayoutBox) ((LayoutNode5) container.getModel()).getLastSibling().getBox();
            ok = !ok;
        }
        return ok ? node : node.getNextNode();
    }

    /**
     * Uses maintainLocked true, so position type 1 can still trim; trimTo passes false.
     */
    static void shiftBy(GroupLayer root, int delta) {
        root.getModel();
        layoutAt(root, delta, true);
    }

    /**
     * prevRef collects the fragment chain and nextRef the chain followed by nextSibling; both stop
     * once either one reaches root.
     */
    private static void collectChains(GroupLayer root,
        ArrayAccessor<ArrayList<GroupLayer>> prevRef,
        ArrayAccessor<ArrayList<GroupLayer>> nextRef) {
        GroupLayer prev;
        GroupLayer next;
        ArrayList<GroupLayer> prevList;
        ArrayList<GroupLayer> nextList;
        LayoutEntity chainStart;

        prevRef.set(new ArrayList<>());
        nextRef.set(new ArrayList<>());

        // The chain starts at the first layout of the top cell of root's vertical merge.
        prev = next = (GroupLayer) ((LayoutNode5) root.getModel()).getFirstSibling().getFirstChild();
        prevList = prevRef.get();
        nextList = nextRef.get();
        chains:
        while (prev != null || next != null)
        {
            // Moves prev into next's paragraph whenever the two chains diverge, so this walk also
            // changes the tree.
            if (prev != null && next != null && (Paragraph) prev.getParent() != (Paragraph) next.getParent())
                prev.attachTo(next.getParent());

            if (prev != null)
                Lists.addAndGetIndex(prevList, prev);
            if (next != null)
                Lists.addAndGetIndex(nextList, next);

            if (root == prev || root == next)
                break;
            if (prev != null)
                prev = (GroupLayer) prev.getNextFragment();
            if (next == null)
                continue;

            // walk the following siblings until the chain leaves the paragraph or reaches the root
            chainStart = (Paragraph) next.getParent();
            // Siblings passed over here are not added to nextList. A sibling that is null or
            // outside the paragraph's parent sends control back to the outer loop, which adds it;
            // reaching root ends the walk without adding root.
            do
            {
                next = nextSibling(next);
                if (next == null || chainStart.getParent() != next.getParent().getParent())
                    continue chains;
            }
            while (root != next);
            break;
        }
    }

    /**
     * Shifts root by offset plus its own first-line offset, then moves the fragment this creates
     * after root into endVb's paragraph and returns it. If the last layout of the merge's top cell
     * lies outside endVb's paragraph, that layout is split instead of root.
     */
    private static GroupLayer splitLine(GroupLayer root,
        GroupLayer endVb, int offset) {
        GroupLayer node;
        Paragraph frag;

        endVb.ensureLines();
        node = (GroupLayer) ((LayoutNode5) endVb
            .getModel()).getFirstSibling().getLastChild();
        if ((Paragraph) node.getParent() != (Paragraph) endVb.getParent())
            root = node;
        offset += offsetWithin(root);

        frag = (Paragraph) ((LayoutNode5) root.getModel())
            .createFragment(root);
        // The new fragment is locked only while root is shifted.
        frag.setLocked(true);
        shiftBy(root, offset);
        node = (GroupLayer) root.getNextFragment();
        node.getParent();
        frag.setLocked(false);
        node.removeFromTree();
        node.attachTo((Paragraph) endVb.getParent());
        // If the paragraph started at the moved fragment's successor, the moved fragment becomes
        // its first child.
        if (((Paragraph) node.getParent()).getFirstChild() == (GroupLayer) node
            .getNextFragment())
            ((Paragraph) node.getParent()).setFirstChild(node);
        node.getParent();
        ((Paragraph) node.getParent()).relayout();
        // Fragments after the moved one are unlinked, and blank ones are removed.
        unlinkAll(node);
        node.isActive();
        return node;
    }

    /**
     * Walks the merge chain from first in order, comparing owner by identity; null means no cell
     * in the chain uses that box.
     */
    static LayoutNode5 findMatching(LayoutNode5 first,
        LayoutBox owner) {
        while (first != null)
        {
            if ((LayoutBox) first.getBox() == owner)
                return first;
            first = (LayoutNode5) first.getNextInMerge();
        }
        return null;
    }

    /**
     * targetWidth is the room below the wrap's top: target 400 with shape Y 250 gives 150. Because
     * || short-circuits, advanceToFit runs only when the earlier checks pass. When any check
     * trips, the break is the current node, or the node after the wrap's end when the current node
     * is the last child. On success the bounds are refreshed and the break falls after the end
     * node.
     */
    private static LayoutEntity resolveTarget(WrapLayout layout,
        int target) {
        boolean requested;
        Shape4 shape;
        int targetWidth;

        requested = layout.needsReflow();
        shape = layout.getOuterShape(false);
        targetWidth = target - shape.getY();

        if (requested || !layout.isStretchable() || layout
            .needsExtraSpace(shape.getY()) || !layout
            .advanceToFit(targetWidth))
        {
            if (layout.getCurrentNode().isLastChild())
                return layout.getEndNode().getNextNode();
            return layout.getCurrentNode();
        }

        layout.refreshCurrentBounds();
        return layout.getEndNode().getNextNode();
    }

    /**
     * The element walk runs only when node has a dirty link cache; the outer box's cache, when one
     * exists, then points on to nextVb.
     */
    private static void finishOutput(int limit,
        GroupLayer node, GroupLayer nextVb) {
        boolean needsWalk;
        LineCache cache;

        cache = node.getOrCreateLinkCache(false);
        needsWalk = cache != null && cache.isDirty();
        if (needsWalk)
            new ElementWalker().start(node, limit, true, false);

        cache = node.getOuterBox().getOrCreateLinkCache(false);
        if (cache != null)
            cache.setNext(nextVb);
    }

    /**
     * An inactive node first has its container's layout cache cleared. It is then shifted by the
     * gap between target and the parent's extent: target 500 with extent 420 gives 80, and a
     * target below the extent gives a negative shift.
     */
    static void trimTo(GroupLayer node, int target) {
        int dy;

        if (!node.isActive())
            ((TextBlockNode) ((LayoutBox) ((LayoutNode5) node.getModel()).getBox()).getContainer()).clearLayoutCache();

        dy = target - ((Paragraph) node.getParent()).getExtent();
        layoutAt(node, dy, false);
    }

    /**
     * Walks node's children in order until one crosses target, then breaks node there and finishes
     * its output; when every child fits, nothing is broken.
     */
    private static void trimChildren(GroupLayer node,
        int target, GroupLayer nextVb) {
        int distance;
        int depth;
        int height;
        int bottom;
        boolean paginated;
        boolean runsAddHeight;
        LayoutEntity entity;

        entity = node.getFirstChild();
        paginated = node.getContext().isPaginated();
        depth = 0;
        // Runs add their width minus indent only outside pagination and when the box has padding;
        // otherwise they count as zero height.
        runsAddHeight = !paginated
            && ((LayoutBox) ((LayoutNode5) node.getModel()).getBox())
            .hasPadding();
        node.setDepth(0);
        distance = 0;
        while (true)
        {
            if (entity == null)
            {
                depth = distance;
                break;
            }

            if (entity.getNodeType() == 8)
            {
                final Paragraph child;

                child = (Paragraph) entity;
                if (child.getWrap() != null)
                {
                    final WrapLayout layout;

                    layout = (WrapLayout) child.getWrap();
                    // A wrap whose outer left edge is at or before target is skipped as a whole,
                    // and distance restarts at 0.
                    if (layout.getOuterShape(false).getLeft() <= target)
                    {
                        entity = layout.getEndNode().getNextNode();
                        distance = 0;
                        continue;
                    }
                    // the wrap decides the break point, no depth is kept
                    entity = resolveTarget(layout, target);
                    break;
                }
                // Paragraphs count only their unfilled extent, never below zero.
                height = Math.max(0, child.getExtent() - child.getFilled());
            }
            else if (runsAddHeight)
            {
                final LayoutRun run;

                run = (LayoutRun) entity;
                height = run.getWidth() - run.getIndent();
            }
            else
                height = 0;

            bottom = entity.getBottom();
            // A child fits when its bottom plus height stays within target: bottom 300 with height
            // 20 against target 350 fits, and distance becomes -50.
            if (height + bottom <= target)
            {
                distance = bottom - target;
                entity = entity.getNextNode();
                continue;
            }

            entity = adjustAnchor(entity, target);
            depth = distance;
            break;
        }

        // Depth was reset to 0 above and is written again only when positive.
        if (depth > 0)
            node.setDepth(depth);
        if (entity != null)
        {
            node.breakAt(entity, nextVb);
            finishOutput(target, node, nextVb);
        }
    }

    /**
     * Root is locked and its indent zeroed for the whole call, and its model is copied onto a
     * fresh GroupLayer that trimChildren uses as the next layout at the break. A trim is
     * considered only for a non-blank, uncollapsed root whose model has no content.
     */
    private static void layoutAt(GroupLayer root, int delta,
        boolean maintainLocked) {
        boolean needRunner;
        int positionType;
        GroupLayer nextChild;

        root.setLocked(true);
        root.setIndent(0);

        nextChild = new GroupLayer();
        ((LayoutNode5) root.getModel()).attachCopy(root, null, nextChild, true);

        needRunner = !root.isBlank()
            && !root.isCollapsed()
            && !((LayoutNode5) root.getModel()).hasContent();
        if (needRunner)
        {
            positionType = ((LayoutNode5) root.getModel()).getPositionType();
            switch (positionType)
            {
                // Position type 1 trims only when maintainLocked is set, and even then not when
                // the first line's box is the last cell's box with size mode 1.
                case 1:
                    if (maintainLocked)
                    {
                        final LayoutBox test;
                        final boolean hasLocked;

                        test = (LayoutBox) LayoutPass2.findFirstLine(root).getModel();
                        hasLocked = (LayoutBox) ((LayoutNode5) root.getModel())
                            .getLastSibling().getBox() == test;
                        needRunner = !hasLocked || test.getStyle().getSizeMode() != 1;
                    }
                    else
                        needRunner = false;
                    break;
                // Position type 0 trims unless its box has size mode 1; every other type skips the
                // trim.
                case 0:
                    needRunner = ((LayoutBox) ((LayoutNode5) root.getModel())
                        .getBox()).getStyle().getSizeMode() != 1;
                    break;
                default:
                    needRunner = false;
                    break;
            }

            if (needRunner)
            {
                trimChildren(root, delta, nextChild);
                LayoutPass2.mergeRun(root, ((Paragraph) root.getParent()).isLocked());
                LayoutPassRunner.runPasses(root, true);
            }
        }

        root.setLocked(false);
    }

    /**
     * lastRef gets the last layout of the nextSibling chain; firstRef gets the last fragment when
     * both chains match in length, else null.
     */
    static void collectBounds(GroupLayer root,
        ArrayAccessor<GroupLayer> firstRef,
        ArrayAccessor<GroupLayer> lastRef) {
        collectRanges(root, false, 0, firstRef, lastRef);
    }

    private static void collectRanges(GroupLayer root,
        boolean useLimit, int limit, ArrayAccessor<GroupLayer> firstRef,
        ArrayAccessor<GroupLayer> lastRef) {
        root.getModel();
        ((Paragraph) root.getParent()).getModel();
        ((LayoutNode5) root.getModel()).getBox();
        root.isCollapsed();

        ArrayAccessor<ArrayList<GroupLayer>> prevRef;
        ArrayAccessor<ArrayList<GroupLayer>> nextRef;
        ArrayList<GroupLayer> prevList;
        ArrayList<GroupLayer> nextList;
        int index;
        GroupLayer layout;

        prevRef = new ArrayAccessor<>(null);
        nextRef = new ArrayAccessor<>(null);
        collectChains(root, prevRef, nextRef);
        prevList = prevRef.get();
        nextList = nextRef.get();

        // Both lists of length 3 give index 2, so the first split pairs prevList[1] with
        // nextList[2]; lengths 2 and 3 also give index 2.
        index = prevList.size();
        // nextList must hold at least one entry here.
        lastRef.set(nextList.get(nextList.size() - 1));
        if (prevList.size() == nextList.size())
        {
            firstRef.set(prevList.get(prevList.size() - 1));
            if (firstRef.get() != null)
                lastRef.get();
            if (!useLimit)
                return;
            if (prevList.size() == 1)
                return;
            firstRef.get();
            index--;
        }

        if (!useLimit)
        {
            firstRef.set(null);
            return;
        }

        nextList.size();
        layout = prevList.get(index - 1);
        do
        {
            firstRef.set(splitLine(layout, nextList.get(index), limit));
            // Only the first split receives the caller's limit and layout; later splits get the
            // large limit and a null layout.
            limit = 1073741823;
            index++;
            layout = null;
        }
        while (index < nextList.size());
    }

}
