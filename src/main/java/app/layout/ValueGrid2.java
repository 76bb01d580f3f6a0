/*
 * Adapts an array of ArrayValue rows to TileGrid, forwarding each cell query to the row at the
 * given index and the column within it.
 */
package app.layout;

class ValueGrid2 implements TileGrid {

	private final ArrayValue[] values;

	public ValueGrid2(ArrayValue[] values) {
		this.values = values;
	}

	@Override
	public boolean matches(int rowIx, int colIx, Operand cValue) {
		return values[rowIx].matchesValue(colIx, cValue);
	}

	@Override
	public int rowCount() {
		return values.length;
	}

	@Override
	public int columnCount() {
		// The width of the widest row; null rows are skipped, and an empty array gives 0.
		int maxlen = 0;
		for (ArrayValue array : values) {
			if (array != null) {
				if (array.size() > maxlen) {
					maxlen = array.size();
				}
			}
		}
		return maxlen;
	}

	@Override
	public int rowLength(int rowIx) {
		return values[rowIx] == null ? 0 : values[rowIx].size();
	}

	@Override
	public ArrayValue row(int r) {
		return values[r];
	}

	@Override
	public void appendCell(int r, int c, StringBuilder sb, FormulaPrinter ds) {
		values[r].appendTo(c,sb,ds);
	}

	@Override
	public boolean contentEquals(TileGrid otherRawData) {
		// Compares array identity, not contents, so two grids over equal but distinct arrays are
		// not equal.
		return otherRawData instanceof ValueGrid2 && ((ValueGrid2) otherRawData).values == values;
	}

	@Override
	public Operand cellAt(int row, int col) {
		return values[row].get(col);
	}

	@Override
	public Object evaluate(int row, int col, EvalContext validationContext) {
		return values[row].getValue(col, validationContext);
	}

	@Override
	public int rowType(int r) {
		return values[r].getType();
	}

}
