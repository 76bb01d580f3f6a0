package app.layout;

class SlotRegion extends ShadowBuffer {
	private final int copyStart;

	public SlotRegion(EvalContext context, ArrayReference reference, Operand[] operands, int component, int state, int copyStart) {
		super(context, reference, operands, component, state);
		this.copyStart = copyStart;
		// This view's names for the base's arguments as given, the live argument array, the call
		// and the cell's row and column.
		this.operands = this.originals;
		this.values = this.args;
		this.reference = this.function;
		this.first = this.argStart;
		this.second = this.argEnd;
	}

	private final Operand[] operands;
	private final Operand[] values;
	private final ArrayReference reference;
	private final int first;
	private final int second;

	@Override
	public boolean apply(int slotIndex, Operand value) {
		// Writes only the snapshot and always reports false.
		this.snapshot[slotIndex] = value;
		return false;
	}

	@Override
	public ChartElement withParent(EvalContext context) {
		int length = this.operands.length;
		Operand[] transform = new Operand[length];
		// The clone gets its own copy of the current values, so later writes here do not reach it.
		System.arraycopy(this.values, 0, transform, 0, length);
		// A null context keeps this instance's context.
		return new SlotRegion(context == null ? this.context : context, this.reference, transform, this.first, this.second, this.copyStart);
	}

	@Override
	public void detachFrom(EvalContext context) {
		super.detachFrom(context);
		// Only operands from copyStart onward are recomputed for the new context.
		if (this.operands.length > this.copyStart) {
			for (int index = this.copyStart; index < this.operands.length; ++index) {
				if (this.operands[index] != null) {
					this.values[index] = this.operands[index].inverse(context);
				}
			}
		}

	}
}
