/*
 * Holds a length as a double value plus an integer unit type, where type 0 counts as auto.
 * toPixels resolves it against a RunSource's left indent.
 */
package app.layout2;

final class LengthUnit implements Cloneable
{
    private double value;
    private int unitType;

    public LengthUnit(double value, int unitType)
    {
        this.value = value;
        this.unitType = unitType;
    }

    private Object cloneSafely()
    {
        try
        {
            return clone();
        }
        catch (CloneNotSupportedException exception)
        {
            throw new IllegalStateException(exception);
        }
    }

    public final double getValue()
    {
        return value;
    }

    /**
     * Unit type 1 truncates the value to an int, wraps it in IntValue and doubles its double form.
     * Unit type 2 multiplies the unscaled value by the context's left indent. Any other type,
     * including 0 (auto), returns the left indent unchanged.
     */
    public final int toPixels(RunSource context)
    {
        int unit = unitType;
        if (unit == 1)
        {
            return (int)((new IntValue((int)value)).toDoubleValue() * 2.0);
        }
        if (unit == 2)
            return (int)(PercentUtil.unscale100000(value) * context.getIndentLeft());
        return context.getIndentLeft();
    }

    public final boolean isAuto()
    {
        return unitType == 0;
    }

    public final int getUnitType()
    {
        return unitType;
    }

    /**
     * Both fields are primitives, so the field-by-field copy made by Object.clone is fully
     * independent of the original.
     */
    final LengthUnit duplicate()
    {
        return (LengthUnit)cloneSafely();
    }
}
