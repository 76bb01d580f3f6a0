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
}
