package app.layout2;

/**
 * Measures the difference from a starting value and reports it in units of 1 MiB.
 */
final class MemoryMonitor
{

	MemoryMonitor(long start)
	{
		startTime = start;
	}
	private long elapsed;
	private long startTime;

	/**
	 * Stores the difference from the start value and reports it in MiB.
	 */
	final void recordElapsed(long end)
	{
		elapsed = end - startTime;
		UsageCounter.getInstance().addAmount(((double) elapsed) / 1048576);
	}

	/**
	 * A 1-based index per 20 MiB, so 0 gives 1 and 30 MiB gives 2. It stays 1 until recordElapsed
	 * is called.
	 */
	final int getSegmentIndex()
	{
		return (int) ((double) elapsed / 20971520) + 1;
	}
}
