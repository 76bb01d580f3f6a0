package app.core;

/**
 * A rectangle of float coordinates: the left-top corner (x, y) and a width and height. Points and
 * sizes travel packed in longs (see {@link PackedPoint}): x or width in the low 32 bits, y or
 * height in the high 32 bits.
 */
public final class Rectangle {
    /** The empty rectangle at the origin. */
    public static final Rectangle EMPTY = new Rectangle(0f, 0f, 0f, 0f);

    /**
     * The four values 1, 0, 0, 1: read as a 2x2 matrix (x, y / width, height) this is the
     * identity, which is how glyph scales and group transforms use a Rectangle.
     */
    public static final Rectangle IDENTITY = new Rectangle(1f, 0f, 0f, 1f);

    /** Same as {@link #IDENTITY}: a scale of one in both directions. */
    public static final Rectangle UNIT = IDENTITY;

    private final float x;
    private final float y;
    private final float width;
    private final float height;

    public Rectangle() {
        this(0f, 0f, 0f, 0f);
    }

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** From a packed location and a packed size. */
    public Rectangle(long location, long size) {
        this(Float.intBitsToFloat((int) location), PackedPoint.getY(location),
                Float.intBitsToFloat((int) size), PackedPoint.getY(size));
    }

    public static Rectangle of(float x, float y, float width, float height) {
        return new Rectangle(x, y, width, height);
    }

    /** From the left, top, right and bottom edges. */
    public static Rectangle fromLtrb(float left, float top, float right, float bottom) {
        return new Rectangle(left, top, right - left, bottom - top);
    }

    /** Same as {@link #fromLtrb(float, float, float, float)}. */
    public static Rectangle fromLTRB(float left, float top, float right, float bottom) {
        return fromLtrb(left, top, right, bottom);
    }

    /** Whether the two rectangles are equal (both null counts as equal). */
    public static boolean sameRect(Rectangle a, Rectangle b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Same as {@link #fromLtrb(float, float, float, float)}. */
    public static Rectangle fromCorners(float left, float top, float right, float bottom) {
        return fromLtrb(left, top, right, bottom);
    }

    /** Same as {@link #fromLtrb(float, float, float, float)}. */
    public static Rectangle fromEdges(float left, float top, float right, float bottom) {
        return fromLtrb(left, top, right, bottom);
    }

    /** Same as {@link #fromLtrb(float, float, float, float)}. */
    public static Rectangle fromBounds(float left, float top, float right, float bottom) {
        return fromLtrb(left, top, right, bottom);
    }

    /** Same as {@link #fromLtrb(float, float, float, float)}. */
    public static Rectangle create(float left, float top, float right, float bottom) {
        return fromLtrb(left, top, right, bottom);
    }

    /** The rectangle spanned by two corner points, whichever way round they are given. */
    public static Rectangle fromFloats(float x1, float y1, float x2, float y2) {
        return fromLtrb(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
    }

    /** From an integer rectangle. */
    public static Rectangle fromIntRect(IntRect rect) {
        return new Rectangle(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    /** Same as {@link #fromIntRect(IntRect)}. */
    public static Rectangle toRectangle(IntRect rect) {
        return fromIntRect(rect);
    }

    /** Same as {@link #fromIntRect(IntRect)}. */
    public static Rectangle ofBox(IntRect rect) {
        return fromIntRect(rect);
    }

    /** From an Android float rectangle given by its edges. */
    public static Rectangle fromRect(android.graphics.RectF rect) {
        return fromLtrb(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Grows the rectangle by dx in width and dy in height, half on each side, so the centre
     * stays where it is.
     */
    public static Rectangle expand(Rectangle rect, float dx, float dy) {
        return new Rectangle(rect.x - dx / 2f, rect.y - dy / 2f, rect.width + dx, rect.height + dy);
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    public final float getWidth() {
        return width;
    }

    public final float getHeight() {
        return height;
    }

    public final float getLeft() {
        return x;
    }

    public final float getTop() {
        return y;
    }

    public final float getRight() {
        return x + width;
    }

    public final float getBottom() {
        return y + height;
    }

    /** The left-top corner, packed. */
    public final long getLocation() {
        return PackedPoint.pack(x, y);
    }

    /** Same as {@link #getLocation()}. */
    public final long getPosition() {
        return getLocation();
    }

    public final float getMinX() {
        return x;
    }

    public final float getMinY() {
        return y;
    }

    public final float getMaxX() {
        return x + width;
    }

    public final float getMaxY() {
        return y + height;
    }

    /** Width and height, packed. */
    public final long getSize() {
        return PackedPoint.pack(width, height);
    }

    /** Same as {@link #getLocation()}. */
    public final long getPackedLocation() {
        return getLocation();
    }

    /** Same as {@link #getLocation()}. */
    public final long getPackedPosition() {
        return getLocation();
    }

    /** Same as {@link #getLocation()}. */
    public final long getPackedOrigin() {
        return getLocation();
    }

    /** Same as {@link #getLocation()}. */
    public final long getOrigin() {
        return getLocation();
    }

    /** Same as {@link #getLocation()}. */
    public final long getPacked() {
        return getLocation();
    }

    /** Same as {@link #getLocation()}: the packed top-left corner. */
    public final long toPacked() {
        return getLocation();
    }

    /** Same as {@link #getSize()}. */
    public final long getPackedSize() {
        return getSize();
    }

    /** Same as {@link #getLeft()}. */
    public final float left() {
        return getLeft();
    }

    /** Same as {@link #getTop()}. */
    public final float top() {
        return getTop();
    }

    /** Same as {@link #getRight()}. */
    public final float right() {
        return getRight();
    }

    /** Same as {@link #getBottom()}. */
    public final float bottom() {
        return getBottom();
    }

    /** True when the two rectangles overlap in an area of some size. */
    public final boolean intersects(Rectangle other) {
        return other.getLeft() < getRight() && getLeft() < other.getRight()
                && other.getTop() < getBottom() && getTop() < other.getBottom();
    }

    /** True when other lies wholly inside this rectangle, edges included. */
    public final boolean contains(Rectangle other) {
        return getLeft() <= other.getLeft() && other.getRight() <= getRight()
                && getTop() <= other.getTop() && other.getBottom() <= getBottom();
    }

    /** True when the packed point lies inside this rectangle, edges included. */
    public final boolean containsPoint(long point) {
        float px = Float.intBitsToFloat((int) point);
        float py = PackedPoint.getY(point);
        return getLeft() <= px && px <= getRight() && getTop() <= py && py <= getBottom();
    }

    /** The overlap of two rectangles, or {@link #EMPTY} when they do not overlap. */
    public static Rectangle intersection(Rectangle a, Rectangle b) {
        float left = Math.max(a.getLeft(), b.getLeft());
        float top = Math.max(a.getTop(), b.getTop());
        float right = Math.min(a.getRight(), b.getRight());
        float bottom = Math.min(a.getBottom(), b.getBottom());
        if (right < left || bottom < top) {
            return EMPTY;
        }
        return fromLtrb(left, top, right, bottom);
    }

    /** The rectangle grown by dx on the left and right and dy on the top and bottom. */
    public static Rectangle inflate(Rectangle rect, float dx, float dy) {
        return new Rectangle(rect.getX() - dx, rect.getY() - dy, rect.getWidth() + 2 * dx, rect.getHeight() + 2 * dy);
    }

    /*
     * Read as the box relative coordinates (0 to 1) are mapped into: x and y are the translation,
     * width and height the scale.
     */

    /** Same as {@link #getWidth()}, read as a horizontal scale. */
    public final float getScaleX() {
        return width;
    }

    /** Same as {@link #getHeight()}, read as a vertical scale. */
    public final float getScaleY() {
        return height;
    }

    /** Same as {@link #getX()}, read as a horizontal translation. */
    public final float getTranslateX() {
        return x;
    }

    /** Same as {@link #getY()}, read as a vertical translation. */
    public final float getTranslateY() {
        return y;
    }

    /** True for a box of zero width and height, which maps nothing. */
    public final boolean isUnset() {
        return width == 0f && height == 0f;
    }

    /** True when the width or the height is not above zero. */
    public final boolean isEmpty() {
        return !(width > 0f) || !(height > 0f);
    }

    /** Exact comparison of the four coordinates. */
    public static boolean areEqual(Rectangle a, Rectangle b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.x == b.x && a.y == b.y && a.width == b.width && a.height == b.height;
    }

    /** Same as {@link #areEqual(Rectangle, Rectangle)}. */
    public static boolean equalsRect(Rectangle a, Rectangle b) {
        return areEqual(a, b);
    }

    /** Same as {@link #areEqual(Rectangle, Rectangle)}. */
    public static boolean sameBounds(Rectangle a, Rectangle b) {
        return areEqual(a, b);
    }

    /** The smallest rectangle that holds both. */
    /** The rectangle moved by dx and dy; its size is kept. */
    public static Rectangle offset(Rectangle rect, float dx, float dy) {
        return new Rectangle(rect.getX() + dx, rect.getY() + dy, rect.getWidth(), rect.getHeight());
    }

    public static Rectangle union(Rectangle a, Rectangle b) {
        return fromLtrb(Math.min(a.getLeft(), b.getLeft()), Math.min(a.getTop(), b.getTop()),
                Math.max(a.getRight(), b.getRight()), Math.max(a.getBottom(), b.getBottom()));
    }

    /** The part both rectangles cover; EMPTY when they do not overlap. */
    public static Rectangle combine(Rectangle a, Rectangle b) {
        float left = Math.max(a.getLeft(), b.getLeft());
        float top = Math.max(a.getTop(), b.getTop());
        float right = Math.min(a.getRight(), b.getRight());
        float bottom = Math.min(a.getBottom(), b.getBottom());
        if (right < left || bottom < top) {
            return EMPTY;
        }
        return fromLtrb(left, top, right, bottom);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Rectangle && areEqual(this, (Rectangle) obj);
    }

    @Override
    public int hashCode() {
        int h = Float.floatToIntBits(x);
        h = 31 * h + Float.floatToIntBits(y);
        h = 31 * h + Float.floatToIntBits(width);
        return 31 * h + Float.floatToIntBits(height);
    }

    @Override
    public String toString() {
        return "{X=" + x + ",Y=" + y + ",Width=" + width + ",Height=" + height + "}";
    }
}
