package app.core;

final class LayerEntry implements TreeContext {
    private FontSource source;
    private AnimatedValue layer;

    public LayerEntry(long m11, Rectangle bounds, StyleHeader header, FontSource source) {
        this.source = source;
        this.layer = new AnimatedValue(m11, bounds, header);
    }

    @Override
    public final Animatable getLayer() {
        return this.layer;
    }

    @Override
    public final FontSource getSource() {
        return this.source;
    }

    /** Same as {@link #getLayer()}. */
    @Override
    public final InkDrawContext createDrawContext() {
        return this.layer;
    }

    /** Same as {@link #newIterator()}. */
    @Override
    public final Segmenter getLayoutEngine() {
        return newIterator();
    }

    /** The fallback of the font source: deriveFont looks a font up by code point. */
    @Override
    public final FontFallback getFontProvider() {
        return this.source::deriveFont;
    }

    /**
     * A new iterator on every call, built without this entry's source or layer.
     */
    @Override
    public final Segmenter newIterator() {
        return new LayerEntryIterator();
    }
}
