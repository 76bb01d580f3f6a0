/*
 * Serves as a base for shapes that have bounds, a float value and a list of points, which
 * subclasses map, scale and apply. shiftBy moves the bounds and every point horizontally and adds
 * the same amount to the float value.
 */
package app.layout2;

import app.core.FloatPacker;
import app.core.PackedPoint;
import app.core.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

abstract class MoveableShape {
    private Rectangle position;
    private float width;
    private ArrayList<BitUtil> points = new ArrayList<>();

    /**
     * The packed long gives the rectangle's location with zero size, and its low 32 bits, read as
     * float bits, seed the float value.
     */
    protected MoveableShape(long packed) {
        this.position = new Rectangle(packed, 0L);
        this.width = Float.intBitsToFloat((int) packed);
    }

    public final void setPosition(Rectangle rect) {
        this.position = rect;
    }

    public abstract Rectangle mapPoint(BitUtil point);

    public abstract MoveableShape scaled(boolean z, float f);

    public abstract void applyPoint(BitUtil point);

    protected final void setWidthValue(float f) {
        this.width = f;
    }

    /**
     * Returns the live list, so points that callers add are moved by later shifts.
     */
    public final ArrayList<BitUtil> getPoints() {
        return this.points;
    }

    // Shifts the bounds and every point horizontally by the given amount.
    protected final void shiftBy(float width) {
        this.width += width;
        // The delta is packed with a zero y, so only x changes: a shift of 5 moves a point at (10,
        // 3) to (15, 3).
        long packedDelta = FloatPacker.pack(width, 0.0f);
        this.position = new Rectangle(PackedPoint.add(this.position.getLocation(), packedDelta), this.position.getSize());
        Iterator<BitUtil> it = this.points.iterator();
        while (it.hasNext()) {
            BitUtil point = it.next();
            point.setPoint(PackedPoint.pack(Float.intBitsToFloat((int) point.getPoint()) + Float.intBitsToFloat((int) packedDelta), PackedPoint.getY(point.getPoint()) + FloatPacker.highFloat(packedDelta)));
        }
    }

    protected final float getWidthValue() {
        return this.width;
    }

    public final Rectangle getBounds() {
        return this.position;
    }
}
