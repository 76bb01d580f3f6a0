/*
 * Mutable numbering properties: a start value, an override level, three flags and an owned
 * PasswordDigest. copy returns a clone that gets its own copy of the digest, so the two objects do
 * not share it.
 */
package app.layout2;

final class ParagraphProps3
    implements Cloneable {

  private boolean hasOverride;
  private boolean forceFlag;
  private boolean keepSpacing;
  private boolean noRestart;
  private int startAt;
  /**
   * -1 means no override. getOverrideLevel also returns -1 whenever hasOverride is false, while
   * getLevel returns the raw value.
   */
  private int overrideLevel = -1;
  private PasswordDigest overrides = new PasswordDigest();

  private Object cloneState() {
    try {
      return clone();
    } catch (CloneNotSupportedException e) {
      // The class implements Cloneable, so the checked exception is only rethrown as an unchecked
      // one.
      throw new IllegalStateException(e);
    }
  }

  final void setStartAt(int message) {
    startAt = message;
  }

  final void setOverrideLevel(int message) {
    overrideLevel = message;
    // setOverrideLevel keeps the flag in step with the level. setLevel and setHasOverride each
    // change only one of the two, so they can disagree.
    hasOverride = message != -1;
  }

  final void setLevel(int message) {
    overrideLevel = message;
  }

  final void setNoRestart(boolean message) {
    noRestart = message;
  }

  final void setKeepSpacing(boolean message) {
    keepSpacing = message;
  }

  final void setHasOverride(boolean message) {
    hasOverride = message;
  }

  final void setForceFlag(boolean message) {
    forceFlag = message;
  }

  final boolean isForceFlag() {
    return forceFlag;
  }

  final PasswordDigest getOverrides() {
    return overrides;
  }

  final int getStartAt() {
    return startAt;
  }

  final boolean isNoRestart() {
    return noRestart;
  }

  final boolean isKeepSpacing() {
    return keepSpacing;
  }

  final int getOverrideLevel() {
    if (hasOverride) {
      return overrideLevel;
    }
    return -1;
  }

  final boolean hasOverride() {
    return hasOverride;
  }

  final int getLevel() {
    return overrideLevel;
  }

  final void applyOverrides() {
    // The digest is initialized from startAt only when startAt is non-zero and the digest is still
    // uninitialized, so repeated calls do not re-initialize it.
    if (startAt != 0 &&
        overrides.isUninitialized()) {
      overrides.initFrom(startAt, overrides);
    }
  }

  final ParagraphProps3 copy() {
    ParagraphProps3 copy = (ParagraphProps3)
        cloneState();
    // clone() is shallow, so without this line the copy would share the digest with the original.
    copy.overrides = overrides.copy();
    return copy;
  }
}
