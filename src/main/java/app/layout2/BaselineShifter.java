/*
 * Moves a rectangle vertically by shift minus its height and keeps x and the size, so height 10
 * with shift 14 adds 4 to y.
 */
package app.layout2;

import app.core.PackedPoint;
import app.core.Rectangle;

final class BaselineShifter extends ValueTransform {
    @Override
    public final Rectangle transform(Rectangle rect, float shift) {
        float y = rect.getY() + (shift - rect.getHeight());
        return new Rectangle(PackedPoint.pack(rect.getX(), y), rect.getPackedSize());
    }
}
