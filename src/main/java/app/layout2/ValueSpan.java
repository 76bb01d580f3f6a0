/*
 * Holds a span's start, end and length plus an attached value. Length is stored as given and is
 * not derived from start and end.
 */
package app.layout2;

final class ValueSpan {
	private int start;
	private int end;
	private int length;
	private Object value;

	ValueSpan(int start, int end, int length, Object value) {
		this.start = start;
		this.end = end;
		this.length = length;
		this.value = value;
	}

	final Object getValue() {
		return value;
	}

	final int getLength() {
		return length;
	}

	final int getEnd() {
		return end;
	}

	final int getStart() {
		return start;
	}
}
