package app.core;

/**
 * The timeline a {@link TimeSegment} belongs to: the base value every node of its segments is
 * paired with. The base stays 0 until setBaseTime is called.
 */
final class SegmentTimeline {
    private long baseTime;

    public final long getBaseTime() {
        return baseTime;
    }

    public final void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }
}
