/*
 * A type-16 pair. first is the chart cell for the row in setting 1, and second is the cell for
 * that row and the column in setting 0.
 */
package app.layout2;

final class RangeMetrics extends Parent implements LayoutPair
{
	private int getRowIndex()
	{
		return (Integer) getSettings().get(1);
	}

	private int getColumnIndex()
	{
		return (Integer) getSettings().get(0);
	}

	@Override
	final int getType()
	{
		return 16;
	}

	@Override
	public final ChartSeries2 first()
	{
		return getChart().getCell(getRowIndex());
	}

	@Override
	public final ChartSeries2 second()
	{
		return getChart().findCell(getRowIndex(), getColumnIndex());
	}
}
