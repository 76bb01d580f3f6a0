package app.layout2;

/**
 * Checks on a paragraph row (LayoutRun) that decide how the row runner lays it out.
 */
final class LayoutRunChecks {

    private LayoutRunChecks() {
    }

    /**
     * A strict row has nothing to wrap around: the line cache it would flow around (its layer's
     * link cache for a top-level row, else the border box of the ancestor flagged 1, as
     * LineLayout3 picks it) is missing or holds no applied boxes, so plain line filling does.
     */
    static boolean isStrict(LayoutRun run) {
        LineCache cache;
        if (run.isTopLevelRow()) {
            cache = ((GroupLayer) run.getParent()).getOrCreateLinkCache(false);
        } else {
            BlockBox block = (BlockBox) run.getAncestorWithFlag(1);
            cache = block == null ? null : block.getBorderBox(false);
        }
        return cache == null || cache.getEntries().getCount() == 0;
    }
}
