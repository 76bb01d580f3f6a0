package app.layout2;

/**
 * One rule (dgm:rule) of a diagram layout node's rule list: how far a constraint may be relaxed.
 * A missing val, fact or max is NaN.
 */
final class ConstraintRule
{
    private double value = Double.NaN;
    private double factor = Double.NaN;
    private double max = Double.NaN;

    /** The constraint the rule relaxes (type, for, forName, ptType, refType ...). */
    private StyleKey target = new StyleKey();

    final double getValue()
    {
        return value;
    }

    final void setValue(double _value)
    {
        this.value = _value;
    }

    final double getFactor()
    {
        return factor;
    }

    final void setFactor(double _factor)
    {
        this.factor = _factor;
    }

    final double getMax()
    {
        return max;
    }

    final void setMax(double _max)
    {
        this.max = _max;
    }

    final StyleKey getTarget()
    {
        return target;
    }

    final void setTarget(StyleKey _target)
    {
        this.target = _target;
    }
}
