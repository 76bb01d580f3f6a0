package app.core;

final class DrawState2
{
    public DrawState2(Metafile wmffile, FontSource tree, ErrorListener treelistener, boolean flag, long longv)
    {
        owner = wmffile;
        enabled = flag;
        timestamp = longv;
        fontSource = tree;
        // A null listener becomes a no-op logger, so getStyle never returns null.
        errorListener = treelistener != null ?
                    treelistener :
                    NoOpLogger.INSTANCE;
        // A zero timestamp means the header record's timestamp is used instead.
        if (LongOps.isZero(longv))
        {
            timestamp = owner.getResolution();
        }
    }

    public DrawState2(Metafile wmffile, DrawState2 wmfdrawstate)
    {
        // Settings are carried over to a new metafile; the header is only consulted when the
        // copied timestamp is zero.
        this(wmffile, wmfdrawstate.fontSource, wmfdrawstate.errorListener, wmfdrawstate.enabled, wmfdrawstate.timestamp);
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public final long getTimestamp()
    {
        return timestamp;
    }

    public final Metafile getOwner()
    {
        return owner;
    }

    public final ErrorListener getStyle()
    {
        return errorListener;
    }

    public final FontSource getSettings()
    {
        return fontSource;
    }

    /** Same as {@link #getOwner()}: the metafile whose records are played. */
    public final Metafile getRecords()
    {
        return owner;
    }

    /** Same as {@link #getStyle()}: where warnings go. */
    public final ErrorListener getLogger()
    {
        return errorListener;
    }

    /** Same as {@link #getTimestamp()}: the time stamp the raster caches key their tiles by. */
    public final long getDevice()
    {
        return timestamp;
    }

    private Metafile owner;
    private boolean enabled;
    private long timestamp;
    private FontSource fontSource;
    private ErrorListener errorListener;
}
