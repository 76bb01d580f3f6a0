/*
 * Holds one double as a cloneable value with type id 5, and adds it to the base class's equality
 * and hash.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.NumberFormatter;

final class DoubleValueElement extends CloneableValue
{
    private double value;

    @Override
    final int typeId() {
        return 5;
    }

    final void setValue(double value) {
        this.value = value;
    }

    final double getValue() {
        return value;
    }

    @Override
    public final boolean equals(Object other) {
        // The cast below runs only after super.equals has returned true. The doubles are compared
        // through MathUtil.areEqual, not with ==.
        if (!super.equals(other)) {
            return false;
        } else {
            DoubleValueElement element = (DoubleValueElement) other;
            return MathUtil.areEqual(element.value, value);
        }
    }

    @Override
    public final int hashCode() {
        return super.hashCode() ^ NumberFormatter.doubleHash(value);
    }
}
