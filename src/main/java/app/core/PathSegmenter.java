/*
 * Splits a list of TextRunStyle items into consecutive StackLayout lines, each over a ListSegment
 * of that list from the previous end to the current index. For each line it takes one value from
 * scores, then lets matchesBreak or scanUntilMarker advance the index. If both return false, it
 * also consumes the following type-1 items. Overrides reach the shared index, accumulator and
 * current value through the protected accessors.
 */
package app.core;

import java.util.ArrayList;

public class PathSegmenter implements Segmenter {

    private ArrayList<StackLayout> segments;
    private int startIndex;
    private int index;
    private double accumulator;
    private ArrayList<TextRunStyle> points;
    private double currentValue;

    protected boolean exceedsTolerance(double aAmount) {
        throw null;
    }

    private void setup(ArrayList<TextRunStyle> pathPoints) {
        segments = new ArrayList<StackLayout>();
        points = pathPoints;
        startIndex = 0;
        index = 0;
        accumulator = 0.0;
    }

    /**
     * Consumes items up to and including the first type-2 item and adds each earlier item's width.
     * It stops before an item for which exceedsTolerance is true, returning false then and at the
     * end of the list.
     */
    private boolean scanUntilMarker() {
        while (index < points.size()) {
            final TextRunStyle p = points.get(index);
            if (p.getType() == 2) {
                index++;
                return true;
            }
            if (exceedsTolerance(p.getNaturalWidth())) {
                return false;
            }
            accumulator += p.getNaturalWidth();
            index++;
        }
        return false;
    }

    /**
     * The segment covers startIndex to index. Afterwards the next segment starts here with a zero
     * accumulator.
     */
    private void emitSegment() {
        ListSegment<TextRunStyle> segment = new ListSegment<TextRunStyle>(points);
        segment.setOffset(startIndex);
        segment.setEnd(index);

        StackLayout line = new StackLayout(segment);
        Lists.addAndGetIndex(segments, line);
        startIndex = index;
        accumulator = 0.0;
    }

    @Override
    public final ArrayList<StackLayout> segment(ArrayList<TextRunStyle> pathPoints, Source scores) {
        setup(pathPoints);
        // The loop ends only when index reaches the end, so each pass has to advance index.
        while (index < points.size()) {
            // One score is taken per line before the break checks, and overrides read it through
            // getCurrentValue.
            currentValue = scores.nextValue();

            if (!matchesBreak() && !scanUntilMarker()) {
                accumulateType1();
            }

            emitSegment();
        }
        return segments;
    }

    protected final int getIndex() {
        return index;
    }

    protected final void setIndex(int i) {
        index = i;
    }

    protected final void setAccumulator(double value) {
        accumulator = value;
    }

    protected final ArrayList<TextRunStyle> getPoints() {
        return points;
    }

    protected final double getCurrentValue() {
        return currentValue;
    }

    protected final double getAccumulator() {
        return accumulator;
    }

    protected boolean matchesBreak() {
        throw null;
    }

    /**
     * Adds the widths of consecutive type-1 items starting at index and stops on the first item of
     * another type, leaving index there.
     */
    protected void accumulateType1() {
        final int total = points.size();
        while (index < total) {
            TextRunStyle p = points.get(index);
            if (p.getType() != 1) {
                return;
            }
            accumulator += p.getNaturalWidth();
            ++index;
        }
    }
}
