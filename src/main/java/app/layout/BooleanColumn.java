/*
 * Serves a grid of boolean cells where each outer array entry becomes a packed BitArray, and null
 * entries stay null. Lookups use columnIndex to pick the array entry and rowIndex to pick the bit,
 * so rowCount reports the number of entries while columnCount reports the longest bit length.
 */
package app.layout;

class BooleanColumn implements TileGrid {

	private final BitArray[] columns;

	public BooleanColumn(boolean[][] values) {
		columns = new BitArray[values.length];
		for (int i = 0; i < values.length; i++)
			if (values[i] != null)
				columns[i] = BitArray.fromBooleans(values[i]);
	}

	@Override
	public boolean matches(int columnIndex, int rowIndex, Operand cell) {
		// Non-boolean operands never match; a boolean operand matches when its value equals the
		// stored bit.
		return cell.isBoolean() && ((BooleanValue) cell).booleanValue() == columns[columnIndex].get(rowIndex);
	}

	@Override
	public int rowCount() {
		return columns.length;
	}

	@Override
	public int columnCount() {
		int maxHeight = 0;
		for (BitArray column : columns)
			if (column != null && column.size() > maxHeight)
				maxHeight = column.size();
		return maxHeight;
	}

	@Override
	public int rowLength(int columnIndex) {
		return columns[columnIndex] == null ? 0 : columns[columnIndex].size();
	}

	@Override
	public ArrayValue row(int columnIndex) {
		return columns[columnIndex] == null ? null : new PropertyEntry(columns[columnIndex]);
	}

	@Override
	public void appendCell(int columnIndex, int rowIndex, StringBuilder sb, FormulaPrinter printer) {
		sb.append(columns[columnIndex].get(rowIndex) ? "TRUE" : "FALSE");
	}

	@Override
	public boolean contentEquals(TileGrid values) {
		// Equal only when the other grid shares this exact array object; equal contents held in
		// separate arrays do not count.
		return values instanceof BooleanColumn&& ((BooleanColumn) values).columns == this.columns;
	}

	@Override
	public Operand cellAt(int columnIndex, int rowIndex) {
		return columns[columnIndex].get(rowIndex) ? BooleanValue.TRUE_INSTANCE
				: BooleanValue.FALSE_INSTANCE;
	}

	@Override
	public Object evaluate(int columnIndex, int rowIndex,
			EvalContext state) {
		return columns[columnIndex].get(rowIndex);
	}

	@Override
	public int rowType(int columnIndex) {
		return 2;
	}
}
