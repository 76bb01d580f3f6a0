/*
 * Reads one long from its context during init and exposes it through getValue.
 */
package app.core;

final class LoaderTask
	extends AbstractLoader
{
	private long value;

	@Override
	protected final void init()
	{
		this.value = this.getContext().readLong();
	}

	public final long getValue()
	{
		// Before init runs this returns 0.
		return this.value;
	}

}
