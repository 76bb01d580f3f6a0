/*
 * Counts the category slots a chart series occupies and the extent it spans, and lists break
 * positions for the series kinds that have them. For type-16 plots the counts depend on the series
 * kind, with kind 0 reserving four extra slots per segment. Other plots use the point count, plus
 * one for type 12 with more than two points. For kind 0, break positions are collected span by
 * span from box statistics, each span shifting the next by its value count plus 4. computeExtent
 * combines those breaks with the visible data labels.
 */
package app.layout2;

import app.core.IntList;
import app.core.MathUtil;
import java.util.ArrayList;

final class SlotCounter {
    /**
     * May be null; getSlotCount then returns 0, getExtent an empty extent and collectBreakIndices
     * null.
     */
    private ChartContext context;

    /**
     * Holds a slot count; the second constructor argument is accepted and dropped, so only size is
     * kept.
     */
    static final class Extent {
        private int size;

        Extent(int size) {
            this(size, size - 1);
        }

        Extent(int size, int ignored) {
            this.size = size;
        }

        final int getSize() {
            return this.size;
        }
    }

    SlotCounter(ChartContext context) {
        this.context = context;
    }

    /**
     * Tick count for a continuous axis. A positive flags value is used as is, and a NaN opacity
     * gives 11. Otherwise |opacity| is the step, and the count is the steps over the range plus
     * one per fixed bound. Example: fixed minimum 1, fixed maximum 9, step 2.5 gives 2 + ceil(8 /
     * 2.5) = 2 + 4 = 6.
     */
    private int countAxisTicks() {
        PropertyMap5 propertyMap = this.context.getLayoutProperties().getScaleSettings();
        int flags = propertyMap.getFlags();
        if (flags > 0) {
            return flags;
        }
        if (Double.isNaN(propertyMap.getOpacity())) {
            return 11;
        }
        this.context.getValues();
        BoxPlotStats.Range range = this.context.getStats().computeRange(this.context.getValues().getRootNode());
        // No data range gives zero ticks.
        if (range == null) {
            return 0;
        }
        double axisWidth = Math.abs(propertyMap.getOpacity());
        double min = range.getMin();
        int totalTicks = 0;
        if (!propertyMap.getOffset().isAuto()) {
            min = propertyMap.getOffset().getValue();
            totalTicks = 1;
        }
        double max = range.getMax();
        if (!propertyMap.getPosition().isAuto()) {
            max = propertyMap.getPosition().getValue();
            totalTicks++;
        }
        // A fixed minimum above the maximum collapses the range to zero width, leaving only the
        // fixed-bound ticks.
        if (max < min) {
            max = min;
        }
        return totalTicks + ((int) Math.ceil((max - min) / axisWidth));
    }

    /**
     * Slot count by series kind. Kind 0 adds four slots per distinct segment to the highest
     * category index plus one. Example: max index 9 and 2 segments give 10 + 8 = 18.
     */
    private int countSlots() {
        switch (this.context.getSeriesType()) {
            case 0:
                int segmentCount = this.context.getStats().countDistinct(this.context.getCategories().getRootNode(), true);
                return this.context.getCategories().getRootNode().getMaxIndex() + 1 + (4 * segmentCount);
            case 1:
                // Kind 1 counts distinct categories on a discrete axis and axis ticks otherwise;
                // kind 3 has no slots, and kinds 5 and 6 count category labels.
                if (this.context.getLayoutProperties().isDiscrete()) {
                    this.context.getCategories();
                    return this.context.getStats().countDistinct(this.context.getCategories().getRootNode(), false);
                }
                return countAxisTicks();
            case 2:
            case 4:
            case 7:
                return this.context.getPointCount();
            case 3:
                return 0;
            case 5:
                this.context.getCategories();
                return this.context.getStats().labels(this.context.getCategories().getRootNode()).size();
            case 6:
                return this.context.getStats().labels(this.context.getCategories().getRootNode()).size();
            default:
                return this.context.getPointCount();
        }
    }

    /**
     * For kinds 0 and 6 the size is the number of break indices plus the visible data labels whose
     * index is not among them. The last break index is passed as a second argument that Extent ignores.
     */
    private Extent computeExtent() {
        int kind = this.context.getSeriesType();
        // Reached only for type-16 plots, so collectBreakIndices returns a list for kinds 0 and 6.
        if (kind == 0 || kind == 6) {
            IntList zeroGroups = collectBreakIndices();
            // No break index at all (no categories) leaves -1, as an empty extent ends.
            int vId = zeroGroups.size() > 0 ? zeroGroups.get(zeroGroups.size() - 1) : -1;
            int normalCount = zeroGroups.size();
            // Example: breaks 0, 3, 5 and labels at 1 (visible), 3 (visible) and 4 (hidden) give 3
            // + 1 = 4; label 3 is already counted as a break.
            for (ChartDataLabel subject : this.context.getLabels().getElements()) {
                if (zeroGroups.indexOf(subject.getIndex()) < 0) {
                    if (subject.isVisible()) {
                        normalCount++;
                    }
                }
            }
            return new Extent(normalCount, vId);
        }
        int conceptId = countSlots();
        return new Extent(conceptId, conceptId - 1);
    }

    /**
     * Positions of the category label entries whose index is not 1, in list order.
     */
    private IntList findNonEmptyIndices() {
        IntList result = new IntList();
        ArrayList<BoxPlotStats.LabelEntry> entries = this.context.getStats().labels(this.context.getCategories().getRootNode());
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getIndex() != 1) {
                result.add(i);
            }
        }
        return result;
    }

    /**
     * Checks the last getRows() values and adds the shifted position of each one that differs from
     * the value before it. Needs getRows() below the value count so that index - 1 stays in range.
     */
    private static void markTrailingBreaks(RepeatSpan span, int offset, IntList result) {
        int valueCount = span.getValues().length;
        for (int index = valueCount - span.getRows(); index < valueCount; index++) {
            if (!MathUtil.areEqual(span.getValues()[index], span.getValues()[index - 1])) {
                result.add(offset + index);
            }
        }
    }

    /**
     * Checks positions from getCols() + 1 up to, not including, the value count minus getRows()
     * minus 1. Each value that differs from the one before it adds its shifted position.
     */
    private static void markLeadingBreaks(RepeatSpan span, int offset, IntList result) {
        for (int index = span.getCols() + 1; index < (span.getValues().length - span.getRows()) - 1; index++) {
            if (!MathUtil.areEqual(span.getValues()[index], span.getValues()[index - 1])) {
                result.add(offset + index);
            }
        }
    }

    /**
     * Checks the first getCols() positions; position 0 is always added, later ones only where the
     * value changes.
     */
    private static void markHeadBreaks(RepeatSpan span, int offset, IntList result) {
        for (int depth = 0; depth < span.getCols(); depth++) {
            if (depth == 0 || !MathUtil.areEqual(span.getValues()[depth], span.getValues()[depth - 1])) {
                result.add(offset + depth);
            }
        }
    }

    /**
     * Adds one span's breaks, shifted by offset, in this order: head breaks, the column boundary,
     * leading breaks, the end boundary, trailing breaks, then three fixed positions just past the
     * span, plus a fourth when flag four is set. Example: offset 0 and 10 values with flag four
     * set add 10, 11, 12 and 13.
     */
    private void markSegmentBreaks(RepeatSpan span, int offset, IntList result) {
        PropertySet3 set = this.context.getLayoutProperties();
        if (set.isFlagSix()) {
            markHeadBreaks(span, offset, result);
        }
        if (MathUtil.startsBreak(span.getLeft(), span.getTop())) {
            result.add(span.getCols() + offset);
        }
        if (set.isFlagFive()) {
            markLeadingBreaks(span, offset, result);
        }
        int totalCount = span.getValues().length;
        // The end boundary is only checked for spans of at least two values.
        if (totalCount > 1) {
            if (MathUtil.endsBreak(span.getBottom(), span.getRight())) {
                result.add((offset + totalCount) - span.getRows() - 1);
            }
        }
        if (set.isFlagSix()) {
            markTrailingBreaks(span, offset, result);
        }
        int baseOffset = offset + totalCount;
        result.add(baseOffset);
        result.add(baseOffset + 1);
        result.add(baseOffset + 2);
        if (set.isFlagFour()) {
            result.add(baseOffset + 3);
        }
    }

    /**
     * Example: a type-12 plot with 5 points gives 6 slots; with 2 points it gives 2.
     */
    final int getSlotCount() {
        if (this.context == null || this.context.getPlot() == null) {
            return 0;
        }
        if (this.context.getPlot().getType() == 16) {
            return countSlots();
        }
        int count = this.context.getPointCount();
        if (this.context.getPlot().getType() == 12 && count > 2) {
            return count + 1;
        }
        return count;
    }

    /**
     * An invisible series spans nothing. Otherwise this follows getSlotCount, except that type-16
     * plots go through computeExtent.
     */
    final Extent getExtent() {
        if (this.context == null || this.context.getPlot() == null || !this.context.isVisible()) {
            return new Extent(0);
        }
        if (this.context.getPlot().getType() == 16) {
            return computeExtent();
        }
        int upperBound = this.context.getPointCount();
        if (this.context.getPlot().getType() == 12 && upperBound > 2) {
            upperBound++;
        }
        return new Extent(upperBound);
    }

    /**
     * Returns null unless the plot is type 16 and the series kind is 0 or 6. Kind 6 lists label
     * positions from findNonEmptyIndices, and kind 0 walks the box-statistics spans in order.
     */
    final IntList collectBreakIndices() {
        if (this.context == null || this.context.getPlot().getType() != 16) {
            return null;
        }
        int kind = this.context.getSeriesType();
        if (kind != 0) {
            if (kind == 6) {
                this.context.getCategories();
                return findNonEmptyIndices();
            }
            return null;
        }
        this.context.getCategories();
        this.context.getValues();
        IntList positions = new IntList();
        ArrayList<RepeatSpan> spans = this.context.getStats().boxStats(this.context.getCategories().getRootNode(), this.context.getValues().getRootNode(), this.context.getLayoutProperties().getBreakMode());
        int offset = 0;
        for (RepeatSpan span : spans) {
            markSegmentBreaks(span, offset, positions);
            // Each span claims its values plus four positions, so the next span starts after them
            // even when flag four is off and only three were added. Example: spans of 10 and 6
            // values start at 0 and 14.
            offset += span.getValues().length + 4;
        }
        return positions;
    }
}
