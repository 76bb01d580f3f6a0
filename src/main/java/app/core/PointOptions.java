package app.core;

/**
 * How a {@link SegmentBuilder} splits a stroked path into drawable parts: whether parts are
 * always merged (primary) or merged when strokes overlap (secondary), whether the path is taken as
 * it is (plain), whether curves are smoothed finely, and the line ends to add.
 */
public final class PointOptions {
    private final LineEndSpec lineEnd;
    private final boolean mergeAlways;
    private final boolean mergeStrokes;
    private final boolean plain;
    private final boolean fine;

    /**
     * Options for a path drawn with the given stroke. A stroke style carries no line ends, so
     * none are added.
     */
    public PointOptions(StrokeStyle style, boolean mergeAlways, boolean mergeStrokes, boolean plain) {
        this.lineEnd = null;
        this.mergeAlways = mergeAlways;
        this.mergeStrokes = mergeStrokes;
        this.plain = plain;
        this.fine = false;
    }

    /** Options for a text frame drawn in the given mode; any mode other than 0 smooths finely. */
    public PointOptions(int mode, boolean mergeAlways, boolean mergeStrokes, boolean plain) {
        this.lineEnd = null;
        this.mergeAlways = mergeAlways;
        this.mergeStrokes = mergeStrokes;
        this.plain = plain;
        this.fine = mode != 0;
    }

    public boolean hasLineEnd() {
        return lineEnd != null;
    }

    /** The line ends to add, or null. */
    public LineEndSpec getLineEnd() {
        return lineEnd;
    }

    public boolean isMergeAlways() {
        return mergeAlways;
    }

    public boolean isMergeStrokes() {
        return mergeStrokes;
    }

    /** Same flag as {@link #isMergeAlways()}: merging all parts. */
    public boolean isPrimaryEnabled() {
        return mergeAlways;
    }

    /** Same flag as {@link #isMergeStrokes()}: merging overlapping strokes. */
    public boolean isSecondaryEnabled() {
        return mergeStrokes;
    }

    public boolean isPlain() {
        return plain;
    }

    /** True for fine curve smoothing (see {@link PathSmoother#smoothCopy(PathElement, boolean)}). */
    public boolean getTolerance() {
        return fine;
    }
}
