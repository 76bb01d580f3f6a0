/*
 * A loader that reads one handle from its context during init and keeps it.
 */
package app.core;

final class HandleHolder extends AbstractLoader {

	private Handle handle;

	@Override
    protected final void init() {
		handle = getContext().readHandle();
	}

	public final Handle getHandle() {
		return handle;
	}

}
