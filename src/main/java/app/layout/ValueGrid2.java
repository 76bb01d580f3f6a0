package app.layout;

class ValueGrid2 implements TileGrid {

	/**
	 * Rows may be null only for the two column-count methods; every other accessor needs a
	 * non-null row.
	 */
	private final ArrayValue[] values;

	/**
	 * The array is kept as passed, so later changes to it show through this grid.
	 */
	public ValueGrid2(ArrayValue[] values) {
		this.values = values;
	}

	@Override
	public boolean setCell(int rowIx, int colIx, Operand cValue) {
		return values[rowIx].set(colIx, cValue);
	}

	@Override
	public int getRowCount() {
		return values.length;
	}

	@Override
	public int getMaxColumnCount() {
		// An empty grid, or one whose rows are all null, gives 0.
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
	public int getColumnCount(int rowIx) {
		return values[rowIx] == null ? 0 : values[rowIx].size();
	}

	@Override
	public ArrayValue getRow(int r) {
		return values[r];
	}

	@Override
	public void appendCell(int r, int c, StringBuilder sb, FormulaPrinter ds) {
		values[r].appendValue(c,sb,ds);
	}

	@Override
	public boolean isSameData(TileGrid otherRawData) {
		// This compares array identity, so two grids over equal but distinct arrays are not the
		// same data.
		return otherRawData instanceof ValueGrid2 && ((ValueGrid2) otherRawData).values == values;
	}

	@Override
	public Operand getValueAt(int row, int col) {
		return values[row].get(col);
	}

	@Override
	public Object getObjectAt(int row, int col, EvalContext validationContext) {
		return values[row].getObject(col, validationContext);
	}

	@Override
	public int getRowType(int r) {
		return values[r].getType();
	}

}
