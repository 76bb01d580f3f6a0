/*
 * Holds a glyph's fixed position and its bold and italic flags. It also keeps an offset that
 * package code moves with shift, and a dirty flag that stays set once marked.
 */
package app.core;

public final class GlyphBounds {

    private boolean dirty;
    private int x;
    private int y;
    private int offsetX;
    private int offsetY;
    private boolean italic;
    private boolean bold;

    GlyphBounds(int x, int y, int offsetX, int offsetY, boolean italic, boolean bold) {
        this.x = x;
        this.y = y;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.italic = italic;
        this.bold = bold;
    }

    public final int getOffsetX() {
        return offsetX;
    }

    public final int getOffsetY() {
        return offsetY;
    }

    /**
     * Offsets add up: shift(3, -2) then shift(1, 1) moves an offset of (0, 0) to (4, -1).
     */
    final void shift(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public final void markDirty() {
        dirty = true;
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final boolean isBold() {
        return bold;
    }

    public final boolean isItalic() {
        return italic;
    }

    public final int getY() {
        return y;
    }

    public final int getX() {
        return x;
    }
}
