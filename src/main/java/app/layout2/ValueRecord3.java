/*
 * Base for indexed records holding one int value, always enabled and at level 0, whose subclasses
 * define apply from a DataReader and write to a PrimitiveWriter.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

abstract class ValueRecord3 extends Indexed {
	private int value;

	protected ValueRecord3(int propertyId, int n) {
		super(propertyId);
		this.value = n;
	}

	@Override
	final boolean isEnabled() {
		return true;
	}

	@Override
	final int getLevel() {
		return 0;
	}

	abstract void apply(DataReader reader);

	final void setValue(int n) {
		this.value = n;
	}

	abstract void write(PrimitiveWriter writer);

	final int getValue() {
		return this.value;
	}
}
