package app.layout2;

/**
 * The cell range a chart data reference points at, read from its formula (c:f), e.g.
 * "Sheet1!$A$2:$A$5". Only a single rectangular area counts as valid; a literal source, a union
 * ("(A1:A3,C1:C3)"), a defined name or a malformed reference is not.
 */
final class RangeAnchor {

	private int firstRow;
	private int firstColumn;
	private int lastRow;
	private int lastColumn;
	private boolean valid;

	private RangeAnchor() {
	}

	/**
	 * Parses the formula text; a null or empty text gives an invalid anchor.
	 */
	static RangeAnchor parse(String formula) {
		RangeAnchor anchor = new RangeAnchor();
		if (formula == null) {
			return anchor;
		}
		String text = formula.trim();
		// The sheet part may itself contain '!' when quoted, so the area is what follows the last one.
		int bang = text.lastIndexOf('!');
		if (bang >= 0) {
			text = text.substring(bang + 1);
		}
		if (text.isEmpty() || text.indexOf(',') >= 0 || text.indexOf('(') >= 0) {
			return anchor;
		}
		int colon = text.indexOf(':');
		int[] start = parseCell(colon < 0 ? text : text.substring(0, colon));
		int[] end = colon < 0 ? start : parseCell(text.substring(colon + 1));
		if (start == null || end == null) {
			return anchor;
		}
		anchor.firstColumn = Math.min(start[0], end[0]);
		anchor.lastColumn = Math.max(start[0], end[0]);
		anchor.firstRow = Math.min(start[1], end[1]);
		anchor.lastRow = Math.max(start[1], end[1]);
		anchor.valid = true;
		return anchor;
	}

	/**
	 * Reads one A1-style cell ("$B$7", "B7"): {column, row}, both 1-based; null when it is not one.
	 */
	private static int[] parseCell(String cell) {
		int i = 0;
		int n = cell.length();
		if (i < n && cell.charAt(i) == '$') {
			i++;
		}
		int column = 0;
		int letters = 0;
		while (i < n && Character.isLetter(cell.charAt(i))) {
			column = column * 26 + (Character.toUpperCase(cell.charAt(i)) - 'A' + 1);
			letters++;
			i++;
		}
		if (i < n && cell.charAt(i) == '$') {
			i++;
		}
		int row = 0;
		int digits = 0;
		while (i < n && Character.isDigit(cell.charAt(i))) {
			row = row * 10 + (cell.charAt(i) - '0');
			digits++;
			i++;
		}
		if (i != n || letters == 0 || letters > 3 || digits == 0 || row == 0) {
			return null;
		}
		return new int[] {column, row};
	}

	final boolean isValid() {
		return this.valid;
	}

	/**
	 * The index of the last cell along the range's longer side: a range of 4 cells in a column has
	 * depth 3, so depth + 1 is the number of points the reference can hold. 0 when not valid.
	 */
	final int getDepth() {
		if (!this.valid) {
			return 0;
		}
		return Math.max(this.lastRow - this.firstRow, this.lastColumn - this.firstColumn);
	}
}
