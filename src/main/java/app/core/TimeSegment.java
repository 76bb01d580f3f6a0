package app.core;

import java.util.ArrayList;

/**
 * A segment of a timeline that is built of nodes, one per time appended. The subclass reads what
 * it needs from the timeline once, when the segment is attached (initBase), and makes each node
 * (createNode); it also tells whether the segment can be positioned (isSeekable) and extended
 * (isAppendable).
 */
abstract class TimeSegment {
    private SegmentTimeline timeline;
    private final ArrayList<Path2> nodes = new ArrayList<Path2>();

    /** Reads the values every later node uses from the timeline; called once by attach. */
    protected abstract void initBase();

    public abstract boolean isSeekable();

    public abstract boolean isAppendable();

    /** The node for the time. */
    protected abstract Path2 createNode(long time);

    /** The timeline set by attach, or null before. */
    public final SegmentTimeline getTimeline() {
        return timeline;
    }

    /** Puts the segment on the timeline and lets the subclass read its base values. */
    public final void attach(SegmentTimeline timeline) {
        this.timeline = timeline;
        initBase();
    }

    /**
     * Adds the node for the time at the end of the segment and returns it. A segment that is not
     * appendable, or not yet on a timeline, takes no node.
     */
    public final Path2 append(long time) {
        if (timeline == null) {
            throw new IllegalStateException("The segment is not on a timeline.");
        }
        if (!isAppendable()) {
            throw new IllegalStateException("The segment cannot be extended.");
        }
        Path2 node = createNode(time);
        nodes.add(node);
        return node;
    }

    /** The nodes appended so far, in order (the live list). */
    public final ArrayList<Path2> getNodes() {
        return nodes;
    }
}
