/*
 * Holds a keyed value that arrives later: finish passes it to handleValue, then marks it done.
 */
package app.layout2;

abstract class DeferredValue {
	private boolean done;

	abstract String getKey();

	final void finish(String value) {
		handleValue(value);
		this.done = true;
	}

	protected abstract void handleValue(String value);

	final boolean isDone() {
		return done;
	}
}
