package app.core;

final class ResolutionState extends ValueNode {

    private int sampleCount;
    private Rectangle bounds;

    public final int getSampleCount() {
        return sampleCount;
    }

    @Override
    protected final void read() {
        // Both fields are refreshed together. Before the first load, bounds is null and
        // sampleCount is 0.
        sampleCount = getReader().readInt();
        bounds = getReader().readRectFloat();
    }

    public final Rectangle getBounds() {
        return bounds;
    }

    /** A state holding the count and the bounds, as read from a metafile record. */
    static ResolutionState of(int sampleCount, Rectangle bounds) {
        ResolutionState state = new ResolutionState();
        state.sampleCount = sampleCount;
        state.bounds = bounds;
        return state;
    }
}
