package app.core;

final class LayerEntry implements TreeContext {
    private FontSource source;
    private AnimatedValue layer;

    public LayerEntry(long m11, Rectangle bounds, StyleHeader header, FontSource source) {
        this.source = source;
        this.layer = new AnimatedValue(m11, bounds, header);
    }

    @Override
    public final Layer getLayer() {
        return this.layer;
    }

    @Override
    public final FontSource getSource() {
        return this.source;
    }

    /**
     * A new iterator on every call, built without this entry's source or layer.
     */
    @Override
    public final LayerIterator newIterator() {
        return new LayerEntryIterator();
    }
}
