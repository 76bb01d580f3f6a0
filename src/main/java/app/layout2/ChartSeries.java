/*
 * Holds a chart series' label and its minimum and maximum values on top of ChartHolder.
 */
package app.layout2;

final class ChartSeries extends ChartHolder
{

    private String label;
    /**
     * Both bounds start as NaN until set. Test them with Double.isNaN, because any comparison with
     * NaN is false.
     */
    private double minValue = Double.NaN;
    private double maxValue = Double.NaN;

    public ChartSeries(RuleIndex c)
    {
        super(c);
    }

    public final String getLabel()
    {
        return label;
    }

    public final void setLabel(String s)
    {
        label = s;
    }

    public final void setDescription(String s)
    {
    }

    public final double getMinValue()
    {
        return minValue;
    }

    public final void setMaxValue(double d)
    {
        maxValue = d;
    }

    public final void setMinValue(double d)
    {
        minValue = d;
    }

    public final double getMaxValue()
    {
        return maxValue;
    }

}
