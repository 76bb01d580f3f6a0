package app.layout2;

/**
 * Records the extent available to a layout item for one of its limits (markers); the log calls
 * it "Available extent".
 */
final class ExtentChange extends AbstractShape {
    private final ShadingLimit limit;

    public ExtentChange(float extent, ShadingLimit limit) {
        super(extent, limit);
        this.limit = limit;
    }

    @Override
    public final void apply() {
        // The available extent is kept apart from the limit itself (getScale reads it back).
        this.limit.setValue3(this.getWidth());
    }
}
