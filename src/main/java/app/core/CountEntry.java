/*
 * Loader whose init reads one int from its context and keeps it as the count.
 */
package app.core;

final class CountEntry extends AbstractLoader {
	private int count;
	public final int getCount() {
		return count;
	}
	@Override
	protected final void init() {
		count = getContext().readInt();
	}
}
