package app.layout2;

public class CircularOptions implements Cloneable {

	/**
	 * The defaults describe a full, enabled circle: start 0, sweep 360, not reversed.
	 */
	private int startAngle = 0, sweepAngle = 360;
	private boolean reversed;
	private boolean enabled = true;

	public boolean isReversed() {
		return this.reversed;
	}

	public int getStartAngle() {

		return this.startAngle;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public int getSweepAngle() {

		return this.sweepAngle;
	}

	protected Object cloneObject() {
		try {

			return this.clone();
		} catch (CloneNotSupportedException e) {

			// This class implements Cloneable, so this branch is not expected to run.
			throw new IllegalStateException(e);

		}
	}

	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * A shallow clone is enough because every field is a primitive, so the copy is independent of
	 * the original.
	 */
	final CircularOptions copy() {
		return (CircularOptions) this.cloneObject();
	}

	final void setSweepAngle(int sweepAngle) {
		this.sweepAngle = sweepAngle;
	}

	final void setStartAngle(int startAngle) {
		this.startAngle = startAngle;
	}

	/*
	 * These settings are the document's hyphenation options (SettingsReader2): reversed is
	 * autoHyphenation, startAngle consecutiveHyphenLimit, sweepAngle hyphenationZone (twips) and
	 * enabled is !doNotHyphenateCaps. The getters below read them under those names.
	 */

	/** The most lines in a row that may end with a hyphen; 0 means no limit. */
	final int getConsecutiveLimit() {
		return this.startAngle;
	}

	/** True when words in capitals may be hyphenated. */
	final boolean isCapsHyphenated() {
		return this.enabled;
	}

	/** The hyphenation zone in layout units (twips times 50). */
	final int getHyphenationZone() {
		return this.sweepAngle * 50;
	}

	/** True when no hyphenation zone is set, so every break point may be used. */
	final boolean isStrictMode() {
		return this.sweepAngle == 0;
	}
}
