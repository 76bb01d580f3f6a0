package app.layout2;

import app.core.Casts;

/**
 * Static helpers that place the spans of a line.
 */
final class LayoutPositioner {
    private LayoutPositioner() {
    }

    /**
     * Where the span ends on its line: its position plus its width, which is where the next span
     * of a left-to-right line starts.
     */
    static int getItemSize(Span span) {
        return span.getPosition() + span.getWidth();
    }

    /**
     * The indent kept at the start of the line: the paragraph's start indent (startX), plus the
     * first-line indent (level) on the paragraph's first line.
     */
    static int getTrailingSpace(LayoutRun run) {
        TextStyle2 style = run.getParagraphProperties();
        int space = style.getStartX();
        if (run.isRootRun()) {
            space += style.getLevel();
        }
        return space;
    }

    /** The indent kept at the end of the line: the paragraph's end indent (endX). */
    static int getLeadingSpace(LayoutRun run) {
        return run.getParagraphProperties().getEndX();
    }

    /** Both indents of the line. */
    static int getTotalSpacing(LayoutRun run) {
        return getTrailingSpace(run) + getLeadingSpace(run);
    }

    /**
     * Places the spans of the line one after another, from the line's start (the line itself
     * stands at the start indent, see LayoutRun.measureWidth). A right-to-left line is mirrored
     * within width, so its first span ends at width.
     */
    static void layoutWithOffset(LayoutRun run, int width) {
        int x = 0;
        boolean rtl = run.isRightToLeft();
        // First child to last, in text order (the flow links run in text order).
        for (Span span = (Span) run.getFirstChild(); span != null; span = (Span) span.getNextSibling()) {
            span.setX(rtl ? width - x - span.getWidth() : x);
            x += span.getWidth();
        }
    }

    /**
     * Places the spans of the line within its width (its parent's width after the left padding
     * while it has none), then aligns them as the paragraph asks (centre, right, justify:
     * RunLayout.applyAdjustment).
     */
    static void layoutByDirection(LayoutRun run) {
        boolean measured = run.getWidth() != Integer.MIN_VALUE;
        layoutWithOffset(run, measured ? run.getWidth() : run.getParent().getWidthAfterLeftPadding());
        if (measured && !run.isEmpty()) {
            RunLayout.applyAdjustment(run);
        }
    }

    /** Same as {@link #layoutByDirection(LayoutRun)}. */
    static void layoutBlock(LayoutRun run) {
        layoutByDirection(run);
    }

    /** Places the spans of the line and of every line that follows it in its parent. */
    static void layoutAll(LayoutRun run) {
        // A line's getPreviousSibling is the line after it in the text (ChartItem siblings).
        for (LayoutEntity line = run; line != null; line = line.getPreviousSibling()) {
            if (line.getNodeType() == 32) {
                layoutByDirection((LayoutRun) line);
            }
        }
    }

    /** Places the lines of a container that sits in a table cell (node type 16). */
    static void layoutIfNested(NodeWalker container) {
        if (container.getNodeType() == 16) {
            layoutAll(Casts.tryCast(container.getFirstChild(), LayoutRun.class));
        }
    }
}
