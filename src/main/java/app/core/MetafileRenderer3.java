package app.core;

/**
 * Base of the renderers that turn a metafile into a drawing tree (an {@link Options} group of
 * paths, text and images in the metafile's logical units). A renderer plays the metafile of its
 * draw state with the given settings; {@link #render()} returns the tree, and
 * {@link #isVectorFallback()} tells afterwards whether some records could not be drawn as
 * vectors (the caller warns about that).
 */
abstract class MetafileRenderer3 {
    private final DrawState2 context;
    private final RenderSettings params;
    private boolean vectorFallback;

    protected MetafileRenderer3(DrawState2 context, RenderSettings params) {
        this.context = context;
        this.params = params;
    }

    /** The play state: the metafile, its font source, the warning listener and the time stamp. */
    public final DrawState2 getContext() {
        return context;
    }

    /** The metafile being rendered. */
    public final Metafile getSource() {
        return context.getOwner();
    }

    public final RenderSettings getParams() {
        return params;
    }

    public final boolean isVectorFallback() {
        return vectorFallback;
    }

    protected final void setVectorFallback(boolean value) {
        vectorFallback = value;
    }

    /** Same as {@link #setVectorFallback(boolean)}: the EMF+ part of the picture could not be drawn in full. */
    protected final void setEmfPlusFailed(boolean value) {
        setVectorFallback(value);
    }

    /** Same as {@link #getParams()}. */
    public final RenderSettings getSettings() {
        return params;
    }

    /** Same as {@link #getSource()}: the metafile drawn. */
    public final Metafile getGraphics() {
        return getSource();
    }

    /** Renders the metafile; null when rendering stopped at an unsupported record. */
    public Options render() {
        return renderImpl();
    }

    protected abstract Options renderImpl();

    /**
     * A renderer for the metafile: the draw state takes the settings' font backend and enabled
     * flag; a null listener drops the warnings.
     */
    public static MetafileRenderer3 create(Metafile metafile, RenderSettings settings, ErrorListener listener,
            long timestamp) {
        ErrorListener warnings = listener != null ? listener : SILENT;
        DrawState2 state = new DrawState2(metafile, settings.getBackend(), warnings, settings.isEnabled(), timestamp);
        return createByType(state, settings);
    }

    /**
     * The renderer for the metafile's type (ImageFormats.detectFormatSimple): WMF (2) uses the WMF
     * player (SigningTask), EMF (3) the EMF vector player (ContentProcessor), EMF+ only (4) the EMF+
     * player (RecordBuilder2) and EMF+ dual (5: the EMF+ header's D flag set) the EMF+ player with
     * the EMF records as fallback (MetafileRenderer).
     */
    public static MetafileRenderer3 createByType(DrawState2 state, RenderSettings settings) {
        switch (state.getOwner().getType()) {
            case 2:
                return new SigningTask(state, settings);
            case 3:
                return new ContentProcessor(state, settings);
            case 4:
                return new RecordBuilder2(state, settings);
            case 5:
                return new MetafileRenderer(state, settings);
            default:
                throw new UnsupportedOperationException(
                        "No vector renderer for metafile type " + state.getOwner().getType() + ".");
        }
    }

    private static final ErrorListener SILENT = new ErrorListener() {
        @Override
        public void onMessage(int code, int severity, String message) {
        }

        @Override
        public void onMessageWith(int code, int severity, String message, Object arg) {
        }
    };
}
