/*
 * Finds the vertical span a layout box can use among the rectangles from getRects, and chooses, by
 * box type and mode, which span a tracked or fallback lookup returns. computeSpan narrows the span
 * to the tightest top and bottom among overlapping rectangles; adjustStart reads its lower end and
 * computeLength its upper end.
 */
package app.layout2;

import app.core.IntRect;

final class TrackedSpanLocator extends SpanLocatorBase {

    TrackedSpanLocator(LayoutBox2 layoutBox, IntRect rect) {
        super(layoutBox, rect);
    }

    private Interval computeSpan(int length) {
        int bottom = getOrigin() + length;
        // Starts unbounded, so with no overlapping rectangle the result is (MIN_VALUE, MAX_VALUE).
        // Example: with origin 100, length 50 and rectangles 120–200 and 130–180, both overlap,
        // giving lower 130 and upper 180.
        int lo = Integer.MIN_VALUE;
        int hi = Integer.MAX_VALUE;
        for (IntRect rect2 : getRects()) {
            boolean overlaps = length < rect2.getBottom() && rect2.getY() < bottom;
            if (overlaps) {
                hi = Math.min(hi, rect2.getBottom());
                lo = Math.max(lo, rect2.getY());
            }
        }
        return new Interval(lo, hi);
    }

    @Override
    protected final int adjustStart(int start) {
        // The start is capped at the rectangle's top before the lookup, and the span's lower end
        // is returned relative to the origin.
        Interval span = computeSpan(getRect().getY() < start ? getRect().getY() : start);
        int adjusted = span.getLower() - getOrigin();
        getRect().getY();
        return adjusted;
    }

    @Override
    protected final int computeLength(int start) {
        Interval span = computeSpan(start);
        return span.getEnd();
    }

    @Override
    protected final Interval resolveTrackedSpan(BlockBox poll) {
        // Boxes in a container never get a tracked span. For type 0x545B only the root answers:
        // mode 0 copies the inner bounds, mode 1 takes the remaining height, mode 2 runs from 0 to
        // the left limit, and any other mode gives null.
        if (getLayoutBox().isInContainer()) {
            return null;
        }
        if (getLayoutBox().getType() == 0x545B) {
            if (!getLayoutBox().isRoot()) {
                return null;
            }
            int mode = getMode();
            if (mode == 0) {
                Interval interval = getLayoutBox().getInnerBounds();
                return new Interval(interval.getLower(), interval.getEnd());
            }
            if (mode == 1) {
                return Interval.ofRemainingHeight(poll);
            }
            if (mode != 2) {
                return null;
            }
            return new Interval(0, poll.computeLeftLimit(false));
        }
        // Type 0x6404 takes the remaining height in mode 1 even when the box is not the root.
        // Otherwise a root box gets it, unless the mode is 2 or 3 and its drop cap is wrapping.
        // Other types give null.
        if (getLayoutBox().getType() != 0x6404) {
            return null;
        }
        if (getMode() == 1) {
            return Interval.ofRemainingHeight(poll);
        }
        if (!getLayoutBox().isRoot()) {
            return null;
        }
        boolean b = getMode() == 3 || getMode() == 2;
        boolean isWrapping = ParagraphFormat3.isWrapping(getLayoutBox().getStyle().getDropCap());
        if (b && isWrapping) {
            return null;
        }
        return Interval.ofRemainingHeight(poll);
    }

    @Override
    protected final Interval resolveFallbackSpan(BlockBox poll) {
        if (getLayoutBox().getType() == 0x6404 && !getLayoutBox().isInContainer()) {
            return Interval.ofBounds(poll);
        }
        return super.resolveFallbackSpan(poll);
    }

    @Override
    protected final long positionOf(long position) {
        // The argument is ignored; the result is always the rectangle's packed origin.
        return getRect().getPackedOrigin();
    }

    @Override
    protected final boolean isWithinEnd(int start, int length) {
        // A horizontal locator never reports a start as within the end.
        if (!isVertical()) {
            return false;
        }
        return length >= getRange().getLower();
    }

    @Override
    protected final boolean fitsWithin(int startx, int width) {
        // A start above the rectangle's top never fits. Horizontally any other start fits;
        // vertically, width plus the rectangle's height must stay within the range end.
        if (startx < getRect().getY()) {
            return false;
        }
        if (isVertical()) {
            return width + getRect().getHeight() <= getRange().getEnd();
        }
        return true;
    }
}
