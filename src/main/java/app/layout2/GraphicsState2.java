/*
 * Carries four drawing values (flags, angle, scale and paint) with value equality and a deep copy.
 * A new state has flags 0, angle ClockTime.ofMinutes(180.0), scale 1.0 and no paint. equals and
 * hashCode combine all four values, and copy returns a state that shares neither angle nor paint
 * with the original.
 */
package app.layout2;

import app.core.NumberFormatter;
import app.core.MathUtil;
import app.core.ObjectUtils;
import app.core.Preconditions;

final class GraphicsState2 implements Cloneable
{
    private int flags;
    private ClockTime angle;
    private double scale;
    private CellBorders2 paint;
    
    GraphicsState2() {
        this.angle = ClockTime.ofMinutes(180.0);
        this.scale = 1.0;
    }
    
    /**
     * The class implements Cloneable, so Object.clone succeeds; the catch only wraps the checked
     * exception the language requires to be handled.
     */
    private Object cloneState() {
        try {
            return this.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
    
    final void setFlags(final int flags) {
        this.flags = flags;
    }
    
    final void setAngle(final ClockTime angle) {
        this.angle = angle;
    }
    
    final void setScale(final double scale) {
        this.scale = scale;
    }
    
    final void setPaint(final CellBorders2 paint) {
        this.paint = paint;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!Preconditions.sameHashAndClass(this, o)) {
            return false;
        }
        final GraphicsState2 other = (GraphicsState2)o;
        // scale is compared through MathUtil.areEqual instead of ==, and angle and paint may be
        // null on either side.
        return other.flags == this.flags && MathUtil.areEqual(other.scale, this.scale) && ObjectUtils.equalsNullSafe(other.angle, this.angle) && ObjectUtils.equalsNullSafe(other.paint, this.paint);
    }
    
    final CellBorders2 getPaint() {
        return this.paint;
    }
    
    final double getScale() {
        return this.scale;
    }
    
    @Override
    public final int hashCode() {
        // angle is dereferenced without a null check, so hashCode and copy need a non-null angle.
        // A null paint is simply left out of the XOR.
        final int n = this.angle.hashCode() ^ this.flags ^ NumberFormatter.hashDouble(this.scale);
        final CellBorders2 paint = this.paint;
        return (paint != null) ? (n ^ paint.hashCode()) : n;
    }
    
    final int getFlags() {
        return this.flags;
    }
    
    final ClockTime getAngle() {
        return this.angle;
    }
    
    final GraphicsState2 copy() {
        // clone gives a shallow copy, and angle and paint are then replaced by copies of their
        // own, so changing the result leaves this state untouched. A null paint stays null.
        final GraphicsState2 result = (GraphicsState2)this.cloneState();
        result.angle = this.angle.copy();
        result.flags = this.flags;
        result.scale = this.scale;
        final CellBorders2 paint = this.paint;
        if (paint != null) {
            result.paint = paint.copy();
        }
        return result;
    }
}
