/*
 * Defines a BaseProperty holding two doubles, factor and offset, which start at 1.0 and 0.0 and
 * are only stored and returned here, with no checks on the values set.
 */
package app.layout2;

class Scaling extends BaseProperty
{
    private double factor;
    private double offset;

    Scaling()
    {
        factor = 1.0;
        offset = 0.0;
    }

    final void setOffset(double offset)
    {
        this.offset = offset;
    }

    final void setFactor(double factor)
    {
        this.factor = factor;
    }

    final double getOffset()
    {
        return offset;
    }

    final double getFactor()
    {
        return factor;
    }
}
