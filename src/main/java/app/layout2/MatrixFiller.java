/*
 * Holds two doubles, each limited to the range 0 to 1 by its setter, as a value with type id 15
 * whose equality and hash combine the base class's with both values.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.NumberFormatter;

final class MatrixFiller extends CloneableValue {

    private double firstValue;

    private double secondValue;

    @Override
    final int typeId() {
        return 15;
    }

    final double getFirstValue() {
        return this.firstValue;
    }

    final double getSecondValue() {
        return this.secondValue;
    }

    @Override
    public final boolean equals(Object obj) {
        // A mismatch in the base comparison ends the check before the two values are compared.
        if (!super.equals(obj)) {
            return false;
        }
        MatrixFiller other = (MatrixFiller) obj;
        return MathUtil.areEqual(other.firstValue, this.firstValue) && MathUtil.areEqual(other.secondValue, this.secondValue);
    }

    final void setFirstValue(double d) {
        // Both bounds are inclusive, so 0.0 and 1.0 are stored while -0.1 or 1.5 throw; NaN fails
        // both comparisons and is stored.
        if (d < 0.0d || d > 1.0d) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        }
        this.firstValue = d;
    }

    final void setSecondValue(double d) {
        if (d < 0.0d || d > 1.0d) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        }
        this.secondValue = d;
    }

    @Override
    public final int hashCode() {
        return super.hashCode() ^ NumberFormatter.hashDouble(this.firstValue) ^ NumberFormatter.hashDouble(this.secondValue);
    }
}
