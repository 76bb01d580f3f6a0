/*
 * Defers a load until reset, which runs a new ChmReader over the stored sink, document and
 * options. The source always reports itself non-empty and returns null from readNext.
 */
package app.layout2;

import app.core.ByteSink2;

final class DeferredTask2 implements StreamSource {
	private ByteSink2 target;
	private LoadOptionsWrapper wrapper;
	private app.layout2.Document context;

	DeferredTask2(ByteSink2 target, LoadOptions options,
			Document context) {
		this.target = target;
		// Options that are already a LoadOptionsWrapper are reused as they are, not wrapped a
		// second time.
		this.wrapper = options instanceof LoadOptionsWrapper
				? (LoadOptionsWrapper)options
				: new LoadOptionsWrapper(options);
		this.context = context;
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
		new ChmReader(target, context, wrapper).load();
	}
}
