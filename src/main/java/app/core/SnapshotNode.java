package app.core;

/**
 * Value node holding a color and a long value, both read from its source.
 */
final class SnapshotNode extends ValueNode
{
    private long timestamp;

    private Color2 canvasState;

    @Override
    protected final void loadState()
    {
        // The color is read before the long; this order must match the layout of the source.
        this.canvasState = source().readColor();
        this.timestamp = source().readLong();
    }

    public final long getTimestamp()
    {
        return timestamp;
    }

    public final Color2 getCanvasState()
    {
        return canvasState;
    }
}
