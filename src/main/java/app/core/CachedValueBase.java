package app.core;

/**
 * Holds a lazily built text layout and a packed pixel size.
 */
abstract class CachedValueBase extends ValueNode {
    private TextRunLayout cached;
    private long pixelSize;

    protected final void setPixelSize(long value) {
        pixelSize = value;
    }

    public final TextRunLayout getOrCreate(FontLayout layout,
                                           TextOptions style,
                                           float fontSizePx,
                                           FontSource context) {
        // The first non-null result is kept, and later calls ignore their arguments. A null result
        // is not cached, so createValue runs again on the next call.
        TextRunLayout value = cached;
        if (value != null) {
            return value;
        }
        value = createValue(layout, style, fontSizePx, context);
        cached = value;
        return value;
    }

    protected abstract TextRunLayout createValue(FontLayout layout,
                                                 TextOptions style,
                                                 float fontSizePx,
                                                 FontSource context);

    public final long getPixelSize() {
        return pixelSize;
    }
}
