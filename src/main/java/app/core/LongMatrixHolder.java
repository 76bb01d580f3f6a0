package app.core;

final class LongMatrixHolder extends PaintRecord
{
	private long[][] ranges;

	/** A polypolygon of the packed point lists, as read from a metafile record. */
	static LongMatrixHolder of(long[][] ranges)
	{
		LongMatrixHolder holder = new LongMatrixHolder();
		holder.ranges = ranges;
		return holder;
	}

	public final boolean isEmpty()
	{
		// ranges is set only by of, so getRanges and this need a holder made there.
		return this.ranges.length == 0;
	}

	public final PathSegments getBrush()
	{
		return PathGeometryFactory.compound(this.ranges, true);
	}

	public final long[][] getRanges()
	{
		return this.ranges;
	}
}
