/*
 * Presents a one-dimensional ArrayValue as a two-dimensional grid. Values run along the primary
 * axis (rows when vertical, columns otherwise), starting at source index offset, and fill only the
 * line at fixedIndex across the secondary axis. Every other cell, and any position before or past
 * the source, yields the fallback operand. Sub-ranges move offset and fixedIndex instead of
 * copying values, and become a BoundedType of the fallback when they miss the source. Cell lookup,
 * sink visiting, index lookup and equality all share the same offset/fixedIndex mapping.
 */
package app.layout;

/**
 * a one dimensional view through the base cell range array
 * 
 *
 */
class CellRangeView extends GridBase {

	private final ArrayValue source;
	private final boolean vertical;
	/**
	 * Source index shown at primary position 0; it may be negative, and then the leading -offset
	 * positions hold the fallback.
	 */
	private final int offset;
	/**
	 * Length along the source's axis: the row count when vertical, the column count otherwise.
	 */
	private final int primaryExtent;
	/**
	 * The one secondary position (column when vertical, row otherwise) whose cells come from the
	 * source.
	 */
	private final int fixedIndex;
	private final int secondaryExtent;
	private final Operand fallback;

	public CellRangeView(ArrayValue source, boolean vertical) {
		this.source = source;
		this.vertical = vertical;
		this.offset = 0;
		this.primaryExtent = source.size();
		this.fixedIndex = 0;
		this.secondaryExtent = 1;
		this.fallback = EmptyValue3.INSTANCE;
	}

	public CellRangeView(ArrayValue source, boolean vertical, int offset, int primaryExtent, int fixedIndex, int secondaryExtent,
	Operand fallback) {
		this.source = source;
		this.vertical = vertical;
		this.offset = offset;
		this.primaryExtent = primaryExtent;
		this.fixedIndex = fixedIndex;
		this.secondaryExtent = secondaryExtent;
		this.fallback = fallback;
	}

	@Override
    public boolean isSingleRow(EvalContext context) {
		if (vertical) {
			return secondaryExtent == 1;
		} else {
			return primaryExtent == 1;
		}
	}

	/**
	 * The requested primaryExtent is the row count and secondaryExtent the column count, in either
	 * orientation; the horizontal branch swaps them back into this class's meaning. Example,
	 * vertical with offset 2, fixedIndex 1 and a source of size 10: createSubRange(3, 4, 1, 2)
	 * covers column 1, so newOffset is 5 and the result is a 4x2 view with fixedIndex 0.
	 */
	@Override
    public GridBase createSubRange(int startRow, int primaryExtent, int startColumn, int secondaryExtent) {
		if (vertical) {
			if (startRow == 0 && startColumn == 0 && secondaryExtent == this.secondaryExtent && primaryExtent == this.primaryExtent)
				return this;
			// If the requested columns leave out fixedIndex, no cell can come from the source, so
			// the result is a block of the fallback.
			if (startColumn > fixedIndex || startColumn + secondaryExtent <= fixedIndex)
				return new BoundedType(fallback, primaryExtent, secondaryExtent);
			int newOffset = startRow + offset;
			// Rows lying wholly before source index 0 or at or past its end also hold only the
			// fallback.
			if (newOffset + primaryExtent <= 0 || newOffset >= source.size())
				return new BoundedType(fallback, primaryExtent, secondaryExtent);
			return new CellRangeView(source, vertical, newOffset, primaryExtent, fixedIndex - startColumn, secondaryExtent, fallback);
		} else {
			if (startRow == 0 && startColumn == 0 && secondaryExtent == this.primaryExtent && primaryExtent == this.secondaryExtent)
				return this;
			if (startRow > fixedIndex || startRow + primaryExtent <= fixedIndex)
				return new BoundedType(fallback, primaryExtent, secondaryExtent);
			int newOffset = startColumn + offset;
			if (newOffset + secondaryExtent <= 0 || newOffset >= source.size())
				return new BoundedType(fallback, primaryExtent, secondaryExtent);
			return new CellRangeView(source, vertical, newOffset, secondaryExtent, fixedIndex - startRow, primaryExtent, fallback);
		}
	}

	@Override
    Object computeCell(int row, int column, EvalContext ctx) {
		return source.getValue(vertical ? row : column, ctx);
	}

	@Override
    public int analyzeShape(EvalContext ctx, int kind) {
		if (kind == 96)
			return 0;
		return primaryExtent > 1 || secondaryExtent > 1 ? 2 : 0;
	}

	@Override
	protected Object visitCells(ChartSink sink) {
		if (vertical) {
			sink.setIndex(primaryExtent);
			// Example: offset -2, primaryExtent 5, source size 2. Rows 0 and 1 are filled here,
			// toOffset is min(4, 5) = 4, rows 2 and 3 map to source indexes 0 and 1, and row 4 is
			// filled after the loop.
			int skiplines = offset < 0 ? -offset : 0;
			if (skiplines > 0)
				sink.fillCells(0, skiplines, secondaryExtent);
			int toOffset = Math.min(source.size() - offset, primaryExtent);
			if (secondaryExtent > 1) {
				int toFixed = fixedIndex + 1;
				while (skiplines < toOffset) {
					// row start
					sink.setRange(skiplines, secondaryExtent);
					// values before the var
					if (fixedIndex > 0)
						sink.setSpan(0, fixedIndex);
					int lookup = offset + skiplines;
					// The vertical branch passes the source index as the second argument; the
					// horizontal branch below passes it as the third.
					sink.setTriple(fixedIndex, lookup, 0);
					if (toFixed < secondaryExtent)
						sink.setSpan(toFixed, secondaryExtent);
					skiplines++;
				}
			} else {
				// no cells around var, so just set triples
				while (skiplines < toOffset) {
					sink.setRange(skiplines, secondaryExtent);
					sink.setTriple(fixedIndex, skiplines + offset, 0);
					skiplines++;
				}
			}
			// Rows past the end of the source are filled the same way as the rows before its
			// start.
			if (toOffset < primaryExtent)
				sink.fillCells(toOffset, primaryExtent, secondaryExtent);
		} else {
			// Horizontally, the value line is a single row at fixedIndex. Whole rows are filled
			// above and below it, and within that row the columns before and after the source get
			// spans.
			sink.setIndex(secondaryExtent);
			// rows before the var
			if (fixedIndex > 0)
				sink.fillCells(0, fixedIndex, primaryExtent);
			// the row of the var
			sink.setRange(fixedIndex, primaryExtent);
			int skiplines = offset < 0 ? -offset : 0;
			if (skiplines > 0)
				sink.setSpan(0, skiplines);
			int end = Math.min(source.size() - offset, primaryExtent);
			while (skiplines < end) {
				sink.setTriple(skiplines, 0, skiplines + offset);
				skiplines++;
			}
			// values after the var
			if (end < primaryExtent)
				sink.setSpan(end, primaryExtent);
			// rows after the var
			if (fixedIndex + 1 < secondaryExtent)
				sink.fillCells(fixedIndex + 1, secondaryExtent, primaryExtent);
		}
		return sink.getContent();
	}

	@Override
    void appendCell(int row, int column, StringBuilder sb, FormulaPrinter fp) {
		source.appendTo(vertical ? row : column, sb, fp);
	}

	/**
	 * Example, vertical with offset 3: getCell(2, fixedIndex) returns source.get(5) when the
	 * source holds more than 5 items, and the fallback otherwise.
	 */
	@Override
    public Operand getCell(int row, int column) {
		if (vertical) {
			if (column != fixedIndex)
				return fallback;
			int actualIndex = row + offset;
			if (actualIndex >= 0 && actualIndex < source.size()) {
				return source.get(actualIndex);
			} else {
				return fallback;
			}
		} else {
			if (row != fixedIndex)
				return fallback;
			int actualIndex = column + offset;
			if (actualIndex >= 0 && actualIndex < source.size()) {
				return source.get(actualIndex);
			} else {
				return fallback;
			}
	    }
    }

	@Override
    public int getRowCount() {
		return vertical ? primaryExtent : secondaryExtent;
	}

	@Override
    public int getColumnCount() {
		return vertical ? secondaryExtent : primaryExtent;
	}

	@Override
    public boolean isSingleColumn(EvalContext context) {
		if (vertical) {
			return primaryExtent == 1;
		} else {
			return secondaryExtent == 1;
		}
	}

	@Override
    public Operand getDefaultCell() {
		return fallback;
	}

	@Override
    public Object getValue() {
		return source;
	}

	@Override
    public boolean isSingleCell(EvalContext context) {
		return secondaryExtent == 1 && primaryExtent == 1;
	}

	@Override
    public Operand resolveAt(EvalContext context) {
		// Only a view whose top-left cell maps to a source item is resolved through that item. A
		// null item resolves to EmptyValue3.INSTANCE.
		if (offset < 0 || fixedIndex != 0)
			return fallback;
		Operand arg = source.get(offset);
		if (arg == null)
			return EmptyValue3.INSTANCE;
		return arg.resolveAt(context);
	}

	@Override
    public boolean isEqualTo(Operand node) {
		// The views must agree on orientation, extents, fixedIndex and fallback. Both offsets must
		// be equal and negative, or both non-negative. Both must overrun the end of their source
		// by the same amount.
		if (node.size() != 0 || !(node instanceof CellRangeView))
			return false;
		CellRangeView otherRange = (CellRangeView) node;
		if (vertical != otherRange.vertical || primaryExtent != otherRange.primaryExtent || fixedIndex != otherRange.fixedIndex
		        || secondaryExtent != otherRange.secondaryExtent)
			return false;
		if (!fallback.isEqualTo(otherRange.fallback))
			return false;
		int startXl = offset;
		int stopXl = startXl + primaryExtent;
		int startOt = otherRange.offset;
		if (startXl < 0) {
			if (startXl != startOt)
				return false;
		} else {
			if (startOt < 0)
				return false;
		}
		// make the adjustments
		if (stopXl > source.size()) {
			// both must reach past the end of their source by the same amount
			if (stopXl - source.size() != otherRange.offset + otherRange.primaryExtent - otherRange.source.size()) {
				return false;
			} else {
				// only compare up to the end of the source
				stopXl = source.size();
			}
		} else {
			// otherwise the other must not be larger either to be equal
			if (otherRange.offset + otherRange.primaryExtent > otherRange.source.size())
				return false;
		}
		// Pairs items with a fixed shift. Example: this offset 1 and extent 3 over a size-5
		// source, the other offset 4 over a size-10 source. The shift is 3, so source[1..3] is
		// compared with other[4..6].
		int referenceShift = otherRange.offset - offset;
		int skipvalues = Math.max(0, startXl);
		int toval = stopXl;
		while (skipvalues < toval) {
			if (!source.get(skipvalues).isEqualTo(otherRange.source.get(skipvalues + referenceShift))) {
				return false;
			}
			skipvalues++;
		}
		return true;
	}

	/**
	 * Delegates to each source item the view covers, in order. The first non-null result wins, and
	 * null means no item accepted the node.
	 */
	@Override
    public Operand add(Operand node) {
		if (isEqualTo(node))
			return this;

		int toOffset = Math.min(offset + primaryExtent, source.size());

		int skiplines = Math.max(0, offset);
		while (skiplines < toOffset) {
			Operand result = source.get(skiplines).add(node);
			if (result != null)
				return result;
			skiplines++;
		}
		return null;
	}

	@Override
    public Grid evaluateCursor(EvalContext context, int kind) {
		if (context.fastPath && kind == 96) {
			return new ConstantCursor(this);
		}
		// A single line at index 0 uses MatrixView. Any other shape uses the more general
		// SpanCursor2.
		if (secondaryExtent == 1 && fixedIndex == 0) {
			return new MatrixView(source, vertical, offset, primaryExtent, 0, fallback, 0, false, false);
		}
		return new SpanCursor2(source, vertical, offset, primaryExtent, fixedIndex, secondaryExtent, 0, fallback, 0, 0, false, false, false);
	}

	@Override
    public long countBits(EvalContext context, int kind) {
		if (context.fastPath && kind == 96) {
			// one row, one column
			return 4294967297L;
		}
		// Rows and columns follow orientation, as in getRowCount and getColumnCount.
		int r = vertical ? primaryExtent : secondaryExtent;
		int c = vertical ? secondaryExtent : primaryExtent;
		return BaseNode2.packSize(r, c);
	}

	/**
	 * Negative indexes count back from the end, so in a vertical view of 4 rows r = -1 becomes 3.
	 * The grid's row and column counts are written into start before the lookup, even when the
	 * fallback is returned.
	 */
	@Override
    public Operand withIndices(int[] start, EvalContext context, boolean rowCol) {
		int r = start[0];
		int c = start[1];
		if (vertical) {
			if (r < 0)
				r = r + primaryExtent;
			if (c < 0)
				c = c + secondaryExtent;
			start[0] = primaryExtent;
			start[1] = secondaryExtent;
			if (c != fixedIndex)
				return fallback;
			int actualIndex = r + offset;
			if (actualIndex < 0 || actualIndex >= source.size())
				return fallback;
			return source.get(actualIndex);
		} else {
			if (r < 0)
				r = r + secondaryExtent;
			if (c < 0)
				c = c + primaryExtent;
			start[0] = secondaryExtent;
			start[1] = primaryExtent;
			if (r != fixedIndex)
				return fallback;
			int actualIndex = c + offset;
			if (actualIndex < 0 || actualIndex >= source.size())
				return fallback;
			return source.get(actualIndex);
		}
	}

}
