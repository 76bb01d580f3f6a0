/*
 * Reads one int from its context during init and exposes it as the count.
 */
package app.core;

final class IntAttribute extends AbstractLoader {
	private int count;

	@Override
    protected void init() {
		this.count = getContext().readInt();
	}

	public final int getCount() {
		return this.count;
	}
}
