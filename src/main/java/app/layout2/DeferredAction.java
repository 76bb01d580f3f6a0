/*
 * Defers a render until reset() is called, then renders the held document into the held sink with
 * the given options. isEmpty() always reports false and readNext() always returns null.
 */
package app.layout2;

import app.core.ByteSink2;

/**
 * Loader step that writes the target with the given document when run.
 */
final class DeferredAction implements StreamSource {

	private ByteSink2 target;
	private LoadOptions source;
	private Document handler;

	DeferredAction(final ByteSink2 target,
				   final LoadOptions source,
				   final Document handler) {
		this.source = source;
		this.target = target;
		this.handler = handler;
	}

	@Override
	public final boolean isEmpty() {
		return false;
	}

	@Override
	public final ByteSink2 readNext() {
		return null;
	}

	@Override
	public final void reset() {
		// Options that are already RenderOptions are used as they are; any other LoadOptions are
		// wrapped in a new RenderOptions.
		final RenderOptions formatChecker = this.source instanceof RenderOptions
				? (RenderOptions) this.source : new RenderOptions(this.source);
		new MessageBodyParser(formatChecker).render(this.target, this.handler);
	}
	
}
