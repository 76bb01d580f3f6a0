package app.core;

class ContentProcessor extends MetafileRenderer3 {

    /**
     * Initializes a new instance of the ContentProcessor class.
     *
     * @param stream The source that is to be rendered
     * @param settings The settings and restrictions to be used in this rendering operation
     */
    public ContentProcessor(DrawState2 stream, RenderSettings settings) {
        super(stream, settings);
    }

    /**
     * Picks the cache. A disabled context gets the shared EmptyFontSource.INSTANCE, a clipped one
     * a PageTileRenderer, and otherwise a CurveFlagFilter.
     */
    private FontSource2 createCache()
    {
        FontSource2 cache;
        if (this.getContext().isEnabled())
        {
            if (this.getParams().isClipped())
            {
                cache = new PageTileRenderer(this.getSource(), this.getContext().getTimestamp());
            }
            else
            {
                cache = new CurveFlagFilter(this.getSource(), this.getContext().getTimestamp(), this.getParams().getBackend());
            }
        }
        else 
        {
            cache = EmptyFontSource.INSTANCE;
        }
        return cache;
    }

    @Override
	protected Options renderImpl()
    {
    	Options node = null;
        FontSource2 cache = createCache();
        try
        {
            // The chain is built only when a default join is set or the params are enabled.
            if (this.getParams().hasDefaultJoin() || this.getParams().isEnabled())
            {
            	StatusRecord error = ChainBuilder.create(this.getContext(), this.getParams().hasDefaultJoin(), cache);
                // With a default join and a ready status, rendering stops. Vector fallback is set,
                // the label is reported, and null is returned.
                if (this.getParams().hasDefaultJoin() && error.isReady())
                {
                    this.setVectorFallback(true);
                    this.getContext().getStyle().report(2, 3, error.getLabel());
                    return null;
                }
                else if (error.isClosed())
                {
                	// A closed status has its layout applied before the frame is laid out: the raster
                	// cache gets the warning listener (it draws the raster records as bitmaps).
                	cache.applyStyle(this.getContext().getStyle(), null);
                }
            }

            LayoutFrame nodeFactory = new LayoutFrame(this.getContext(), cache, this.getParams().hasDefaultJoin());
            nodeFactory.process();
            // Vector fallback follows whether the layout frame ended up dirty.
            this.setVectorFallback(nodeFactory.getFailed());
            node = nodeFactory.getResult();
            return node;
        }
        finally
        {
            // Disposal runs on every exit, including the early null return and exceptions.
            if (cache != null)
            {
                cache.finish();
            }
        }
    }

}
