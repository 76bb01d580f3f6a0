package app.layout2;

import app.core.MathUtil;

/**
 * The luminance effect (a:lum), type 15: brightness as the first value and contrast as the
 * second, each stored so that 0.5 leaves the colour unchanged.
 */
final class ScalePair extends CloneableValue
{
    private double firstValue = 0.5;
    private double secondValue = 0.5;

    @Override
    final int typeId() {
        return 15;
    }

    final double getFirstValue() {
        return this.firstValue;
    }

    final void setFirstValue(double firstValue) {
        this.firstValue = firstValue;
    }

    final double getSecondValue() {
        return this.secondValue;
    }

    final void setSecondValue(double secondValue) {
        this.secondValue = secondValue;
    }

    @Override
    public final boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        }
        // The cast relies on super.equals having checked the class.
        ScalePair pair = (ScalePair) other;
        return MathUtil.areEqual(pair.firstValue, this.firstValue)
                && MathUtil.areEqual(pair.secondValue, this.secondValue);
    }

    @Override
    public final int hashCode() {
        return super.hashCode() ^ Double.hashCode(this.firstValue)
                ^ Double.hashCode(this.secondValue);
    }
}
