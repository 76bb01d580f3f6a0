/*
 * An Action whose body is a single int; reset stores Integer.MIN_VALUE, which the next writeBody
 * emits.
 */
package app.layout2;

import app.core.DataReader;

final class SignedIntProperty extends Action {
	private int value;

	SignedIntProperty() {
		super(61456, 0);
	}

	@Override
	protected final void readBody(DataReader in) {
		this.value=in.readInt();
	}

	@Override
	protected final void writeBody(SpanWriter writer) {
		writer.writeInt(value);
	}

	final void reset() {
		value=Integer.MIN_VALUE;
	}
	
}
