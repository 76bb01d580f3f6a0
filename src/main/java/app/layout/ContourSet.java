/*
 * Rewrites the cells of a shared formula so each cell pointing back at an anchor formula gets its
 * own code. The class is a token listener. Run over the anchor's bytes, it pushes the start
 * position of each reference token it keeps into buffer. With an active ProbeList, it hands tokens
 * carrying either 0xC0 flag bit to a BranchRangeWalker, whose spans are merged into that list.
 * rewriteRange then visits each collected range, trying ConditionalRewriter on larger ranges and
 * BranchRewriter otherwise; both read those buffered positions. Calls must go load, then run, then
 * rewrite, on the same cursor.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class ContourSet extends ForwardingListener {

	/**
	 * Leaves pending null, so hasPending guards every use of it; only emitWith creates this form.
	 */
	private ContourSet(CodeCursor target) {
		super(target);
		pending = null;
		hasPending = false;
	}

	/**
	 * setup must run before rewriteBlock, since it supplies writer and the active flag that the
	 * ProbeList starts without.
	 */
	ContourSet(CodeCursor target, Sheet nu, CellRange collect, boolean self, CellRange[] contours) {
		super(target);
		pending = new ProbeList(nu, collect, self, contours);
		hasPending = true;
	}

	/**
	 * Treats the whole collect range as one interval; with a null complete, that range goes to
	 * ConditionalRewriter first if it holds four or more cells.
	 */
	static void emitSingle(CellFactory nu, ConnectionInfo ref, CodeCursor target, CellRange collect) {
		IntervalList fill = new IntervalList(4);
		fill.mergeInto(collect.firstRow, collect.firstColumn, collect.lastRow, collect.lastColumn, null);
		emitWith(nu, ref, target, fill, null);
	}

	private static void emitWith(CellFactory nu, ConnectionInfo ref, CodeCursor target, IntervalList fill, Bits complete) {
		ContourSet pass = new ContourSet(target);
		pass.writer = nu;
		// Positions pushed during run are the pivots BranchRewriter later edits, so run must
		// finish before rewriteRange.
		target.load(ref.bytes, 0, -1);
		target.run(pass);
		pass.rewriteRange(ref, fill, complete);
	}

	/**
	 * Rewrites the formulas of the cells in the given ranges.
	 */
	private void rewriteRange(ConnectionInfo ref, IntervalList fill, Bits complete) {
		boolean empty = complete == null;
		BranchRewriter direct = null; // lazily instantiated
		ConditionalRewriter slow = null; // lazily instantiated
		// Walks the intervals last to first, so for emitFirst's split list the single anchor cell
		// is handled before the trimmed range.
		for (int a = fill.size() - 1; a > -1; a--) {
			CellRange c = fill.get(a);
			// A set bit in complete, or fewer than four cells, sends the range straight to
			// BranchRewriter.
			if (c.cellCount() >= 4 && (empty || !complete.getBit(a))) {
				if (slow == null)
					slow = new ConditionalRewriter(target, writer, ref);
				slow.reset(c);
				writer.visitCells(c, c.firstRow, c.firstColumn, slow, false, false);
				// Four or more pointing cells means the conditional pass took the range; with
				// fewer, BranchRewriter visits the same range as well.
				if (slow.count() >= 4)
					continue;
			}
			if (direct == null)
				direct = new BranchRewriter(writer, target, buffer, ref);
			writer.visitCells(c, c.firstRow, c.firstColumn, direct, false, false);
		}
	}

	static void emitFirst(CellFactory nu, ConnectionInfo ref, CodeCursor target) {
		IntervalList fill;
		Bits complete;
		// The range is trimmed below, so it is taken through copyOf rather than edited in place on
		// the anchor.
		CellRange c = CellRange.copyOf(ref.getRange());
		// Ranges of at most four cells stay whole; exactly four sets bit 0 of complete, so
		// ConditionalRewriter is skipped for it.
		if (c.cellCount() <= 4) {
			fill = new IntervalList(1);
			fill.addRange(c);
			if (c.cellCount() == 4) {
				complete = Bits.create(1);
				complete.setBit(0, true);
			} else
				complete = null;
		} else {
			fill = new IntervalList(2);
			// A larger single-row or single-column range drops the anchor cell when it sits at
			// either end, and the anchor cell is added as its own interval. For example, row 5,
			// columns 2..9 with the anchor at column 2 becomes columns 3..9 plus cell (5,2). Other
			// shapes keep the full range.
			if (c.isSingleRow()) {
				if (c.firstColumn == ref.column)
					c.firstColumn++;
				else if (c.lastColumn == ref.column)
					c.lastColumn--;
			} else if (c.isSingleColumn()) {
				if (c.firstRow == ref.row)
					c.firstRow++;
				else if (c.lastRow == ref.row)
					c.lastRow--;
			}
			fill.addRange(c);
			fill.addRange(CellRange.ofCell(ref.row, ref.column));
			complete = null;
		}
		emitWith(nu, ref, target, fill, complete);
	}

	void setup(Sheet nu, boolean self) {
		this.writer = nu.getCells();
		pending.active = self;
	}

	/**
	 * Needs setup first. prepare seeds pending with the anchor range, then running this listener
	 * lets the walker merge further spans into it.
	 */
	void rewriteBlock(ConnectionInfo ref) {
		buffer.reset();
		pending.prepare(ref.row, ref.column, CellRange.copyOf(ref.getRange()));
		target.load(ref.bytes, 0, -1);
		target.run(this);
		// The anchor range alone gives size 1, and then no cell is rewritten.
		if (pending.size() > 1)
			rewriteRange(ref, pending, null);
	}

	@Override
	public boolean visitRef() {
		// The token start is pushed before skip moves past it. With pending absent or inactive,
		// the cursor's own visitRef consumes the token; otherwise tokens with neither 0xC0 flag
		// bit are skipped whole.
		buffer.push(target.getPosition());
		if (!hasPending || !pending.active)
			target.visitRef();
		else {
			target.skip(1);
			if ((target.getRefFlags() & 0xFF & 0xC0) == 0)
				target.skip(target.getRefSize());
			else
				pending.walker.visitForward(target);
		}
		return false;
	}

	@Override
	public boolean visitArea() {
		buffer.push(target.getPosition());
		if (!hasPending || !pending.active)
			target.visitArea();
		else {
			target.skip(1);
			if ((target.getAreaFlags() & 0xFF & 0xC0) == 0 && (target.getLastAreaFlags() & 0xFF & 0xC0) == 0)
				target.skip(target.getAreaSize());
			else
				pending.walker.visitLong(target);
		}
		return false;
	}

	@Override
	public boolean visitArea3d() {
		// Skips the token byte and a 16-bit value; that value, read at position minus 2, must
		// equal walker.limit for the walker to see the token. Tokens without a 0xC0 flag bit are
		// skipped without pushing a pivot, and here pending.active is not consulted.
		target.skip(3);
		if ((target.getAreaFlags() & 0xFF & 0xC0) == 0 && (target.getLastAreaFlags() & 0xFF & 0xC0) == 0)
			target.skip(target.getAreaSize());
		else {
			// Minus 3 records the token start, the same pivot the two-dimensional visitors push.
			buffer.push(target.getPosition() - 3);
			if (!hasPending || pending.walker.limit != (ByteEncoder.readUInt16(target.getBytes(),
					target.getPosition() - 2) & 0xFFFF))
				target.skip(target.getAreaSize());
			else
				pending.walker.visitLong(target);
		}
		return false;
	}

	@Override
	public boolean visitRef3d() {
		target.skip(3);
		if ((target.getRefFlags() & 0xFF & 0xC0) == 0)
			target.skip(target.getRefSize());
		else {
			buffer.push(target.getPosition() - 3);
			if (!hasPending || pending.walker.limit != (ByteEncoder.readUInt16(target.getBytes(),
					target.getPosition() - 2) & 0xFFFF))
				target.skip(target.getRefSize());
			else
				pending.walker.visitForward(target);
		}
		return false;
	}

	private class BranchRewriter implements RowMatcher {
		private final CellFactory grid;

		private final CodeCursor cursor;

		private final IntStack pivots;

		private final ConnectionInfo target;

		BranchRewriter(CellFactory nu, CodeCursor target, IntStack pivots, ConnectionInfo ref) {
			this.grid = nu;
			this.cursor = target;
			this.pivots = pivots;
			this.target = ref;
		}

		@Override
		public boolean matches(ChunkReader row, int col) {
			// Only kind 5, non-deleted cells whose code is a single shared pointer to the anchor's
			// row and column are rewritten; the method never reports a match.
			if (row.getKind(col) != 5)
				return false;
			ArrayValue2 cell = (ArrayValue2) row.getValue(col);
			if (cell.isDeleted())
				return false;
			CodeCursor parser = cursor;
			parser.load(cell.bytes, 0, -1);
			if (parser.isSharedPointer() && parser.tokenCount() == 1) {
				Reference r = parser.pointerTarget();
				if ((r.getRow() == target.row) && (r.getColumn() == target.column)) {
					// A flagged cell is handled only when it is the anchor object itself, which is
					// swapped for a fresh ArrayValue2 in its chunk item slot and, if writable, in
					// the row.
					if (cell.isFlagged()) {
						if (cell != target)
							return false;
						cell = new ArrayValue2(cell.row, cell.column);
						cell.copyFrom(target);
						cell.index = target.index;
						grid.sheet.getData().chunk.items[cell.index] = cell;
						if (row.isWritable())
							row.replaceValue(col, cell);
					}
					cell.copyAttributes(target);
					// Each cell gets its own new array holding the anchor bytes, so the edits
					// below change cell.bytes, not target.bytes.
					cell.bytes = new byte[target.bytes.length];
					System.arraycopy(target.bytes, 0, cell.bytes, 0, cell.bytes.length);
					parser.load(cell.bytes, 0, -1);
					// Pivots are handled last to first, and the low nibble of the byte at each
					// pivot picks the case. Cases 10 and 11 position two bytes past the pivot.
					// Cases 12 and 13 clear bit 0x08, move one past it, and step back when a 0xC0
					// flag bit is set. Either way, every read starts one byte before the payload.
					for (int a = pivots.size() - 1; a > -1; a--) {
						int b = pivots.get(a);
						switch (cell.bytes[b] & 0xFF & 0x0F) {
						case 10:
							b += 2;
							parser.setPosition(b);
							break;
						case 11:
							b += 2;
							parser.setPosition(b);
							r = parser.readRelativeArea(cell.row, cell.column);
							parser.skip(-parser.getAreaSize());
							parser.writeArea(r.getRow(), r.getColumn(), r.getLastRow(), r.getLastColumn());
							continue;
						case 12:
							cell.bytes[b] = (byte) (cell.bytes[b] & 0xF7);
							b++;
							parser.setPosition(b);
							if ((parser.getRefFlags() & 0xFF & 0xC0) != 0) {
								parser.skip(-1);
								break;
							}
							continue;
						case 13:
							cell.bytes[b] = (byte) (cell.bytes[b] & 0xF7);
							b++;
							parser.setPosition(b);
							if ((parser.getAreaFlags() & 0xFF & 0xC0) == 0
									&& (parser.getLastAreaFlags() & 0xFF & 0xC0) == 0)
								continue;
							parser.skip(-1);
							r = parser.readRelativeArea(cell.row, cell.column);
							parser.skip(-parser.getAreaSize());
							parser.writeArea(r.getRow(), r.getColumn(), r.getLastRow(), r.getLastColumn());
							continue;
						default:
							continue;
						}
						// Reached only through break: converts the relative reference at the
						// cell's row and column, steps back and writes it in place.
						r = parser.readRelativeRef(cell.row, cell.column);
						parser.skip(-parser.getRefSize());
						parser.writeCell(r.getRow(), r.getColumn());
					}
				}
			}
			return false;
		}
	}

	private class ConditionalRewriter implements RowMatcher {
		private boolean first = true;

		private int count = 0;

		@Override
		public boolean matches(ChunkReader row, int col) {
			if (row.getKind(col) != 5)
				return false;
			ArrayValue2 cell = (ArrayValue2) row.getValue(col);
			if (cell.isDeleted())
				return false;
			CodeCursor parser = cursor;
			parser.load(cell.bytes, 0, -1);
			if (parser.isSharedPointer() && parser.tokenCount() == 1) {
				Reference r = parser.pointerTarget();
				if (r.getRow() == target.row && r.getColumn() == target.column) {
					// count totals matching cells in the current range; rewriteRange keeps the
					// range for this pass only when it reaches four.
					count++;
					// The first match writes its own row and column into snapshot after the token
					// byte, making it the new anchor. The anchor object attaches to current; any
					// other cell is replaced by a ConnectionInfo holding a copy of the old anchor
					// bytes, stored at the same chunk index and row slot.
					if (first) {
						first = false;
						parser.load(snapshot, 0, -1);
						parser.skip(1);
						parser.writeCell(cell.row, cell.column);
						if (cell == target)
							target.attachTo(current);
						else {
							byte[] temp = new byte[target.bytes.length];
							System.arraycopy(target.bytes, 0, temp, 0, temp.length);
							ConnectionInfo copy = new ConnectionInfo(cell.row, cell.column, current, temp);
							copy.index = cell.index;
							copy.copyAttributes(target);
							copy.linkTo(cell);
							copy.bytes = new byte[snapshot.length];
							this.chunk.items[copy.index] = copy;
							if (row.isWritable()) {
								row.replaceValue(col, copy);
							}
							cell = copy;
						}
					} else if (cell == target) {
						ArrayValue2 temp = new ArrayValue2(cell.row, cell.column);
						temp.copyFrom(target);
						temp.bytes = target.bytes;
						cell = temp;
						this.chunk.items[cell.index] = cell;
						if (row.isWritable()) {
							row.replaceValue(col, cell);
						}
					}
					// Every match, the first included, receives the snapshot bytes.
					System.arraycopy(snapshot, 0, cell.bytes, 0, snapshot.length);
				}
			}
			return false;
		}

		private final byte[] snapshot;

		private final CodeCursor cursor;

		private final Chunk chunk;

		private final ConnectionInfo target;

		int count() {
			return count;
		}

		private CellRange current;

		ConditionalRewriter(CodeCursor target, CellFactory nu, ConnectionInfo base) {
			this.cursor = target;
			this.chunk = nu.sheet.getData().chunk;
			this.target = base;
			byte[] rawData = base.bytes;
			snapshot = new byte[rawData.length];
			System.arraycopy(rawData, 0, snapshot, 0, snapshot.length);
		}

		void reset(CellRange current) {
			first = true;
			count = 0;
			this.current = current;
		}
	}

	private class BranchRangeWalker extends NamedKey {
		BranchRangeWalker(Sheet nu, CellRange anchor, boolean self, IntervalList result, int maxRow, int maxCol) {
			super(maxRow, maxCol);
			// limit is what findOrAddSingle returns for this sheet; visitArea3d and visitRef3d
			// compare it with each token's 16-bit value.
			limit = nu.workbook.getExternSheetTable().findOrAddSingle(nu.workbook.getSelfIndex(), nu.getIndex());
			this.origin = anchor;
			this.horizontal = self;
			this.result = result;
		}

		final CellRange origin;

		private CellRange bounds;

		final private boolean horizontal;

		final private IntervalList result;

		private LongSortedList queue = new LongSortedList(4);

		private IntQuadList seen = new IntQuadList(4);

		/** Resets prior to reuse. */
		void reset(int row, int col, CellRange bounds) {
			this.row = row;
			this.col = col;
			this.bounds = bounds;
			queue.clear();
			seen.reset(-1);
		}

		private int row;

		private int col;

		final int limit;

		void visitLong(CodeCursor source) {
			// For single-row bounds, a token qualifies with a 0x40 bit on either flag; for a
			// single column, with a 0x80 bit; for any other bounds, always. Non-qualifying tokens
			// are skipped whole.
			if (bounds.isSingleRow() ? ((source.getAreaFlags() & 0xFF & 0x40) != 0 || (source.getLastAreaFlags() & 0xFF & 0x40) != 0)
					: !bounds.isSingleColumn() || (((source.getAreaFlags() & 0xFF & 0x80) != 0 || (source
							.getLastAreaFlags() & 0xFF & 0x80) != 0))) {
				source.skip(-1);
				Reference r2 = source.readRelativeArea(row, col);
				r2 = r2.normalize();
				int offset = seen.find(r2.getRow(), r2.getColumnRaw(), r2.getLastRow(), r2
						.getLastColumnRaw());
				// seen is kept sorted; a negative find result encodes the insertion point as
				// -offset-1.
				if (offset > -1)
					return; // already seen
				seen.insert(-offset - 1, r2.getRow(), r2.getColumnRaw(), r2.getLastRow(), r2
						.getLastColumnRaw());
				if (horizontal)
					clipHorizontalEdges(r2, bounds, origin);
				else
					clipVerticalEdges(r2, bounds, origin);
				return;
			}
			source.skip(source.getAreaSize());
		}

		void visitForward(CodeCursor source) {
			if (bounds.isSingleRow() ? (source.getRefFlags() & 0xFF & 0x40) != 0 : !bounds.isSingleColumn()
					|| ((source.getRefFlags() & 0xFF & 0x80) != 0)) {
				source.skip(-1);
				Reference r2 = source.readRelativeRef(row, col);
				if (queue.add(Cell.key(r2.getRow(), r2.getColumnRaw())) < 0)
					return; // already seen
				if (horizontal)
					clipHorizontal(r2, bounds, origin);
				else
					clipVertical(r2, bounds, origin);
				return;
			}
			source.skip(source.getRefSize());
		}

		@Override
		protected void emitSpan(int kind, int firstRow, int firstCol, int lastRow, int lastCol) {
			// Spans wholly outside bounds are dropped; overlapping ones are merged whole, not
			// clipped.
			if (firstRow > bounds.lastRow || lastRow < bounds.firstRow || firstCol > bounds.lastColumn
					|| lastCol < bounds.firstColumn)
				return; // out of bounds
			result.mergeInto(firstRow, firstCol, lastRow, lastCol, null);
		}

		@Override
		protected boolean isInverted() {
			return bounds.isSingleColumn();
		}

		@Override
		protected boolean isSwapped() {
			return bounds.isSingleRow();
		}

		@Override
		protected int getLeftMargin() {
			return row;
		}

		@Override
		protected int getTopMargin() {
			return col;
		}
	}

	private final ProbeList pending;

	private final boolean hasPending;

	private final IntStack buffer = new IntStack(4);

	private CellFactory writer;

	private class ProbeList extends IntervalList {

		ProbeList(Sheet nu, CellRange anchor, boolean parse, CellRange[] extra) {
			super(4);
			extraBounds = extra;
			// The walker's maximum row and column follow isLargeGrid.
			walker = nu.getWorkbook().getContext().isLargeGrid() ? new BranchRangeWalker(nu, anchor, parse, this,
					0xFFFFF, 0x3FFF) : new BranchRangeWalker(nu, anchor, parse, this, 0xFFFF, 0xFF);
		}

		@Override
		public boolean allowsContinue() {
			return false;
		}

		private final CellRange[] extraBounds;

		boolean active;

		BranchRangeWalker walker;

		/** Reinitializes the ranges. */
		void prepare(int row, int col, CellRange anchor) {
			// Each block starts from just the anchor; the walker's origin and the extra bounds are
			// merged only while active.
			reset(-1);
			addRange(anchor);
			if (walker != null) {
				walker.reset(row, col, anchor);
				if (active) {
					CellRange resolve = walker.origin;
					mergeInto(resolve.firstRow, resolve.firstColumn, resolve.lastRow, resolve.lastColumn, null);
				}
			}
			if (!active || extraBounds == null)
				return;
			for (int a = 0; a < extraBounds.length; a++) {
				anchor = extraBounds[a];
				mergeInto(anchor.firstRow, anchor.firstColumn, anchor.lastRow, anchor.lastColumn, null);
			}
		}
	}
}
