/*
 * Holds two optional doubles. Each getter returns 0.0 until its setter has been called, and the
 * has methods tell an unset value apart from a stored zero.
 */
package app.layout2;

final class DoublePair2
{
    private Object firstValue;
    private Object secondValue;

    final void setSecondValue(double value)
    {
        this.secondValue = value;
    }

    final void setFirstValue(double value)
    {
        this.firstValue = value;
    }

    final boolean hasSecond()
    {
        return this.secondValue != null;
    }

    final boolean hasFirst()
    {
        return this.firstValue != null;
    }

    final double getSecond()
    {
        return this.hasSecond() ? (Double) this.secondValue : 0.0;
    }

    final double getFirst()
    {
        return this.hasFirst() ? (Double) this.firstValue : 0.0;
    }
}
