/*
 * Holds a shape's frame as double left, top, width and height, along with flip flags, a hidden
 * flag, an optional anchor and a rotation kept in a ClockTime. Points travel as PackedPoint longs
 * whose low 32 bits hold the x float's bits. getFlipMatrix mirrors and rotates about the centre,
 * and getFullTransform combines it with a translation to the shape's position. scale and translate
 * change the frame in place, while copy and copyTo duplicate it into a new or given instance.
 */
package app.layout2;

import app.core.FloatMatrix;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.Rectangle;

class ShapeGeometry2 {
    private boolean hidden;
    private double width;
    private double height;
    private double left;
    private double top;
    /**
     * A zero packed point means no anchor is set, and getAnchorOrCenter then falls back to half
     * the size.
     */
    private long anchor = 0;
    private int flags = 0;
    /**
     * Its minutes give the rotation angle in getFlipMatrix, and its millis are what isEquivalentTo
     * compares.
     */
    private ClockTime transform = new ClockTime();

    static {
        new RectangleShape();
    }

    final Rectangle getBounds() {
        return new Rectangle((float) this.left, (float) this.top, (float) this.width, (float) this.height);
    }

    /**
     * Scales about the centre, so the centre stays put. For example, left 0, width 10 and sx 2
     * move left to (0 - 5) * 2 + 5 = -5 and width to 20, and the centre is still 5.
     */
    void scale(double sx, double sy) {
        FloatMatrix fm = new FloatMatrix();
        long center = getCenter();
        int x = (int) center;
        fm.translate(-Float.intBitsToFloat(x), -PackedPoint.getY(center), 1);
        fm.scale((float) sx, (float) sy, 1);
        fm.translate(Float.intBitsToFloat(x), PackedPoint.getY(center), 1);
        setPosition(fm.mapPackedPoint(getPosition()));
        this.width *= sx;
        this.height *= sy;
    }

    final int getFlags() {
        return this.flags;
    }

    final double getHeight() {
        return this.height;
    }

    final double getWidth() {
        return this.width;
    }

    void translate(float dx, float dy) {
        this.left += (double) dx;
        this.top += (double) dy;
    }

    final void setFlags(int value) {
        this.flags = value;
    }

    final void setHeight(double value) {
        this.height = value;
    }

    final void setWidth(double value) {
        this.width = value;
    }

    /**
     * The centre is in the same coordinates as left and top, not relative to the shape.
     */
    final long getCenter() {
        return PackedPoint.pack((float) (this.left + (this.width / 2.0d)), (float) (this.top + (this.height / 2.0d)));
    }

    final double getLeft() {
        return this.left;
    }

    protected final void copyTo(ShapeGeometry2 clone) {
        clone.flags = this.flags;
        clone.height = this.height;
        // The copy refers to the same ClockTime object instead of a duplicate.
        clone.transform = this.transform;
        clone.hidden = this.hidden;
        clone.width = this.width;
        clone.left = this.left;
        clone.top = this.top;
    }

    /**
     * Sizes, position and transform millis are compared with approxEqual, so small float
     * differences from scale or setPosition do not break equivalence; flags and hidden must match
     * exactly.
     */
    public final boolean isEquivalentTo(ShapeGeometry2 other) {
        return other.flags == this.flags && other.hidden == this.hidden && MathUtil.approxEqual(other.height, this.height) && MathUtil.approxEqual(other.transform.getMillis(), this.transform.getMillis()) && MathUtil.approxEqual(other.width, this.width) && MathUtil.approxEqual(other.left, this.left) && MathUtil.approxEqual(other.top, this.top);
    }

    final void setTop(double value) {
        this.top = value;
    }

    final void setLeft(double value) {
        this.left = value;
    }

    final void setTransform(ClockTime value) {
        this.transform = value;
    }

    /**
     * The position passes through floats, so double values set with setLeft or setTop lose
     * precision once they round-trip through getPosition and setPosition.
     */
    final void setPosition(long point) {
        this.left = Float.intBitsToFloat((int) point);
        this.top = PackedPoint.getY(point);
    }

    final void setAnchor(long point) {
        this.anchor = point;
    }

    final double getTop() {
        return this.top;
    }

    ShapeGeometry2 copy() {
        ShapeGeometry2 g = new ShapeGeometry2();
        copyTo(g);
        return g;
    }

    /**
     * Holds only the translation to (left, top); flips and rotation come from getFlipMatrix.
     */
    FloatMatrix getTranslationMatrix() {
        return new FloatMatrix(1.0f, 0.0f, 0.0f, 1.0f, (float) this.left, (float) this.top);
    }

    FloatMatrix getFullTransform() {
        FloatMatrix m = getTranslationMatrix();
        m.concat(getFlipMatrix(), 1);
        return m;
    }

    /**
     * Not final, so subclasses can report other scales; the base shape always reports 1.
     */
    float getScaleX() {
        return 1.0f;
    }

    float getScaleY() {
        return 1.0f;
    }

    final ClockTime getTransform() {
        return this.transform;
    }

    /**
     * The fallback is relative to the shape: a 10 by 4 shape with no anchor gives (5, 2), not its
     * centre on the page.
     */
    final long getAnchorOrCenter() {
        if (PackedPoint.isZero(this.anchor)) {
            return PackedPoint.pack((float) (this.width / 2.0d), (float) (this.height / 2.0d));
        }
        return this.anchor;
    }

    /** Same as {@link #getTransform()}: the rotation of the shape. */
    final ClockTime getRotation() {
        return getTransform();
    }

    /** The flip flags (as getFlags): 1 horizontal, 2 vertical, 3 both; a horizontal flip turns the rotation the other way. */
    final int getRotationMode() {
        return this.flags;
    }

    /** Whether the shape is mirrored horizontally (flags 1 or 3). */
    final boolean getFlipX() {
        return this.flags == 1 || this.flags == 3;
    }

    /** Whether the shape is mirrored vertically (flags 2 or 3). */
    final boolean getFlipY() {
        return this.flags == 2 || this.flags == 3;
    }

    final long getPosition() {
        return PackedPoint.pack((float) this.left, (float) this.top);
    }

    /**
     * Moves the centre to the origin, mirrors, rotates, then moves it back, so flips and rotation
     * leave the centre where it was.
     */
    final FloatMatrix getFlipMatrix() {
        FloatMatrix m = new FloatMatrix();
        long center = getCenter();
        m.translate(-Float.intBitsToFloat((int) center), -PackedPoint.getY(center), 1);
        // Flags 1 or 3 negate x, and 2 or 3 negate y; any other value, 0 included, mirrors neither
        // axis.
        m.scale((this.flags == 1 || this.flags == 3 ? 1 : 0) != 0 ? -1.0f : 1.0f, (this.flags == 2 || this.flags == 3 ? 1 : 0) != 0 ? -1.0f : 1.0f, 1);
        m.rotate((float) this.transform.getMinutes(), 1);
        m.translate(Float.intBitsToFloat((int) center), PackedPoint.getY(center), 1);
        return m;
    }
}
