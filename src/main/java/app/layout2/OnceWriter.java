/*
 * Holds a value that can be assigned only while unset. Subclass hooks decide acceptance, transform
 * text and react to assignment and clearing. tryAssign checks accepts, normalizes the value and an
 * optional secondary through transform and then URI encoding, stores them and calls onAssigned.
 * Later attempts fail until clear runs onClear and resets the value.
 */
package app.layout2;

import app.core.StringUtils3;
import app.core.UriUtils;

abstract class OnceWriter {

	protected abstract boolean accepts(String newValue, boolean modal);

	protected abstract void onClear();

	protected abstract void onAssigned(String value, String secondary, String tertiary, boolean caseApplied);

	protected abstract String transform(String newValue);

	private String value;
	private String secondary;
	private String tertiary;
	private boolean caseApplied;

	private String normalize(String value)
	{
		return UriUtils.encodeIfNeeded(this.transform(value));
	}

	private boolean isSet()
	{
		return value != null;
	}

	final boolean trySet(String newValue, boolean modal, boolean caseApplied) {
		return tryAssign(newValue, "", "", modal, caseApplied);
	}

	final void flush()
	{
		if (isSet())
			onClear();
	}

	final void notifyIfSet()
	{
		if (isSet())
			onAssigned(value, secondary, tertiary, caseApplied);
	}

	final boolean tryAssign(String newValue, String secondary, String tertiary, boolean modal, boolean caseApplied)
	{
		// An empty or null newValue, or an existing value, returns false without consulting
		// accepts.
		if ((!this.isSet()) && (StringUtils3.isNotEmpty(newValue))) {
			if (!accepts(newValue, modal)) {
				return false;
			}
			this.value = normalize(newValue);
			// An empty secondary leaves the previous secondary field untouched (null after clear).
			if (StringUtils3.isNotEmpty(secondary)) {
				this.secondary = normalize(secondary);
			}
			this.tertiary = tertiary;
			this.caseApplied = caseApplied;
			onAssigned(this.value, this.secondary, tertiary, caseApplied);
			return true;
		}

		return false;
	}

	final void clear() {
		if (!isSet()) {
			return;
		}
		this.onClear();
		this.value = null;
		this.secondary = null;
		tertiary = null;
	}
}
