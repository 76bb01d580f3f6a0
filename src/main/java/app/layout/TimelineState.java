package app.layout;

/**
 * The state of a timeline cache (SeriesConfig.extraData; x15:timelineState): the item reference
 * the cache filters through (refId: an ItemRef of the workbook, matched by EntryList3), the
 * selected period (selection) and the period the timeline shows (range).
 */
class TimelineState {

    /** The refId of the workbook ItemRef the cache uses. */
    int refId;

    /** The selected period; null for none. */
    BoundsPair selection;

    /** The period the timeline covers; null for none. */
    BoundsPair range;

    /** Copies the reference id and both periods (the periods as new pairs). */
    void copyFrom(TimelineState other) {
        this.refId = other.refId;
        this.selection = copyOf(other.selection);
        this.range = copyOf(other.range);
    }

    private static BoundsPair copyOf(BoundsPair pair) {
        if (pair == null || pair.start == null || pair.end == null) {
            return pair == null ? null : new BoundsPair();
        }
        BoundsPair copy = new BoundsPair();
        copy.copyFrom(pair);
        return copy;
    }
}
