package app.layout2;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Tab state of one line while LineBuilder2 lays it out. A tab node (tag 12803) that stops at a
 * left stop gets its width at once. A tab at a center (1), right (2) or decimal (3) stop stays
 * pending: it adds no width until the text after it has been measured, then layoutTab gives it the
 * width that aligns that text at the stop. The widths found are kept per tab node, read back by
 * getPosition while breaks are measured, and written to the nodes by applyPositions.
 */
final class TabStopLayout {

    /** Width given to each tab node of the line, by node identity. */
    private final Map<CharStyle, Integer> positions = new IdentityHashMap<CharStyle, Integer>();

    /** The pending tab, or null. */
    private CharStyle tabStop;

    /** Alignment of the pending tab: 1 center, 2 right, 3 decimal. */
    private int alignment;

    /** Offset in the line where the pending tab starts. */
    private int tabStart;

    /** Offset in the line of the stop the pending tab aligns to. */
    private int stopPosition;

    /** Width of the last tab laid out (for a pending tab, the distance to its stop). */
    private int tabWidth;

    /** Whether the last tab reached past the width of its run. */
    private boolean overflowed;

    /** Whether the last tab stopped at a stop of the paragraph or of the tab itself. */
    private boolean inTabRange;

    /** Whether the text after the last pending tab filled all the room before its stop. */
    private boolean fitsSpace;

    /**
     * Lay out the tab node at offset and return the width it adds now: its full width for a left
     * stop, 0 for a pending one (see getTabWidth). An absolute position tab (TabStop2) is placed
     * against the margins or indents, any other tab against the paragraph's stops or the default
     * tab grid.
     *
     * @param context the run of the line
     * @param lineIndex the index of the line in its paragraph
     * @param tab the tab node
     * @param offset where the tab starts in the line
     */
    int layoutTabStop(LayoutRun context, int lineIndex, CharStyle tab, int offset) {
        AlignmentInfo info = tab instanceof TabStop2
                ? AlignmentInfo.forAlignmentSlot(context, (TabStop2) tab, offset)
                : AlignmentInfo.forBlockAt(context, tab, offset, 0);
        // A position tab that cannot be reached on this line gets no width.
        int distance = info.isOffsetMax() ? 0 : Math.max(0, info.offset);
        tabWidth = distance;
        inTabRange = info.fitsWithin;
        overflowed = info.isOffsetMax() || offset + distance > context.getWidth();
        fitsSpace = false;
        switch (info.alignment) {
            case 1:
            case 2:
            case 3:
                tabStop = tab;
                alignment = info.alignment;
                tabStart = offset;
                stopPosition = offset + distance;
                positions.put(tab, 0);
                return 0;
            default:
                positions.put(tab, distance);
                return distance;
        }
    }

    /**
     * Settle the pending tab once the text after it is measured up to current, and return the
     * offset where the text after the tab starts. The aligned text is kept inside limit as far as
     * the tab can shrink.
     *
     * @param current the node that ends the aligned text (the next tab or the line end)
     * @param offset where the measured text ends
     * @param limit the right limit of the line
     */
    int layoutTab(Span current, int offset, int limit) {
        int text = offset - tabStart;
        int lead;
        switch (alignment) {
            case 1:
                lead = text / 2;
                break;
            case 3:
                lead = widthBeforeDecimal(current, text);
                break;
            default:
                lead = text;
                break;
        }
        int width = stopPosition - tabStart - lead;
        width = Math.min(width, limit - offset);
        fitsSpace = width <= 0;
        width = Math.max(0, width);
        tabWidth = width;
        positions.put(tabStop, width);
        return tabStart + width;
    }

    /**
     * Width of the text after the pending tab up to its decimal point; all of the text when it has
     * none, so it is aligned as at a right stop.
     */
    private int widthBeforeDecimal(Span current, int text) {
        int sum = 0;
        for (Span node = (Span) tabStop.getNextNode(); node != null && node != current;
                node = (Span) node.getNextNode()) {
            CharStyle tab = node instanceof CharStyle ? (CharStyle) node : null;
            int width = tab != null ? getPosition(tab) : node.getWidth();
            String s = tab != null ? null : node.getText();
            int dot = s == null ? -1 : s.indexOf('.');
            if (dot >= 0) {
                // The part of the node before the point, in proportion to its characters.
                return sum + width * dot / s.length();
            }
            sum += width;
        }
        return text;
    }

    /** Width of a tab node of this line, or its own width when it was not laid out here. */
    int getPosition(CharStyle tab) {
        Integer width = positions.get(tab);
        return width != null ? width : tab.getWidth();
    }

    /** Write the widths found to the tab nodes of the run. */
    void applyPositions(LayoutRun context) {
        for (Map.Entry<CharStyle, Integer> e : positions.entrySet()) {
            LayoutRun run = e.getKey().getLayoutRun();
            if (run == null || run == context) {
                e.getKey().setCachedOffset(e.getValue());
            }
        }
    }

    /** The pending tab, or null. */
    CharStyle getTabStop() {
        return tabStop;
    }

    /** Alignment of the pending tab (0 when none is pending). */
    int getAlignment() {
        return alignment;
    }

    int getTabWidth() {
        return tabWidth;
    }

    boolean isOverflowed() {
        return overflowed;
    }

    boolean isInTabRange() {
        return inTabRange;
    }

    boolean isFitsSpace() {
        return fitsSpace;
    }

    /** Drop the pending tab; the widths found stay. */
    void reset() {
        tabStop = null;
        alignment = 0;
    }
}
