/*
 * Runs a check on a value and turns a rejection or exception into a CauseAssertionError naming the
 * KeyParameters; a value that passes is returned.
 */
package app.core;

/**
 * Self test helper.
 */
final class SelfTestHelper {

	@SuppressWarnings("serial")
	static final class SelfTestFailure extends RuntimeException {
		public SelfTestFailure(final String message) {
			super(message);
		}
	}

	static <T> T checkSelfTest(final KeyParameters t,final T pct,final ItemAcceptor<T> validator) {
		try {
			if (!(validator.accepts(pct))) {
				throw new CauseAssertionError("Self test failed: " + t.getName());
			}
		} catch (final Exception e) {
			throw new CauseAssertionError("Exception on self test: " + t.getName(), e);
		}
		return pct;
	}

	static <T> T runSelfTest(final KeyParameters t,final T pct, final AbstractValidator<T> validator) {
		try {
			validator.validate(pct);
		} catch (final SelfTestFailure e) {
			throw new CauseAssertionError(e.getMessage() + ": " + t.getName());
		} catch (final Exception e) {
			throw new CauseAssertionError("Exception on self test: " + t.getName(), e);
		}
		return pct;
	}

}
