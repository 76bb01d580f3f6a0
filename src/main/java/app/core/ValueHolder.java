/*
 * Loader that reads one 32-bit integer from its context during init and exposes it through
 * getValue.
 */
package app.core;

final class ValueHolder extends AbstractLoader {
	private int value;

	@Override
	protected final void init() {
		value = getContext().readInt32();
	}

	public final int getValue() {
		return this.value;
	}
}
