package app.layout2;

/**
 * Static helpers of the chart renderer for text that the chart itself writes (trendline equation
 * labels) and for the measures it rounds and compares.
 */
final class Formats
{
	private Formats()
	{
	}

	/**
	 * Appends text to a chart text: as a run of the first paragraph of rich text, else as the
	 * plain text.
	 */
	static void addText(TextRun8 run, String text)
	{
		ElementGroup paragraph = run.getFirstRun();
		if (paragraph == null)
		{
			String current = run.getRunText();
			run.setText(current == null ? text : current + text);
			return;
		}
		TextPart part = new TextPart();
		part.setText(text);
		paragraph.addChild(part);
	}

	/**
	 * Appends the parts of a text in order. offsets gives each part's baseline shift (0 on the
	 * line, positive raised, as for an exponent); plain text has no baseline, so there the parts
	 * are joined as they stand.
	 */
	static void addLines(TextRun8 run, String[] parts, double[] offsets)
	{
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i] != null)
				addText(run, parts[i]);
		}
	}

	/**
	 * Whether text at this rotation (degrees) runs at a slant: neither horizontal nor vertical.
	 */
	static boolean isAngledText(double rotation)
	{
		double rest = Math.abs(rotation) % 90.0;
		return rest > 1e-9 && 90.0 - rest > 1e-9;
	}

	/**
	 * A measured label extent rounded up to whole units, so labels measured to fit are never cut
	 * by a fraction.
	 */
	static double roundMagnitude(double value)
	{
		return Math.ceil(value);
	}

	/**
	 * The text laid out in place of an empty chart text: a single space, so the box keeps the
	 * height of one line. The kind of the empty text does not change the stand-in.
	 */
	static TextRun8 createPlaceholder(int textKind)
	{
		TextRun8 placeholder = new TextRun8();
		placeholder.setText(" ");
		return placeholder;
	}

	/** The height of one line (ascent plus descent) in the given run formatting. */
	static float measureHeight(StyleProperties font, RenderContext context)
	{
		return app.core.CoordinateCodec.scaleValue(context.getRawSource().convert(font).getFullHeight());
	}

	/**
	 * The total of each category over the series of a plot: the sum of the absolute values at
	 * that point of every series (missing and NaN values count as 0). Percent-stacked series are
	 * drawn as their share of these totals.
	 */
	static double[] computeCategoryTotals(Parent plot)
	{
		double[] totals = new double[plot.getPointCount()];
		for (ChartContext series : plot.getSeriesCollection())
		{
			RouteHandle values = series.getValues();
			if (values == null || values.getCursor() == null)
				continue;
			for (int i = 0; i < totals.length; i++)
			{
				NumericValue2 value = values.getCursor().valueAtIndex(i);
				if (value != null && !Double.isNaN(value.asDouble()))
					totals[i] += Math.abs(value.asDouble());
			}
		}
		return totals;
	}

	/**
	 * The category totals error bars of a percent-stacked plot are divided by; the same totals
	 * computeCategoryTotals gives.
	 */
	static double[] getTotals(Parent plot)
	{
		return computeCategoryTotals(plot);
	}
}
