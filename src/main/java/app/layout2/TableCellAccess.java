package app.layout2;

/**
 * A plot item that gives access to cells of its chart.
 */
class TableCellAccess extends Parent implements LayoutPair
{
	/**
	 * NaN marks the maximum as not yet computed; it is computed once, on first use.
	 */
	private float cachedMaxWidth = Float.NaN;

	/**
	 * Computes the largest value of all series.
	 */
	private void computeMaxWidth()
	{
		// Starts at 0, so empty series or only negative values yield 0. NaN or null values are
		// skipped.
		this.cachedMaxWidth = 0;
		for (ChartContext c : this.getSeriesCollection())
		{
			for (int i = 0; i < c.getPointCount(); i++)
			{
				NumericValue2 val = c.getValues().lookup(i);
				if (!NumericValue2.isNaNOrNull(val))
				{
					this.cachedMaxWidth = Math.max(this.cachedMaxWidth, val.asFloat());
				}
			}
		}
	}

	/**
	 * Gets the index.
	 * @return The new value {@code int}.
	 */
	private int getRowIndex()
	{
		// The row index is settings entry 1, and the column index is entry 0.
		return (Integer)this.getSettings().get(1);
	}

	/**
	 * Gets the index.
	 * @return The new value {@code int}.
	 */
	private int getColumnIndex()
	{
		return (Integer)this.getSettings().get(0);
	}

	@Override
	final int getType()
	{
		return 15;
	}

	final boolean isLocked()
	{
		return (Boolean)this.getSettings().get(18);
	}

	@Override
	public final ChartSeries2 first()
	{
		return this.getChart().getCell(this.getRowIndex());
	}

	final float getMaxWidth()
	{
		if (Float.isNaN(this.cachedMaxWidth))
		{
			this.computeMaxWidth();
		}
		return this.cachedMaxWidth;
	}

	@Override
	public final ChartSeries2 second()
	{
		return this.getChart().findCell(this.getRowIndex(), this.getColumnIndex());
	}

	final int getLayoutOption()
	{
		return (Integer)this.getSettings().get(21);
	}

	final int getSpan()
	{
		return (Integer)this.getSettings().get(19);
	}

}
