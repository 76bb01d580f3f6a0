package app.core;

/**
 * The page node of a drawing tree: a group whose children are drawn on a page of the given size
 * in points. It also keeps a whole-number origin and a scale flag for the writers that lay pages
 * side by side.
 */
public class PageInfo2 extends DrawCommand2 {

    private final long size;

    private final int origin;

    private final boolean scale;

    /** A page of width by height points. */
    public PageInfo2(float width, float height) {
        this(FloatPacker.pack(width, height), 0, false);
    }

    /** A page of the packed size (width low, height high). */
    public PageInfo2(long size, int origin, boolean scale) {
        this.size = size;
        this.origin = origin;
        this.scale = scale;
    }

    /** Brackets the children with visitPageStart and visitPageEnd. */
    @Override
    public void accept(ContentVisitor visitor) {
        visitor.visitPageStart(this);
        super.accept(visitor);
        visitor.visitPageEnd(this);
    }

    /** The packed size: width low, height high. */
    public final long getSize() {
        return size;
    }

    public final int getOrigin() {
        return origin;
    }

    public final boolean getScale() {
        return scale;
    }

    public final float getWidth() {
        return Float.intBitsToFloat((int) size);
    }

    public final float getHeight() {
        return FloatPacker.highFloat(size);
    }

    /** The width rounded up to whole points. */
    public final int getExtent() {
        return (int) Math.ceil(getWidth());
    }

    /** The height rounded up to whole points. */
    public final int getAdvance() {
        return (int) Math.ceil(getHeight());
    }

    /** The page area, from the origin. */
    public final Rectangle getBounds() {
        return new Rectangle(0f, 0f, getWidth(), getHeight());
    }

    /** Adds content as a child. */
    public final void setContent(Options content) {
        add(content);
    }
}
