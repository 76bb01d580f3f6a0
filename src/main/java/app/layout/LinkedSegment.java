package app.layout;

/**
 * An array of mixed values (array kind 4): each element is an operand of its own (numbers, text,
 * booleans, errors). The array passed in is stored and returned as is, so callers share it. The
 * concat operations always give another mixed array.
 */
class LinkedSegment implements ArrayValue {
	private final Operand[] values;

	public LinkedSegment(Operand[] values) {
		this.values = values;
	}

	// Kind of array: 0 = ints, 1 = doubles, 4 = operands.
	@Override
	public int getType() {
		return 4;
	}

	@Override
	public int size() {
		return this.values.length;
	}

	@Override
	public Operand get(int index) {
		return this.values[index];
	}

	Operand[] toArray() {
		return this.values;
	}

	@Override
	public Object getValue(int index, EvalContext context) {
		return this.values[index].getValue();
	}

	/**
	 * Copies the numbers; the first error met is returned as is, and a value that is not a number
	 * gives #VALUE!. Otherwise the count copied.
	 */
	@Override
	public Operand copyNumbers(int index, double[] out, int offset, int length, EvalContext context, StyleFlags flags) {
		for (int i = 0; i < length; ++i) {
			Operand value = this.values[index + i];
			if (value.isError()) {
				return value;
			}
			if (!value.isNumber()) {
				return ErrorValue.VALUE;
			}
			out[offset + i] = ((NumberValue2) value).doubleValue();
		}
		return new NumberValue2(length);
	}

	@Override
	public ArrayValue slice(int index, int length) {
		if (index == 0 && length == this.values.length) {
			return this;
		}
		Operand[] part = new Operand[length];
		System.arraycopy(this.values, index, part, 0, length);
		return new LinkedSegment(part);
	}

	@Override
	public void copyTo(int index, Operand[] out, int offset, int length) {
		System.arraycopy(this.values, index, out, offset, length);
	}

	@Override
	public void appendTo(int index, StringBuilder sb, FormulaPrinter printer) {
		this.values[index].appendTo(sb, printer);
	}

	@Override
	public boolean matchesValue(int index, Operand value) {
		return this.values[index].isEqualTo(value);
	}

	@Override
	public ArrayValue concatRepeated(int start, int end, Operand value, int count, boolean append) {
		Operand[] added = new Operand[count];
		for (int i = 0; i < count; ++i) {
			added[i] = value;
		}
		return join(start, end, added, 0, count, append);
	}

	@Override
	public ArrayValue concatExpressions(int start, int end, Operand[] values, int from, int to, boolean append) {
		return join(start, end, values, from, to, append);
	}

	@Override
	public ArrayValue concat(int start, int end, ArrayValue other, int from, int to, boolean append) {
		Operand[] added = new Operand[to - from];
		other.copyTo(from, added, 0, to - from);
		return join(start, end, added, 0, added.length, append);
	}

	// Elements [start, end) joined with added[from, to), appended (append) or put in front.
	private ArrayValue join(int start, int end, Operand[] added, int from, int to, boolean append) {
		int own = end - start;
		int count = to - from;
		Operand[] joined = new Operand[own + count];
		if (append) {
			System.arraycopy(this.values, start, joined, 0, own);
			System.arraycopy(added, from, joined, own, count);
		} else {
			System.arraycopy(added, from, joined, 0, count);
			System.arraycopy(this.values, start, joined, count, own);
		}
		return new LinkedSegment(joined);
	}
}
