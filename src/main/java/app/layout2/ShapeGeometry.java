/*
 * Value object of type id 14 holding an offset, a width and a height, with equality and hashing
 * over all three on top of the base class's.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.ObjectUtils;

final class ShapeGeometry extends CloneableValue {
    private ClockTime offset = new ClockTime();
    private double width;
    private double height;

    @Override
    final int typeId() {
        return 14;
    }

    final void setOffset(ClockTime offset) {
        this.offset = offset;
    }

    final void setWidth(double width) {
        this.width = width;
    }

    @Override
    public final boolean equals(Object obj) {
        // The cast below relies on super.equals having returned false for any obj that is not a
        // ShapeGeometry.
        if (!super.equals(obj)) {
            return false;
        }
        ShapeGeometry other = (ShapeGeometry) obj;
        return ObjectUtils.equalsNullSafe(other.offset, this.offset) && MathUtil.areEqual(other.width, this.width) && MathUtil.areEqual(other.height, this.height);
    }

    final void setHeight(double height) {
        this.height = height;
    }

    final ClockTime getOffset() {
        return this.offset;
    }

    @Override
    public final int hashCode() {
        // Combines the base hash with each field's hash by XOR, over the same fields that equals
        // compares.
        return super.hashCode() ^ this.offset.hashCode() ^ NumberFormatter.hashCodeOf(this.width) ^ NumberFormatter.hashCodeOf(this.height);
    }

    final double getWidth() {
        return this.width;
    }

    final double getHeight() {
        return this.height;
    }
}
