/*
 * Record that reads its elapsed value from the context as an int pair during init.
 */
package app.core;

/**
 * Operation elapsed time.
 */
final class ElapsedTime extends AbstractLoader
{

	private long elapsed;

	@Override
	protected final void init() {
		this.elapsed = getContext().readIntPair();
	}

	public final long getElapsed() {
		return elapsed;
	}
}
