package app.layout2;

import app.core.IntRect;
import java.util.ArrayList;

/**
 * The free horizontal segments of one line band, as the line layout fills them: a band with no
 * floating objects in it has a single segment as wide as the band. The offset is the top of the
 * band and the end value the y at which the band ends.
 */
final class LineGroup extends OffsetList2 {
    private int endValue;
    private final int bandLeft;
    private final int bandRight;

    /** A band of the given rectangle, limit tall, with nothing in its way. */
    LineGroup(IntRect band, int limit) {
        super(singleSegment(band), band.getY());
        this.endValue = band.getY() + limit;
        this.bandLeft = band.getX();
        this.bandRight = band.getRight();
    }

    private static ArrayList<Interval> singleSegment(IntRect band) {
        ArrayList<Interval> segments = new ArrayList<Interval>();
        segments.add(new Interval(band.getX(), band.getRight()));
        return segments;
    }

    /** The free segments, left to right. */
    final ArrayList<Interval> getSegments() {
        return getItems();
    }

    final int getPartCount() {
        return getItems().size();
    }

    /** The top of the band. */
    final int getTopOffset() {
        return getOffset();
    }

    /** The y at which the band ends. */
    final int getEndValue() {
        return this.endValue;
    }

    /** Makes value the end of the band, where the next line starts. */
    final void setBaseline(int value) {
        this.endValue = value;
    }

    /**
     * How deep (from the band's top) the segments hold: a row up to this tall can use them; below
     * it the floats in the way change.
     */
    final int getMaxValue() {
        return this.endValue - getOffset();
    }

    /** True when the band has no free segment, so nothing is placed in it. */
    final boolean isFitting() {
        return getItems().isEmpty();
    }

    /**
     * True when something stands in the band: the free segments leave part of its width
     * uncovered.
     */
    final boolean hasOverflow() {
        int free = 0;
        for (Interval segment : getItems()) {
            free += segment.getEnd() - segment.getLower();
        }
        return free < this.bandRight - this.bandLeft;
    }

    /** Moves the segments by dx and the band by dy. */
    final void shift(int dx, int dy) {
        shiftAll(dx, dy);
        this.endValue += dy;
    }
}
