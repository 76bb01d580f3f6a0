/*
 * Memoizes the first TextRunLayout a subclass's createValue produces and returns it from every
 * later getOrCreate call, ignoring that call's arguments; the packed position is set by subclasses
 * and read on its own.
 */
package app.core;

/**
 * Holds a lazily built text layout and the packed position it is drawn at.
 */
abstract class CachedValueBase extends ValueNode {
    private TextRunLayout cached;
    private long position;

    protected final void setPosition(long value) {
        position = value;
    }

    public final TextRunLayout getOrCreate(FontLayout layout,
                                           CharacterSet style,
                                           float fontSizePx,
                                           FontSource context) {
        // A null result from createValue is not kept, so the next call builds again.
        TextRunLayout value = cached;
        if (value != null) {
            return value;
        }
        value = createValue(layout, style, fontSizePx, context);
        cached = value;
        return value;
    }

    protected abstract TextRunLayout createValue(FontLayout layout,
                                                 CharacterSet style,
                                                 float fontSizePx,
                                                 FontSource context);

    public final long getPosition() {
        return position;
    }
}
