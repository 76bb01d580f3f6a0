/*
 * Loader whose init reads one matrix from its context and keeps it as the payload.
 */
package app.core;

final class PayloadEntry extends AbstractLoader {
	private FloatMatrix payload;
	public final FloatMatrix getPayload() {
		return payload;
	}
	@Override
	protected final void init() {
		payload = getContext().readMatrix();
	}
}
