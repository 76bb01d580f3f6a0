/*
 * Time segment that pins every node to the timeline's base time: initBase caches that value, and
 * createNode builds a one-point path at (time, baseTime); the segment can be appended to but not
 * seeked.
 */
package app.core;

final class BaseTimeSegment extends TimeSegment
{
	private long baseTime;

	/* package */ BaseTimeSegment()
	{}

	@Override
	protected final void initBase()
	{
		// createNode reads this cached value, so initBase must run before nodes are created or
		// they get 0.
		this.baseTime = this.getTimeline().getBaseTime();
	}

	@Override
	public final boolean isSeekable()
	{
		return false;
	}

	@Override
	public final boolean isAppendable()
	{
		return true;
	}

	@Override
	protected final Path2 createNode(long time)
	{
		Path2 segment= new Path2(1);
		segment.addPoint(time, this.baseTime);
		return segment;
	}
}
