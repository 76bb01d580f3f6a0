package app.layout2;

import app.core.Casts;
import app.core.Lists;
import java.util.ArrayList;

/**
 * Looks for a break position in the current block so that its content,
 * together with the anchored nodes it carries, fits within a limit.
 */
final class LineBreaker3 {

    /**
     * Adjusts leading borders while a break is searched.
     */
    private PageBreakResolver owner;

    /**
     * Walks the current block and tracks the candidate break position.
     */
    private ElementWalker context;

    /**
     * Maximum offset available.
     */
    private int limit;

    /**
     * Anchored nodes that were taken out of the current block.
     */
    private ArrayList<FootnoteNode> pending;

    /**
     * Anchored nodes collected from the current block.
     */
    private ArrayList<FootnoteNode> candidates;

    private LineBreaker3(PageBreakResolver owner, ElementWalker context, int limit) {
        this.owner = owner;
        this.context = context;
        this.limit = limit;
        pending = new ArrayList<FootnoteNode>();
        // Candidates are collected once, from the block current at construction; pending starts
        // empty and fills only through removeForeign.
        candidates = current().collectAnchors();
    }

    /**
     * Checks whether any active child of the paragraph holds a matching run.
     */
    private boolean containsMatch(Paragraph paragraph) {

        // Children are visited from the tail backwards; empty or inactive boxes are skipped, and a
        // paragraph with no children yields false.
        for (GroupLayer box = (GroupLayer) paragraph.getLastChild(); box != null; box = (GroupLayer) box.getPreviousSibling()) {
            if (!box.isEmpty() && !box.isInactive()) {
                boolean flag = hasMatch(box);

                if (flag)
                    return true;
            }
        }

        return false;
    }

    /**
     * Checks if any active child of the paragraph fits at the given offset.
     */
    private boolean containsFittingPart(Paragraph paragraph, int offset) {
        current().getSettings();
        // A special paragraph never offers a fitting part, whatever its children hold.
        if (LayoutUtils.isSpecial(paragraph))
            return false;

        GroupLayer box;
        for (box = (GroupLayer) paragraph.getLastChild(); box != null; box = (GroupLayer) box.getPreviousSibling()) {
            if (!box.isEmpty() && !box.isInactive()) {
                boolean flag = matchesPart(box, offset);

                if (flag)
                    break;
            }
        }

        // The loop leaves box non-null only through the break, so this is true exactly when some
        // child matched.
        return box != null;
    }

    /**
     * Determines if there is enough space to fit a full text span.
     */
    private boolean fitsSpan(ContainerBox block, int offset) {
        ArrayList<LayoutRun> list = childRuns(block);
        // The parent checks below apply only to blocks with at least four children whose border
        // head stays on the same side.
        boolean flag = list.size() >= 4;
        if (flag && isSameSide()) {
            if (block.getFirstChildBlock().getParent() == block.getLastChildBlock().getParent())
                return false;
            // Compares the third-last and second-last children.
            if (list.get(list.size() - 3).getParent() != list.get(list.size() - 2).getParent())
                return false;
        }
        // Strict comparison: offset 10 plus border wrap height 5 against limit 15 does not fit,
        // while fits() would accept an equal total.
        return offset + currentSize() < limit;
    }

    /**
     * Checks if the run may stay at the current position.
     */
    private boolean fitsPart(LayoutRun run, int offset) {
        boolean flag = true;
        current().getSettings();
        ContainerBox block = run.getOwnerBox();

        // A run whose container holds no footnote anchor never blocks a break.
        if (!hasKeyPart(block))
            return true;

        // The run counts as last only when it is both the first visible run and the container's
        // last child.
        boolean isLast = run.isFirstVisibleRun() && block.getLastChildBlock() == run;
        // Reads as isSameSide() || (decorated && !isLast), so an undecorated run is checked only
        // when the border stays on one side.
        if (isSameSide() || (block.getTextStyle()).hasAnyDecoration() && !isLast) {
            if (isLast) {
                // Uses the border's full height, with the run's wrap height added on top of the
                // block offset.
                flag = CellChainLinker.computeOffset(current()) + current().getLeadingBorder().getHeight() + run.getWrapHeight() <= limit;
            } else {
                TextStyle2 style = block.getTextStyle();
                // Reached only through the same-side branch, so an undecorated run here never
                // fits.
                if (!style.hasAnyDecoration())
                    return false;
                if (run.getParent().getNodeType() == 16)
                    return false;
                // Style checks run in the order dashed, sloped, then the shared-parent rule for
                // every other decoration.
                if (style.isDashed())
                    return isFitting(block);
                else if (style.isSloped())
                    return fitsSpan(block, offset);
                style.isHatched();
                return sharesParent();
            }
        }

        return flag;
    }

    /**
     * Returns the wrap height of the leading border, or 0 without one.
     */
    private int currentSize() {
        // Wrap height, not full height; fits() is the only place that uses getHeight of the whole
        // border.
        if (current().getLeadingBorder() == null)
            return 0;
        else
            return current().getLeadingBorder().getWrapHeight();
    }

    /**
     * True when there is no leading border or it stays on the same side.
     */
    private boolean isDone() {
        current().getSettings();
        if (current().getLeadingBorder() == null)
            return true;
        if (isSameSide())
            return true;
        return false;
    }

    /**
     * Searches for a break point, moving the offset until the block fits.
     */
    private boolean search() {
        // With nothing anchored and nothing left in the owner, the tail is linked to the following
        // block and no break is reported.
        if (candidates.size() == 0 && owner.isDrained()) {
            current().setNextNode((BlockNode2) current().findPreviousBlock());
            return false;
        }
        trimHead();

        // i carries the cursor position from one attempt into the next.
        int i = 0;
        while (true) {
            Cursor2 cursor = new Cursor2(i);
            boolean fits = fits(cursor);
            i = cursor.getPosition();
            if (fits) {
                // A fitting block with a following block falls through to settle.
                if (current().findPreviousBlock() == null)
                    return false;
            } else {
                // A full block (one alone in its group, not split into pieces) cannot be retried at
                // another offset.
                if (current().isFirstInGroup() && current().isLastInGroup())
                    return false;

                int oldOffset = this.context.getOffset();
                boolean placed = tryPending();
                boolean unchanged = true;

                if (placed)
                    return true;

                // Only a walker offset that moved backwards counts as progress; otherwise the
                // border is shrunk to the limit and the search stops.
                if (oldOffset > this.context.getOffset())
                    unchanged = false;

                if (unchanged) {
                    extendTo();
                    return false;
                }

                // When drain reports no fit, the loop tries again from the cursor position
                // reached.
                if (!drain(i))
                    continue;
            }
            return settle(i);
        }
    }

    /**
     * In compatibility mode, breaks at the first candidate's run when the block
     * group crosses into another document.
     */
    private void trimHead() {
        if (!current().getContext().isCompatibilityMode())
            return;
        if (candidates.size() <= 0)
            return;
        if (!isBoundary(current()))
            return;
        // The break is placed at the width of the run holding the first candidate's anchor.
        LayoutRun run = (LayoutRun) ((BalancedTreeBase) candidates.get(0).getStyleSheet()).getContentRoot().getAncestorWithFlag(32);
        finish(run.getWidth());
    }

    /**
     * Checks whether the head line of the leading border starts and ends in the same block.
     */
    private boolean isSameSide() {
        // Requires a leading border; the head link and its line are dereferenced without checks.
        CompositeLayoutEntity border = current().getLeadingBorder();
        LayoutRun link = (LayoutRun) border.getFirstChild();
        BalancedTreeBase line = (BalancedTreeBase) link.getSession();
        boolean same;
        BlockNode2 first = (BlockNode2) line.getContentRoot().getAncestorWithFlag(2);
        BlockNode2 last = (BlockNode2) line.getFooterStory().getAncestorWithFlag(2);
        boolean flag;
        // Blocks in different documents are compared by group only for wrapping blocks or in
        // compatibility mode.
        if (!last.getCompatibility().getOption33() && !current().getContext().isCompatibilityMode())
            flag = false;
        else
            flag = true;
        if (flag && last.getColumnLayout() != first.getColumnLayout()) {
            same = last.getGroupHead() == first.getGroupHead();
        } else {
            // Otherwise the line must start and end under the very same block.
            same = line.getContentRoot().getAncestorWithFlag(2) == line.getFooterStory().getAncestorWithFlag(2);
        }

        return same;
    }

    /**
     * Tests if this block's head line and the following block's tail line share a parent run.
     */
    private boolean sharesParent() {
        // Requires a following block; without a border on it the lines cannot share a parent.
        if (((BlockNode2) current().findPreviousBlock()).getLeadingBorder() == null) {
            return false;
        } else {
            CompositeLayoutEntity border = current().getLeadingBorder();
            LayoutRun link = (LayoutRun) border.getFirstChild();
            BalancedTreeBase line = (BalancedTreeBase) link.getSession();
            CompositeLayoutEntity nextBorder = ((BlockNode2) current().findPreviousBlock()).getLeadingBorder();
            LayoutRun nextLink = (LayoutRun) nextBorder.getLastChild();
            BalancedTreeBase nextLine = (BalancedTreeBase) nextLink.getSession();
            if (line == nextLine)
                return true;
            // Compares this border's head line with the following border's tail line.
            return (LayoutRun) nextLine.getContentRoot().getParent() == (LayoutRun) line.getContentRoot().getParent();
        }
    }

    /**
     * Moves candidates that no longer belong to the current block into the pending list.
     */
    private void removeForeign() {
        // Pending is rebuilt from scratch on every call.
        pending.clear();
        // Iterates backwards so remove(i) never shifts an entry not yet visited.
        for (int i = candidates.size() - 1; i >= 0; i--) {
            FootnoteNode node = candidates.get(i);
            if (node.getAncestorWithFlag(2) != current()) {
                Lists.addAndGetIndex(pending, node);
                candidates.remove(i);
            }
        }
    }

    /**
     * Enables the walker unless the first nodes of the block are special.
     */
    private void updateStatus() {
        // Wrapping roots leave the walker's enabled state as it was.
        if (current().getCompatibility().getOption33())
            return;
        ChartItem head = (ChartItem) current().getFirstChild();
        ChartItem next = (ChartItem) head.getNextSibling();
        // The next-run lookup applies only when head and its sibling belong to the same block
        // container.
        if (next != null && next.getContainer() == head.getContainer() && (head.getContainer() instanceof ContainerBox)) {
            ContainerBox block = (ContainerBox) head.getContainer();
            LayoutRun first = block.getFirstChildBlock();
            boolean useNextRun;
            if ((block.getTextStyle()).isSloped()) {
                useNextRun = true;
                int count = 0;
                // For sloped blocks, a chain of five or more nodes from the first child keeps the
                // head's own sibling.
                for (LayoutEntity node = first; node != null; node = node.getPreviousSibling()) {
                    if (count > 3)
                        useNextRun = false;
                    count++;
                }
            } else {
                useNextRun = true;
            }
            if (useNextRun)
                next = (ChartItem) first.getNextSibling();
        }
        boolean flag = false;
        if (LayoutUtils.isSpecial(head) || next != null && LayoutUtils.isSpecial(next))
            flag = true;
        // The walker is disabled when either the head or the chosen next node is special.
        context.setEnabled(!flag);
    }

    /**
     * Moves the pending nodes' links to the following block and shrinks the leading border.
     */
    private void commitPending() {
        pending.size();
        // The size is captured before any link moves, so the new size is computed from it.
        int size = currentSize();
        int removed = 0;
        for (int j = 0; j <= pending.size() - 1; j++) {
            FootnoteNode node = pending.get(j);
            BalancedTreeBase line = (BalancedTreeBase) node.getStyleSheet();
            LayoutRun link = (LayoutRun) line.getFooterStory();
            // Only links whose tail still lies in the current block are moved and counted.
            if (link.getAncestorWithFlag(2) == current()) {
                removed += link.getWrapHeight();
                BlockNode2 following = (BlockNode2) current().findPreviousBlock();
                CompositeLayoutEntity target = following.getLeadingBorder();
                // A following block without a border gets a path found for it through the line
                // host.
                if (target == null)
                    target = ((AbstractSiblingLookup) line.getRootContainer()).findPath(following, true);
                link.reparent(target, true);
            }
        }

        pending.clear();
        // Example: size 30 with 12 moved out leaves the border adjusted to 18.
        if (removed != 0 && current().getLeadingBorder() != null) {
            current().getLeadingBorder().invalidate(4);
            owner.adjust(current().getLeadingBorder(), size - removed, false, true);
        }
    }

    /**
     * Shrinks the leading border by one; true when its head line changed or it was removed.
     */
    private boolean advance() {
        CompositeLayoutEntity border = current().getLeadingBorder();
        LayoutRun link = (LayoutRun) border.getFirstChild();
        BalancedTreeBase line = (BalancedTreeBase) link.getSession();
        FootnoteNode node = Casts.cast(line.getContentRoot(), FootnoteNode.class);

        // Shrinks the border by a single unit per call.
        owner.adjust(current().getLeadingBorder(), currentSize() - 1, false, true);

        // Once the border is gone, nothing can stay pending.
        if (current().getLeadingBorder() == null) {
            pending.clear();
            return true;
        }

        CompositeLayoutEntity newBorder = current().getLeadingBorder();
        LayoutRun newLink = (LayoutRun) newBorder.getFirstChild();
        BalancedTreeBase newLine = (BalancedTreeBase) newLink.getSession();
        // When the head line changed, its node was consumed and leaves the pending list.
        if (line != newLine) {
            pending.contains(node);
            pending.remove(node);
            return true;
        }

        return false;
    }

    /**
     * Tries to place the block at the current offset.
     */
    private boolean tryPending() {
        int oldOffset = this.context.getOffset();
        boolean flag1 = canPlace(oldOffset);
        if (flag1)
            return true;
        // A walker that moved backwards may have changed the current block, so candidates outside
        // it move to pending.
        flag1 = oldOffset > this.context.getOffset();
        if (flag1)
            removeForeign();
        return false;
    }

    /**
     * Shrinks the leading border until the content fits the limit.
     */
    private void extendTo() {
        // Ends either when the block fits or when the border is removed; offset 90, size 15, limit
        // 100 takes five steps to size 10.
        while (limit < CellChainLinker.computeOffset(current()) + currentSize() && current().getLeadingBorder() != null) {
            owner.adjust(current().getLeadingBorder(), currentSize() - 1, false, true);
        }
    }

    /**
     * Returns the block currently being processed.
     */
    private BlockNode2 current() {
        return (BlockNode2) context.getContainer();
    }

    /**
     * Checks the children of the box for a matching run.
     */
    private boolean hasMatch(GroupLayer box) {
        for (LayoutEntity node = (ChartItem) box.getLastChild(); node != null; node = node.getPreviousSibling()) {
            boolean flag;
            if (node.getNodeType() == 8) {
                flag = containsMatch((Paragraph) node);
            } else {
                flag = LayoutRun.hasRunOfClass((LayoutRun) node, FootnoteNode.class);
            }
            if (flag)
                return true;
        }

        return false;
    }

    /**
     * Tries to start the block just before the offset, then, for a full block, at the offset.
     */
    private boolean canPlace(int offset) {
        updateStatus();
        ChartItem tail = (ChartItem) current().getLastChild();

        // Requires a leading border.
        CompositeLayoutEntity border = current().getLeadingBorder();
        LayoutRun link = (LayoutRun) border.getLastChild();
        BalancedTreeBase line = (BalancedTreeBase) link.getSession();
        BlockNode2 lastBlock = (BlockNode2) line.getContentRoot().getAncestorWithFlag(2);

        boolean flag;
        // The fallback at the full offset is allowed when the tail holds an anchor whose border
        // tail line starts in this block.
        if (hasLeading(tail) && lastBlock == current())
            flag = true;
        else
            flag = false;

        // First attempt starts one unit before the offset.
        if (context.start(current(), offset - 1, false, true))
            return true;

        // A collapsed block qualifies on the same border-tail condition.
        flag |= current().isCollapsed() && lastBlock == current();

        return current().isFirstInGroup() && current().isLastInGroup() && flag && context.start(current(), offset, true, false);
    }

    /**
     * Shrinks the leading border while its head belongs to a pending node.
     */
    private boolean drain(int offset) {
        // With nothing pending, search retries its loop.
        if (pending.size() <= 0)
            return false;
        while (limit < currentSize() + offset) {
            CompositeLayoutEntity border = current().getLeadingBorder();
            LayoutRun link = (LayoutRun) border.getFirstChild();
            BalancedTreeBase line = (BalancedTreeBase) link.getSession();
            FootnoteNode node = Casts.cast(line.getContentRoot(), FootnoteNode.class);

            // Only heads owned by pending nodes are shrunk one step at a time; any other head
            // commits the pending links at once.
            if (node != null && pending.contains(node)) {
                // The head line did not change yet, so keep shrinking.
                if (!advance())
                    continue;
                if (current().getLeadingBorder() == null || pending.size() == 0)
                    break;
                // Non-wrapping blocks keep shrinking; wrapping blocks commit now.
                if (!current().getCompatibility().getOption33())
                    continue;
            }
            commitPending();
            break;
        }

        // The result uses the block's own offset, not the offset argument.
        return limit >= CellChainLinker.computeOffset(current()) + currentSize();
    }

    /**
     * Checks whether the first part of the following block allows a break.
     */
    private boolean checkFit(int offset) {
        current().getSettings();
        if (current().getLeadingBorder() == null)
            return false;

        // With more than one tab stop and a border crossing sides, a break is always allowed.
        if (((ParagraphProperties4) current().getLookup().getStyle()).getTabStops().length > 1 && !isSameSide())
            return true;

        // A following block with no tail drops all pending nodes.
        if ((ChartItem) ((BlockNode2) current().findPreviousBlock()).getLastChild() == null) {
            pending.clear();
            return false;
        }

        LayoutEntity node = (ChartItem) ((BlockNode2) current().findPreviousBlock()).getLastChild();

        // The tail must be a paragraph or a run node type; anything else throws.
        switch (node.getNodeType()) {

            case 8:
                return containsFittingPart((Paragraph) node, offset);

            case 32:
                return fitsPart((LayoutRun) node, offset);
        }
        throw new IllegalStateException("Unexpected part type.");
    }

    /**
     * Starts the block at the offset, or returns the candidates to the pending list.
     */
    private boolean finish(int offset) {
        if (context.start(current(), offset, true, false))
            return true;
        // On failure, candidates outside the current block become pending and their links are
        // handed to the following block.
        Lists.addAllFrom(candidates, pending);
        removeForeign();
        if (pending.size() > 0) {
            commitPending();
        }
        return false;
    }

    /**
     * Settles the break after the search.
     */
    private boolean settle(int offset) {
        // Wrapping blocks finish only when the border crosses sides.
        if (current().getCompatibility().getOption33()) {
            if (current().getLeadingBorder() == null)
                return false;
            if (!isSameSide())
                return finish(offset);
            return false;
        }
        // Re-enables the walker, since updateStatus may have disabled it.
        context.setEnabled(true);
        if (checkFit(offset))
            return finish(offset);
        if (isDone())
            return finish(context.getOffset());
        if (pending.size() > 0)
            commitPending();
        return false;
    }

    /**
     * Tests whether the cursor plus the leading border fits within the limit.
     */
    private boolean fits(Cursor2 cursor) {
        cursor.set(cursor.get() + CellChainLinker.computeOffset(current()));
        // Full height with an inclusive comparison, unlike the wrap-height checks elsewhere.
        int height = current().getLeadingBorder() == null ? 0 : current().getLeadingBorder().getHeight();
        return cursor.getPosition() + height <= limit;
    }

    /**
     * Determines if a block of the group has a leading border whose tail lies in another document.
     */
    static boolean isBoundary(BlockNode2 block) {
        BlockNode2 groupHead = block.getGroupHead();

        // Walks forward only while blocks share the starting group head.
        for (; block != null && block.getGroupHead() == groupHead; block = (BlockNode2) block.findPreviousBlock()) {
            CompositeLayoutEntity border = block.getLeadingBorder();
            if (border != null) {
                LayoutRun link = (LayoutRun) border.getLastChild();
                BalancedTreeBase line = (BalancedTreeBase) link.getSession();
                BlockNode2 tailBlock = (BlockNode2) line.getContentRoot().getAncestorWithFlag(2);
                if (tailBlock.getColumnLayout() != block.getColumnLayout())
                    return true;
            }
        }

        return false;
    }

    /**
     * Checks whether the last part of the box fits at the given offset.
     */
    private boolean matchesPart(GroupLayer box, int offset) {
        current().getSettings();
        ChartItem node = (ChartItem) box.getLastChild();

        switch (node.getNodeType()) {

            case 8:
                return false;

            case 32:
                // Runs fit only when their container holds an anchor; paragraphs never fit here.
                if (hasKeyPart(Casts.cast(node.getContainer(), ContainerBox.class)))
                    return fitsPart((LayoutRun) node, offset);
                return false;
        }
        throw new IllegalStateException("Unexpected part type.");
    }

    /**
     * The runs of the container, from its first to its last child run.
     */
    private static ArrayList<LayoutRun> childRuns(ContainerBox block) {
        ArrayList<LayoutRun> runs = new ArrayList<LayoutRun>();
        for (LayoutEntity run = block.getFirstChildBlock(); run != null; run = run.getNextSibling()) {
            runs.add((LayoutRun) run);
            if (run == block.getLastChildBlock())
                break;
        }
        return runs;
    }

    /**
     * Reports whether any child run of the container holds a footnote node.
     */
    private static boolean hasKeyPart(ContainerBox block) {
        // Every child is cast to LayoutRun, so a container's children must all be runs.
        for (LayoutRun node : childRuns(block)) {
            if (LayoutRun.hasRunOfClass(node, FootnoteNode.class))
                return true;
        }

        return false;
    }

    /**
     * Determines if a dashed block may break at the current position.
     */
    private boolean isFitting(ContainerBox block) {
        TextStyle2 style = block.getTextStyle();
        style.isDashed();
        // Hatched dashed blocks may always break.
        if (style.isHatched())
            return true;
        CompositeLayoutEntity border = current().getLeadingBorder();
        LayoutRun link = (LayoutRun) border.getFirstChild();
        BalancedTreeBase line = (BalancedTreeBase) link.getSession();
        CompositeLayoutEntity nextBorder = ((BlockNode2) current().findPreviousBlock()).getLeadingBorder();

        if (nextBorder == null)
            return true;
        LayoutRun nextLink = (LayoutRun) nextBorder.getLastChild();
        BalancedTreeBase nextLine = (BalancedTreeBase) nextLink.getSession();
        if (line == nextLine)
            return true;
        // Otherwise the head line must hang off the block's last child.
        return (LayoutRun) line.getContentRoot().getParent() == block.getLastChildBlock();
    }

    /**
     * Checks whether the node, as a run or as a paragraph, holds a matching run.
     */
    private boolean hasLeading(ChartItem node) {
        LayoutRun run = Casts.cast(node, LayoutRun.class);
        if (run != null)
            return hasKeyPart(run.getOwnerBox());
        // Anything that is not a run is treated as a paragraph.
        return containsMatch(Casts.cast(node, Paragraph.class));
    }

    /**
     * Creates a breaker and runs the search.
     */
    static boolean place(ElementWalker walker, PageBreakResolver breakContext, int limit) {
        // Each call uses a fresh breaker, so lists never carry over between searches.
        return (new LineBreaker3(breakContext, walker, limit)).search();
    }

}
