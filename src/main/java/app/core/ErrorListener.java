package app.core;

/**
 * Receives diagnostics as code, severity and text. onMessageWith adds one extra argument.
 */
public interface ErrorListener
{
	void onMessage(int code, int severity, String message);
	void onMessageWith(int code, int severity, String message, Object arg);

	/** Same as {@link #onMessage(int, int, String)}, with the severity first. */
	default void report(int severity, int code, String message) {
		onMessage(code, severity, message);
	}

	/** Same as {@link #report(int, int, String, Object)}. */
	default void log(int severity, int code, String message, Object arg) {
		onMessageWith(code, severity, message, arg);
	}

	/** Same as {@link #onMessageWith(int, int, String, Object)}, with the severity first. */
	default void report(int severity, int code, String message, Object arg) {
		onMessageWith(code, severity, message, arg);
	}
}
