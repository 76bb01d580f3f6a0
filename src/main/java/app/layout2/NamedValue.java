/*
 * Holds a format code in raw and normalized form plus an enabled flag; setValue keeps the two
 * forms in step, and copy returns a shallow clone.
 */
package app.layout2;

import app.core.NumberFormatter;
import app.core.Preconditions;
import app.core.SequenceConstants;
import app.core.StringUtils2;

final class NamedValue implements Cloneable {
	
	private boolean enabled = true;
	private String rawValue;
	private String normalizedValue;

	/**
	 * Cloneable is implemented, so the catch only satisfies the checked exception.
	 */
	private Object cloneSelf() {
		try {
			return clone();
		} catch (CloneNotSupportedException cnse) {
			throw new IllegalStateException(cnse);
		}		
	}

	final String getNormalizedValue() {
		return normalizedValue;
	}
	
	final void setValue(String value) {
		rawValue = value;
		normalizedValue = FormatCodes.normalizeFormatName(value);
	}
	
	final void setEnabled(boolean b) {
		enabled = b;
	}

	final String getValue() {
		return rawValue;
	}

	/** True when no format code is set (null or ""). */
	final boolean isEmpty() {
		return StringUtils2.isNullOrEmpty(rawValue);
	}

	final boolean isEnabled() {
		return enabled;
	}

	final NamedValue copy() {
		return (NamedValue)cloneSelf();
	}

	@Override
	public final boolean equals(Object o) {
		// Both strings must match under StringUtils2.equalsMode with mode FIVE, two nulls counting
		// as equal, and the enabled flags must agree.
		if (o==this) return true;
		if (!Preconditions.sameHashAndClass(this, o)) return false;
		NamedValue nv = (NamedValue)o;
		
		if (!Preconditions.bothNull(normalizedValue,nv.normalizedValue)) {
			if (normalizedValue==null||!StringUtils2.equalsMode(normalizedValue,nv.normalizedValue,SequenceConstants.FIVE)) return false;			
		}
		if (!Preconditions.bothNull(rawValue,nv.rawValue)) {
			if (rawValue==null||!StringUtils2.equalsMode(rawValue,nv.rawValue,SequenceConstants.FIVE)) return false;			
		}
		return enabled == nv.enabled;
	}

	@Override
	public final int hashCode() {
		// The parts are combined by XOR, so equal field hashes cancel each other out.
		return (normalizedValue!=null?normalizedValue.hashCode():0)^
		(rawValue!=null?rawValue.hashCode():0)^
		NumberFormatter.hashBoolean(enabled);
	}
}
