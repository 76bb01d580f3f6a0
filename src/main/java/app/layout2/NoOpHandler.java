/*
 * A ScaleStrategy whose apply does nothing, yet it reports itself as not empty.
 */
package app.layout2;

final class NoOpHandler extends ScaleStrategy {

	@Override
	public final void apply(ShadingLimit from, ShadingLimit to, DocumentContext6 context) {
	}

	@Override
	public final boolean isEmpty() {
		return false;
	}

}
