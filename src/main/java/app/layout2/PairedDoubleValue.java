/*
 * Stores two doubles under type 16, with equality and hashing over both values built on the
 * CloneableValue versions.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.ObjectUtils;

/**
 * A DrawingML effect value holding two doubles (the tint effect), reported under effect type 16.
 */
final class PairedDoubleValue extends CloneableValue
{
    private double firstValue;
    private double secondValue;
    
    @Override
    final int typeId() {
        return 16;
    }
    
    final double getSecondValue() {
        return this.secondValue;
    }
    
    final void setFirstValue(final double firstValue) {
        this.firstValue = firstValue;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (!super.equals(o)) {
            return false;
        }
        final PairedDoubleValue pairedDoubleValue = (PairedDoubleValue)o;
        // The cast runs only after super.equals has accepted o. secondValue is boxed and compared
        // through ObjectUtils.equalsNullSafe, while firstValue goes through MathUtil.areEqual.
        return ObjectUtils.equalsNullSafe(pairedDoubleValue.secondValue, this.secondValue) && MathUtil.areEqual(pairedDoubleValue.firstValue, this.firstValue);
    }
    
    final void setSecondValue(final double secondValue) {
        this.secondValue = secondValue;
    }
    
    final double getFirstValue() {
        return this.firstValue;
    }
    
    @Override
    public final int hashCode() {
        return super.hashCode() ^ NumberFormatter.hashOf(this.firstValue) ^ NumberFormatter.hashOf(this.secondValue);
    }
}
