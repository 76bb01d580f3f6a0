package app.core;

/**
 * Reads one long when loadValue runs. getValue returns 0 before that.
 */
final class CounterLoader extends ReadContext {

	private long value;
	
	@Override
	protected final void read() { 
		value = getReader().readLong();
	}
	
	public final long getValue() { return value; }

	/** A loader already holding value, as read from a metafile record. */
	static CounterLoader of(long value) {
		CounterLoader loader = new CounterLoader();
		loader.value = value;
		return loader;
	}
}
