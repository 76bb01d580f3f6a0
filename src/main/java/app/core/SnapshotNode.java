package app.core;

/**
 * Value node holding a color and a long value, both read from its source.
 */
final class SnapshotNode extends ValueNode
{
    private long timestamp;

    private Color2 canvasState;

    @Override
    protected final void read()
    {
        // The color is read before the long; this order must match the layout of the source.
        this.canvasState = getReader().readColorArgb();
        this.timestamp = getReader().readLong();
    }

    public final long getTimestamp()
    {
        return timestamp;
    }

    public final Color2 getCanvasState()
    {
        return canvasState;
    }

    /** A node holding the color and the packed point, as read from a metafile record. */
    static SnapshotNode of(Color2 color, long point)
    {
        SnapshotNode node = new SnapshotNode();
        node.canvasState = color;
        node.timestamp = point;
        return node;
    }
}
