/*
 * Narrows a group of block nodes that share a group head until its widest member fits a limit
 * taken from the content before it, then stores the result as the group offset. layoutNode drives
 * the work. computeOffset gives the limit, maxWidth measures the group in sparse and dense modes,
 * and applyWidth lays the group out again at a trial width. currentNode holds the group head only
 * while layoutNode runs and is null afterwards. canExpand is a separate test that also writes the
 * group offset once its clamping condition passes.
 */
package app.layout2;

final class ColumnBalancer
{
    private BlockNode2 currentNode;

    /**
     * True only when the node has a non-empty leading border and is either chained or not the
     * flag-2 ancestor of that border's owner.
     */
    static boolean isOverlapping(BlockNode2 node)
    {
        if (node.getLeadingBorder() != null && !node.getLeadingBorder().isEmpty())
        {
            if (node.isChained())
                return true;
            if (BalancedTreeBase.ownerOf(node.getLeadingBorder().getOwnerNode()).getAncestorWithFlag(2) != node)
                return true;
        }
        return false;
    }

    /**
     * Walks backwards from head through previous nodes while they keep head's group head. The
     * first overlapping node yields its leading border part's width plus the border extent. A
     * chained node with a non-empty trailing border yields the same sum for that border, and a
     * chained node without one lets the walk go on. The first unchained, non-overlapping node
     * yields its own element's width. If the walk leaves the group, the result is 0.
     */
    private static int computeOffset(BlockNode2 head)
    {
        for (BlockNode2 current = head; current != null && current.getGroupHead() == head.getGroupHead(); current = (BlockNode2)current.getPreviousNode())
        {
            if (isOverlapping(current))
                return getPartWidth(((PartWrapper)current.getLeadingBorder().getLayoutNode()).getLayoutNode()) + current.getLeadingBorder().getExtent();
            if (current.isChained())
            {
                if (current.getTrailingBorder() != null && !current.getTrailingBorder().isEmpty())
                    return getPartWidth(((PartWrapper)current.getTrailingBorder().getLayoutNode()).getLayoutNode()) + current.getTrailingBorder().getExtent();
            }
            else
                return getPartWidth(current.findOwnElement());
        }
        return 0;
    }

    /**
     * Only node types 32, measured by dense maximum extent, and 8, measured by preferred width,
     * are handled; any other type throws IllegalStateException.
     */
    private static int getPartWidth(LayoutEntity part)
    {
        switch (part.getNodeType())
        {
            case 32:
                ChartItem block = (ChartItem)part;
                return SpacingCalculator2.maxExtent(block, false);
            case 8:
                Paragraph paragraph = (Paragraph)part;
                return paragraph.getPreferredWidth();
            default:
                throw new IllegalStateException("Unexpected part type.");
        }
    }

    /**
     * Returns false early on a secondary link or a split. The group offset is written before the
     * chained, enabled, first-in-run and text-direction checks, so it changes even when those
     * later checks make the result false.
     */
    static boolean canExpand(BlockNode2 node)
    {
        if (node.hasSecondaryLink())
            return false;
        if (node.canSplitWith())
            return false;
        TextColumnLayout textSection = (TextColumnLayout)node.getColumnLayout();
        TextColumnLayout sectionInfo = (TextColumnLayout)textSection.getSectionInfo();
        boolean clamped = node.isGroupHeadSibling() && sectionInfo != null && sectionInfo.isMergeable();
        if (clamped)
        {
            // A non-zero alignment cancels clamping only while the node's run start is non-empty;
            // otherwise the mergeable group-head sibling stays clamped.
            if (((ParagraphProperties4)sectionInfo.getStyle()).getAlignment() != 0 && !node.findFirstInRun().isEmpty())
                clamped = false;
            else
                clamped = true;
        }
        if (!clamped)
            return false;
        // Room left is the parent's left limit minus the node's bottom, capped by the widest
        // sparse extent. Example: limit 500 and bottom 120 give 380; a widest extent of 300 lowers
        // it to 300.
        int widthDiff = ((BlockBox)node.getParent()).computeLeftLimit(false) - node.getBottom();
        widthDiff = Math.min(widthDiff, maxWidth(node, true));
        node.setGroupOffset(widthDiff);
        if (node.isChained())
            return false;
        if (!((TextColumnLayout)node.getColumnLayout()).getSettings().isEnabled())
            return false;
        if (node.findFirstInRun() == node)
            return false;
        if (!node.hasTextDirectionAtStart())
            return false;
        return true;
    }

    /**
     * Starts at the group head rather than at head itself and returns the largest extent over the
     * group, or 0 if no node qualifies.
     */
    private static int maxWidth(BlockNode2 head, boolean asSparse)
    {
        int result = 0;
        for (BlockNode2 current = head.getGroupHead(); current != null
            && current.getGroupHead() == head.getGroupHead(); current = (BlockNode2)current.getPreviousNode())
        {
            result = Math.max(result, SpacingCalculator2.extentOf(current, asSparse));
        }
        return result;
    }

    /**
     * head must be its own group head; otherwise the walk below stops at its first test and only
     * the reset, offset and max-width steps take effect.
     */
    private static void applyWidth(BlockNode2 head, int width)
    {
        LayoutUtils.resetLinks(head);
        head.setGroupOffset(width);
        // The run's first node gets a max width of Integer.MAX_VALUE/2, which lifts its width
        // limit before the resolver runs.
        head.findFirstInRun().setMaxWidth(Integer.MAX_VALUE/2);
        PageBreakResolver resolver = new PageBreakResolver();
        // Start over from the head whenever the resolver reports a change.
        restart:
        while (true)
        {
            for (BlockNode2 current = head; current != null && current.getGroupHead() == head; current = (BlockNode2)current.getPreviousNode())
            {
                // A node for which the resolver returns false is refreshed and the walk moves on.
                // A true result restarts the walk from head, so the method returns only after a
                // full pass in which every node reports false.
                boolean available = resolver.process(current, current.getWidth());
                if (!available)
                    current.refreshLayout();
                if (available)
                    continue restart;
            }
            return;
        }
    }

    final BlockNode2 getNode()
    {
        return currentNode;
    }

    final void layoutNode(BlockNode2 node)
    {
        currentNode = node.getGroupHead();
        // The limit is fixed once from the nodes before the group, and each pass of the loop
        // compares it with the current measurements.
        int maxSparseLimit = computeOffset(currentNode);
        int minWidth = Integer.MAX_VALUE;
        while (true)
        {
            int sparseWidth = maxWidth(currentNode, true);
            int denseWidth = maxWidth(currentNode, false);
            // Stops as soon as either measure fits the limit, which includes the case where the
            // limit is not smaller than the group's width to begin with.
            if (sparseWidth <= maxSparseLimit || denseWidth <= maxSparseLimit)
                break;
            // Each trial is one unit narrower than the dense width. Example: sparse 420, dense 400
            // and limit 350 try 399. If dense then exceeds the best dense width seen so far, or
            // neither measure shrank, the group goes back to 420 and the loop ends; otherwise the
            // new dense width is kept as the best and the loop runs again.
            int available = denseWidth - 1;
            applyWidth(currentNode, available);
            currentNode.getColumnLayout();
            int newSparse = maxWidth(currentNode, true);
            int newDense = maxWidth(currentNode, false);
            if (newDense > minWidth || (sparseWidth <= newSparse && denseWidth <= newDense))
            {
                applyWidth(currentNode, sparseWidth);
                break;
            }
            minWidth = newDense;
        }
        // The final offset is the smaller of the sparse extent and the node's width. The parent's
        // left limit minus the bottom replaces it when that room is below the node's width.
        int finalWidth = Math.min(maxWidth(currentNode, true), currentNode.getWidth());
        currentNode.setGroupOffset(finalWidth);
        int blockOffset = ((BlockBox)currentNode.getParent()).computeLeftLimit(false)
            - currentNode.getBottom();
        if (blockOffset < currentNode.getWidth())
            currentNode.setGroupOffset(blockOffset);
        // Cleared so that getNode returns null outside layoutNode.
        currentNode = null;
    }
}
