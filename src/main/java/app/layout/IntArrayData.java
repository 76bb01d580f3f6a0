package app.layout;

/**
 * A numeric array backed by ints (array kind 0), the whole-number counterpart of
 * NumberArrayValues. The array passed in is stored and returned as is, so callers share it. The
 * concat operations stay ints while every value joined is whole, widen to doubles for other
 * numbers, and fall back to an array of operands when a joined value is not a number.
 */
class IntArrayData implements ArrayValue {
	private final int[] values;

	public IntArrayData(int[] values) {
		this.values = values;
	}

	// Kind of array: 0 = ints, 1 = doubles.
	@Override
	public int getType() {
		return 0;
	}

	@Override
	public int size() {
		return this.values.length;
	}

	@Override
	public Operand get(int index) {
		return new NumberValue2(this.values[index]);
	}

	int[] toIntArray() {
		return this.values;
	}

	@Override
	public Object getValue(int index, EvalContext context) {
		return this.values[index];
	}

	@Override
	public Operand copyNumbers(int index, double[] out, int offset, int length, EvalContext context, StyleFlags flags) {
		for (int i = 0; i < length; ++i) {
			out[offset + i] = this.values[index + i];
		}
		// The returned number is the count of values copied.
		return new NumberValue2(length);
	}

	@Override
	public ArrayValue slice(int index, int length) {
		if (index == 0 && length == this.values.length) {
			return this;
		}
		int[] part = new int[length];
		System.arraycopy(this.values, index, part, 0, length);
		return new IntArrayData(part);
	}

	@Override
	public void copyTo(int index, Operand[] out, int offset, int length) {
		for (int i = 0; i < length; ++i) {
			out[offset + i] = new NumberValue2(this.values[index + i]);
		}
	}

	@Override
	public void appendTo(int index, StringBuilder sb, FormulaPrinter printer) {
		sb.append(this.values[index]);
	}

	@Override
	public boolean matchesValue(int index, Operand value) {
		return value.isNumber() && ((NumberValue2) value).doubleValue() == this.values[index];
	}

	// Joins elements [start, end) with count copies of value, appended (append) or put in front.
	@Override
	public ArrayValue concatRepeated(int start, int end, Operand value, int count, boolean append) {
		Operand[] added = new Operand[count];
		for (int i = 0; i < count; ++i) {
			added[i] = value;
		}
		return join(start, end, added, 0, count, append);
	}

	// Joins elements [start, end) with values[from, to), appended (append) or put in front.
	@Override
	public ArrayValue concatExpressions(int start, int end, Operand[] values, int from, int to, boolean append) {
		return join(start, end, values, from, to, append);
	}

	@Override
	public ArrayValue concat(int start, int end, ArrayValue other, int from, int to, boolean append) {
		if (other.getType() == 0) {
			// Both int arrays: the result stays ints.
			int[] others = ((IntArrayData) other).toIntArray();
			int own = end - start;
			int count = to - from;
			int[] joined = new int[own + count];
			if (append) {
				System.arraycopy(this.values, start, joined, 0, own);
				System.arraycopy(others, from, joined, own, count);
			} else {
				System.arraycopy(others, from, joined, 0, count);
				System.arraycopy(this.values, start, joined, count, own);
			}
			return new IntArrayData(joined);
		}
		Operand[] added = new Operand[to - from];
		other.copyTo(from, added, 0, to - from);
		return join(start, end, added, 0, added.length, append);
	}

	private ArrayValue join(int start, int end, Operand[] added, int from, int to, boolean append) {
		int own = end - start;
		int count = to - from;
		boolean numbers = true;
		boolean whole = true;
		for (int i = from; i < to; ++i) {
			if (!added[i].isNumber()) {
				numbers = false;
				break;
			}
			if (!((NumberValue2) added[i]).isInteger()) {
				whole = false;
			}
		}
		if (!numbers) {
			Operand[] joined = new Operand[own + count];
			if (append) {
				copyTo(start, joined, 0, own);
				System.arraycopy(added, from, joined, own, count);
			} else {
				System.arraycopy(added, from, joined, 0, count);
				copyTo(start, joined, count, own);
			}
			return new LinkedSegment(joined);
		}
		int ownOffset = append ? 0 : count;
		int addedOffset = append ? own : 0;
		if (whole) {
			int[] joined = new int[own + count];
			System.arraycopy(this.values, start, joined, ownOffset, own);
			for (int i = 0; i < count; ++i) {
				joined[addedOffset + i] = ((NumberValue2) added[from + i]).truncate();
			}
			return new IntArrayData(joined);
		}
		double[] joined = new double[own + count];
		for (int i = 0; i < own; ++i) {
			joined[ownOffset + i] = this.values[start + i];
		}
		for (int i = 0; i < count; ++i) {
			joined[addedOffset + i] = ((NumberValue2) added[from + i]).doubleValue();
		}
		return new NumberArrayValues(joined);
	}
}
