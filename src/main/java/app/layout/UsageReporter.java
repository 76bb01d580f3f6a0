package app.layout;

/**
 * Reports metered-licence usage for {@link UsageTracker}. No metered licence can be applied in
 * this build (the same reading as app.layout2's UsageReporter), so the licence level is 0 and
 * there is no reporter instance: the tracker drops the values it is given and starts no flush.
 */
final class UsageReporter {
  /** Stays null: a reporter exists only for a metered licence, and none is ever set. */
  private static UsageReporter instance;

  private UsageReporter() {
  }

  /** The metered-licence level; 0 (no metered licence) in this build. */
  static int getLevel() {
    return 0;
  }

  static UsageReporter getInstance() {
    return instance;
  }

  /**
   * Sends the pending totals. The usage server refuses every report, so nothing is taken from
   * {@link UsageTracker} and the totals stay pending.
   */
  void flush() {
  }
}
