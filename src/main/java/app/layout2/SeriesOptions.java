package app.layout2;

/**
 * The options of an axis (a ChartSeries2) that depend on the plot it belongs to.
 */
final class SeriesOptions
{
	private final ChartSeries2 axis;
	private final Parent plot;

	SeriesOptions(ChartSeries2 axis, Parent plot)
	{
		this.axis = axis;
		this.plot = plot;
	}
}
