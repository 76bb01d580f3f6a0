package app.core;

/**
 * SetPixelV (15): one pixel at a point (POINTL) set to a colour (COLORREF).
 */
final class SetPixelRecord extends AbstractLoader {
    private long point;
    private Color2 color;

    @Override
    protected final void init() {
        this.point = getContext().readIntPair();
        this.color = getContext().readColorRgb();
    }

    public final long getPoint() {
        return this.point;
    }

    public final Color2 getColor() {
        return this.color;
    }
}
