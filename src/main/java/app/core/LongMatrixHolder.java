package app.core;

final class LongMatrixHolder extends PaintRecord
{
	private long[][] ranges;

	protected final void loadRanges()
	{
		this.ranges = this.getSource().toLongs();
	}

	public final boolean isEmpty()
	{
		// ranges is set only by loadRanges, so that method must run before this one or getRanges
		// is called.
		return this.ranges.length == 0;
	}

	public final Shape getBrush()
	{
		return PathGeometryFactory.compound(this.ranges, true);
	}

	public final long[][] getRanges()
	{
		return this.ranges;
	}
}
