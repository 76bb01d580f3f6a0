/*
 * A plain mutable record of a laid-out box: four edge values, width, height, an offset, a scale, a
 * visibility flag and a dirty flag, with no computation between them. Every value starts at zero
 * or false until its setter runs.
 */
package app.layout2;

final class LayoutMetrics2
{
    private float offset;
    private float top;
    private float right;
    private float bottom;
    private float left;
    private float width;
    private float height;
    /**
     * getScale returns it with no fallback, so it reads 0 until setScale is called.
     */
    private float scale;
    private boolean visible;
    /**
     * Only markDirty writes it, and only to true; no method clears it, so once set it stays set
     * for the object's life.
     */
    private boolean dirty;
    
    final float getHeight() {
        return this.height;
    }
    
    final float getScale() {
        return this.scale;
    }
    
    final float getWidth() {
        return this.width;
    }
    
    final void setWidth(final float width) {
        this.width = width;
    }
    
    public final void setVisible(final boolean visible) {
        this.visible = visible;
    }
    
    final void setOffset(final float offset) {
        this.offset = offset;
    }
    
    final void setScale(final float scale) {
        this.scale = scale;
    }
    
    final void setBottom(final float bottom) {
        this.bottom = bottom;
    }
    
    final void setRight(final float right) {
        this.right = right;
    }
    
    public final void markDirty() {
        this.dirty = true;
    }
    
    public final boolean isDirty() {
        return this.dirty;
    }
    
    public final boolean isVisible() {
        return this.visible;
    }
    
    final float getOffset() {
        return this.offset;
    }
    
    final float getBottom() {
        return this.bottom;
    }
    
    final float getRight() {
        return this.right;
    }
    
    final float getTop() {
        return this.top;
    }
    
    final float getLeft() {
        return this.left;
    }
    
    final void setTop(final float top) {
        this.top = top;
    }
    
    final void setLeft(final float left) {
        this.left = left;
    }
    
    final void setHeight(final float height) {
        this.height = height;
    }
}
