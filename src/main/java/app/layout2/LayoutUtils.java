package app.layout2;

/**
 * Static helpers that keep the links between layout entities in step when entities leave the
 * layout.
 */
final class LayoutUtils {
    private LayoutUtils() {
    }

    /**
     * Takes the span out of the layout chain: the spans before and after it are linked to each
     * other.
     */
    static void unlink(Span span) {
        Span previous = span.getPrevLink();
        Span next = span.getNextLink();
        if (previous != null) {
            previous.setNextSpan(next);
        }
        if (next != null) {
            next.setPrevSpan(previous);
        }
    }

    /** Drops the span's own links to the spans before and after it. */
    static void clearLinks(Span span) {
        if (span.getPrevLink() != null || span.getNextLink() != null) {
            span.setPrevSpan(null);
            span.setNextSpan(null);
        }
    }

    /**
     * Clears the chained mark of the block and the blocks after it in its run (and of the runs
     * before them); a null block changes nothing.
     */
    static void resetLinks(BlockNode2 block) {
        BlockNode2.resetChainFlags(block);
    }

    /**
     * A part (paragraph or line) the footnote break search must leave whole: a read-only
     * paragraph, or a line whose box holds only floating children (see PartScanner.isEditable).
     */
    static boolean isSpecial(ChartItem item) {
        return !PartScanner.isEditable(item);
    }

    /**
     * Joins a section's first block to the block of the section before it (a continuous section
     * break): in the same block box the block starts right under the previous one; blocks in
     * different boxes already begin their own page and stay where they are. The height is the
     * block's measured height, which a moved block keeps.
     */
    static void joinPair(BlockNode2 target, BlockNode2 prev, int height) {
        if (target.getParent() != prev.getParent()) {
            return;
        }
        int top = prev.getBottom();
        if (target.getY() != top) {
            target.setY(top);
            target.setHeight(height);
        }
    }

    /** Clears the cached widths of a line box (box type 32), so they are measured again. */
    static void clearGroup(CellIterable node) {
        ((ContainerBox) node).resetWidthCache();
    }
}
