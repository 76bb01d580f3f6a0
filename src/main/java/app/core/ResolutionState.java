package app.core;

final class ResolutionState extends ValueNode {

    private int sampleCount;
    private Rectangle bounds;

    public final int getSampleCount() {
        return sampleCount;
    }

    @Override
    protected final void loadValue() {
        // Both fields are refreshed together. Before the first load, bounds is null and
        // sampleCount is 0.
        sampleCount = getSource().getIntValue();
        bounds = Rectangle.fromRaw(getSource().getBoundsRaw());
    }

    public final Rectangle getBounds() {
        return bounds;
    }
}
