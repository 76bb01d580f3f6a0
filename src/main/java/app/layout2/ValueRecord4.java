/*
 * Record whose whole body is a single int, read and written as is. setValue replaces that int
 * before writing.
 */
package app.layout2;

import app.core.DataReader;

final class ValueRecord4 extends Action {

	private int value;

	ValueRecord4() {
		super(61453, 0);
	}

	@Override
	protected final void readBody(DataReader reader) {
		value = reader.readInt();
	}

	@Override
	protected final void writeBody(SpanWriter writer) {
		writer.writeInt(value);
	}

	final void setValue(int value) {
		this.value = value;
	}
}
