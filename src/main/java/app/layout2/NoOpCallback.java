/*
 * Shared Executable whose execute does nothing; the private constructor keeps INSTANCE the only
 * instance.
 */
package app.layout2;

final class NoOpCallback implements Executable {

	static NoOpCallback INSTANCE = new NoOpCallback();

	private NoOpCallback() {
	}

	@Override
	public final void execute() {
	}

}
