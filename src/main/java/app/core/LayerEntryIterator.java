package app.core;

/**
 * The line breaker of a text body: a line takes items while their widths fit the width
 * available for it, breaks after a line-break item, and keeps the spaces that follow its last
 * item. A word wider than a whole line gets a line of its own.
 */
final class LayerEntryIterator extends PathSegmenter {

    LayerEntryIterator() {
    }

    @Override
    protected final boolean exceedsTolerance(double amount) {
        return getAccumulator() + amount > getCurrentValue();
    }

    /** A line whose first item does not fit takes that item alone (and the spaces after it). */
    @Override
    protected final boolean matchesBreak() {
        if (getIndex() >= getPoints().size()) {
            return false;
        }
        TextRunStyle first = getPoints().get(getIndex());
        if (first.getType() != 0 || first.getNaturalWidth() <= getCurrentValue()) {
            return false;
        }
        setAccumulator(first.getNaturalWidth());
        setIndex(getIndex() + 1);
        accumulateType1();
        return true;
    }
}
