package app.layout2;

/**
 * Reports metered-licence usage. No metered licence can be applied in this build, so the mode is
 * always evaluation and there is no reporter instance; a usage server would refuse every report
 * anyway.
 */
final class UsageReporter {
	/** Stays null: a reporter exists only for a metered licence, and none is ever set. */
	private static UsageReporter instance;

	private UsageReporter() {
	}

	/** The licensing mode; always {@link Markers#evaluationMarker}. */
	static byte[] getMode() {
		return Markers.evaluationMarker;
	}

	static UsageReporter getInstance() {
		return instance;
	}

	/**
	 * Sends the pending usage. The usage server refuses every report, so nothing is taken from
	 * {@link UsageCounter} and the usage stays pending.
	 */
	final void report() {
	}
}
