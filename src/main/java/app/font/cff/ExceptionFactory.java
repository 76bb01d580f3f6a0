package app.font.cff;

/**
 * Builds the exceptions thrown for malformed drawing and document data. The code tells the kind of
 * failure; 6 is an invalid operation or value.
 */
public class ExceptionFactory {

	public static CodedException create(int code, String message) {
		return new CodedException(code, message);
	}

	/**
	 * Like create(code, message), keeping the failure that caused it.
	 */
	public static CodedException create(int code, String message, Throwable cause) {
		return new CodedException(code, message, cause);
	}

	/**
	 * An unchecked exception that carries its failure code.
	 */
	public static class CodedException extends RuntimeException {
		private final int code;

		public CodedException(int code, String message) {
			super(message);
			this.code = code;
		}

		public CodedException(int code, String message, Throwable cause) {
			super(message, cause);
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}
	}
}
