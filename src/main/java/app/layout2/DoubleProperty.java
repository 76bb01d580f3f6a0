/*
 * A cloneable value with type id 6 that wraps one double. equals first requires the base-class
 * check to pass and then compares the doubles with MathUtil.areEqual. hashCode XORs the base hash
 * with the double's hash.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.NumberFormatter;

final class DoubleProperty extends CloneableValue {
    private double value;

    DoubleProperty() {
        super();
    }

    @Override
    final int typeId() {
        return 6;
    }

    final void setValue(double value) {
        this.value = value;
    }

    final double getValue() {
        return value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        DoubleProperty other = (DoubleProperty) obj;
        return MathUtil.areEqual(other.value, this.value);
    }

    @Override
    public final int hashCode() {
        return super.hashCode() ^ NumberFormatter.hashDouble(value);
    }
}
