package app.core;

/**
 * Holds the source reader plus three lists that start empty and are returned directly, so callers
 * fill them in place.
 */
public final class DocumentContent {
    private ChildList<TraceHolder> images;
    private ChildList<ModelAccessor> pageItems;
    private ChildList<Config> annotations;
    private TokenReader source;

    public DocumentContent(final TokenReader source) {
        this.source = source;
        this.pageItems = new ChildList<>();
        this.images = new ChildList<>();
        this.annotations = new ChildList<>();
    }

    public final ChildList<Config> getAnnotations() {
        return this.annotations;
    }

    public final ChildList<TraceHolder> getImages() {
        return this.images;
    }

    public final ChildList<ModelAccessor> getPageItems() {
        return this.pageItems;
    }

    public final TokenReader getSource() {
        return source;
    }

    /**
     * The context a trace without a contextRef is read in: the one the last context element
     * declared or selected; null before any.
     */
    private ModelAccessor currentContext;

    /** The brush a trace without a brushRef is drawn with; null before any is selected. */
    private Config currentBrush;

    public final ModelAccessor getCurrentContext() {
        return this.currentContext;
    }

    public final void setCurrentContext(final ModelAccessor value) {
        this.currentContext = value;
    }

    public final Config getCurrentBrush() {
        return this.currentBrush;
    }

    public final void setCurrentBrush(final Config value) {
        this.currentBrush = value;
    }
}
