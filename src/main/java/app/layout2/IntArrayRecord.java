/*
 * Record of type 61726 holding an int array whose length travels in the header's instance field:
 * readBody reads that many ints, and writeBody stores the array length there before writing each
 * value.
 */
package app.layout2;

import app.core.DataReader;

final class IntArrayRecord extends Action {
	@Override
	protected final void readBody(DataReader source) {
		int count = this.getParams().getInstance();
		this.values = new int[count];

		for (int i = 0; i < count; ++i) {
			this.values[i] = source.readInt();
		}

	}

	@Override
	protected final void writeBody(SpanWriter destination) {
		this.getParams().setInstance(this.values.length);

		for (int i = 0; i < this.values.length; ++i) {
			destination.writeInt(this.values[i]);
		}

	}

	private int[] values;

	IntArrayRecord() {
		super(61726, 0);
	}
}
