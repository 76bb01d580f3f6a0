/*
 * Turns a source cell value into an evaluated operand for a matrix view tied to a sheet and an
 * evaluation context. computeValue and computeValueFrom share one branch rule keyed on the dirty
 * flag, values keeps the first result, and createResult wraps a cell value in a constant cursor
 * built with 11, the same value size() reports. Because the result is kept, setDirty has to run
 * before the first values call for the flag to change the operand.
 */
package app.layout;

abstract class Handler2 extends AbstractMatrixView {

	private boolean dirty = false;
	protected int precision = 5;

	protected CellValue3 source;
	// computed from source on first access
	protected Operand cachedValue;

	protected final Sheet owner;
	protected final EvalContext frame;

	public Handler2(EvalContext WablDebugger, Sheet termCx) {

		owner = termCx;
		frame = WablDebugger;
	}

	@Override
	public int size() {
		return 11;
	}

	protected Operand computeValue() {

		// When dirty, a type-5 source under enabled frame options becomes a RefToken on the
		// owner's sheet index; every other case goes through evaluateLookup with the dirty flag as
		// its retrieve argument.
		boolean retrieveValue = dirty;
		Operand resultExp = null;
		if (retrieveValue && this.source.type == 5 && this.frame.options.enabled) {
			resultExp = new RefToken(owner.getIndex(), (ArrayValue2) source.value);
		} else {
			resultExp = ArgumentHelper.evaluateLookup(owner, source, retrieveValue, frame);
		}

		return resultExp;
	}

	@Override
	public Operand values() {
		if (this.cachedValue == null) {
			cachedValue = computeValue();
		}
		return cachedValue;
	}

	public CellValue3 getSource() {
		return source;
	}

	protected Operand computeValueFrom(CellValue3 syntaxSource) {

		boolean retrieveValue = dirty;
		Operand resultExp = null;
		if (retrieveValue && syntaxSource.type == 5 && this.frame.options.enabled) {
			resultExp = new RefToken(owner.getIndex(), (ArrayValue2) syntaxSource.value);
		} else {
			resultExp = ArgumentHelper.evaluateLookup(owner, syntaxSource, retrieveValue, frame);
		}

		return resultExp;
	}

	/**
	 * Copies references, so both handlers share the same source and cached operand objects.
	 */
	protected void copyState(Handler2 other) {
		this.dirty = other.dirty;
		this.precision = other.precision;
		this.source = other.source;
		this.cachedValue = other.cachedValue;
	}

	protected Grid createResult(CellValue3 computedSyntax) {

		Grid result;
		// Null input yields the empty value, and only type 5 sets the cursor's last flag to true.
		if (computedSyntax == null) {
			result = new ConstantCursor(EmptyValue3.EMPTY, 11, false);

		} else if (computedSyntax.type != 5) {
			result = new ConstantCursor(ArgumentHelper.fromTypeCode(computedSyntax.type, computedSyntax.value), 11,
					false);
		} else {
			// type 5 values get the flag set
			result = new ConstantCursor(ArgumentHelper.fromTypeCode(computedSyntax.type, computedSyntax.value), 11,
					true);
		}

		return result;
	}

	@Override
	public void setDirty(boolean trace1) {
		this.dirty = trace1;
	}

	public void setPrecision(int trace) {
		this.precision = trace;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean isBounded() {
		return this.dirty;
	}

}
