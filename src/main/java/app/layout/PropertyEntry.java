package app.layout;

/**
 * A boolean array (array kind 2) backed by a BitArray, the TRUE/FALSE counterpart of
 * IntArrayData and NumberArrayValues: a row of a BooleanColumn, or the booleans ArgumentHelper
 * collects into an array. The bits passed in are stored as is, so callers share them. Joining
 * other booleans stays boolean; joining anything else gives an array of operands.
 */
class PropertyEntry implements ArrayValue {
	private final BitArray values;

	public PropertyEntry(BitArray values) {
		this.values = values;
	}

	public PropertyEntry(boolean[] values) {
		this(BitArray.fromBooleans(values));
	}

	// Kind of array: 0 = ints, 1 = doubles, 2 = booleans, 4 = operands.
	@Override
	public int getType() {
		return 2;
	}

	@Override
	public int size() {
		return this.values.size();
	}

	@Override
	public Operand get(int index) {
		return BooleanValue.valueOf(this.values.get(index));
	}

	@Override
	public Object getValue(int index, EvalContext context) {
		return Boolean.valueOf(this.values.get(index));
	}

	// Booleans are not numbers here, as for the operands of an operand array: #VALUE!.
	@Override
	public Operand copyNumbers(int index, double[] out, int offset, int length, EvalContext context, StyleFlags flags) {
		return length > 0 ? ErrorValue.VALUE : new NumberValue2(0);
	}

	@Override
	public ArrayValue slice(int index, int length) {
		if (index == 0 && length == this.values.size()) {
			return this;
		}
		BitArray part = BitArray.create(length);
		for (int i = 0; i < length; ++i) {
			part.set(i, this.values.get(index + i));
		}
		return new PropertyEntry(part);
	}

	@Override
	public void copyTo(int index, Operand[] out, int offset, int length) {
		for (int i = 0; i < length; ++i) {
			out[offset + i] = BooleanValue.valueOf(this.values.get(index + i));
		}
	}

	@Override
	public void appendTo(int index, StringBuilder sb, FormulaPrinter printer) {
		BooleanValue.valueOf(this.values.get(index)).appendTo(sb, printer);
	}

	@Override
	public boolean matchesValue(int index, Operand value) {
		return value.isBoolean() && ((BooleanValue) value).booleanValue() == this.values.get(index);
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
		Operand[] added = new Operand[to - from];
		other.copyTo(from, added, 0, to - from);
		return join(start, end, added, 0, added.length, append);
	}

	private ArrayValue join(int start, int end, Operand[] added, int from, int to, boolean append) {
		int own = end - start;
		int count = to - from;
		boolean booleans = true;
		for (int i = from; i < to; ++i) {
			if (!added[i].isBoolean()) {
				booleans = false;
				break;
			}
		}
		if (booleans) {
			BitArray joined = BitArray.create(own + count);
			int ownOffset = append ? 0 : count;
			int addedOffset = append ? own : 0;
			for (int i = 0; i < own; ++i) {
				joined.set(ownOffset + i, this.values.get(start + i));
			}
			for (int i = 0; i < count; ++i) {
				joined.set(addedOffset + i, ((BooleanValue) added[from + i]).booleanValue());
			}
			return new PropertyEntry(joined);
		}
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
}
