package app.layout2;

/**
 * The minimum or maximum of a chart value axis: either fixed at a value or AUTO, chosen from the
 * data when the chart is laid out.
 */
final class AxisBound
{
	/**
	 * The bound chosen from the data.
	 */
	static final AxisBound AUTO = new AxisBound(Double.NaN);

	private final double value;

	AxisBound(double value)
	{
		this.value = value;
	}

	final boolean isAuto()
	{
		return this == AUTO;
	}

	/**
	 * The fixed value; NaN for AUTO.
	 */
	final double getValue()
	{
		return value;
	}
}
