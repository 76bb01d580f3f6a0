/*
 * Stores one double under type id 0. Equality and hashing extend the superclass's versions with
 * the value, and equality compares through MathUtil.isEqual rather than ==.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.NumberFormatter;

/**
 * Value node holding a double.
 * 
 */
final class DoubleValueNode extends CloneableValue {
	private double value;
	
	@Override
	final int typeId() {
		return 0;
	}
	
	final void setValue(double value) {
		this.value = value;
	}
	
	final double getValue() { 
		return value; 
	}

	@Override
	public final boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}

		// This cast is reached only after super.equals has accepted obj.
		DoubleValueNode number = (DoubleValueNode)obj;
		return MathUtil.isEqual(number.value, value);
	}

	@Override
	public final int hashCode() {
		return super.hashCode() ^ NumberFormatter.hashDouble(value);
	}
}
