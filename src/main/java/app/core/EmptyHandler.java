/*
 * A handler whose reset and lifecycle callbacks all do nothing.
 */
package app.core;

public final class EmptyHandler implements Cloneable {
	public final void reset() {
	}

	public final void onStart(Integer args) {
	}

	public final void onEnd(Integer args) {
	}

	public final void onError(Integer args) {
	}
}
