package app.layout;

/*
 * Table of run records, each pairing a record state with its
 * list of cell values.
 */
class RunTable extends IndexSet implements CodeSet
{
	private final Chunk source;
	private final RunList runs;
	private CacheTable parent;
	private int defaultSize;

	/**
	 * range becomes the cell capacity of records added by insertEntry with a negative mode.
	 */
	RunTable(int capacity, int range, CacheTable parent, Chunk source)
	{
		this.parent = parent;
		this.source = source;
		runs = new RunList(capacity);
		defaultSize = range;
	}

	/*
	 * Builds a run record from a reader; modes 2 and 4 share the
	 * reader's state, mode 0 copies each cell.
	 */
	private RunRecord readRuns(ChunkReader p, int flags)
	{
		// fetchRecord may fill and return data, or return an object it already holds; the identity
		// check below tells the two apart.
		RecordState data = new RecordState();
		RecordState r = p.read(data, 15);

		// Modes 2 and 4 keep the reader's state object, so later edits on either side are seen by
		// both; other modes copy into a fresh state.
		if (flags == 2 ||
			flags == 4 ||
			r == data)
			data = r;
		else
			data.copyFrom(r);

		// The cell array is sized to exactly the reader's cell count, e.g. 3 cells give a 3-slot
		// array and count 3.
		int f = p.getCount();
		RunRecord res = new RunRecord(data, f);

		if (f > 0)
		{
			IndexIterator ic = p.iterate(-1, -1, false);
			CellValue3 n = new CellValue3();
			CellValue3 v;

			for (int i = 0; i < f; i++)
			{
				v = p.cellAt(ic.next(), n, 7);

				// The reader filled the scratch cell, which now belongs to the record; a new
				// scratch is needed or every slot would point at one object.
				if (v == n)
				{
					res.ranges[i] = n;
					n = new CellValue3();
					continue;
				}

				// Mode 0 copies a cell the reader returned as its own; other modes store that cell
				// object itself, shared with the reader.
				if (flags == 0)
				{
					n.copyFrom(v);
					res.ranges[i] = n;
					n = new CellValue3();
				}
				else
				{
					res.ranges[i] = v;
				}
			}

			// Set only after all slots are filled; when f is 0 count is left untouched.
			res.count = f;
		}

		return res;
	}

	@Override
	public void setBounds(
		int startIndex, int endIndex,
		int startCol, int endCol)
	{
		// Row bounds go to the list and column bounds to every record.
		runs.setRange(startIndex, endIndex);

		for (int i = 0; i < runs.count; i++)
			runs.records[i].setRange(startCol, endCol);
	}

	// the run table's own operation (the row index API it was written against; not in IndexSet)
	public int locate(int pos, boolean add)
	{
		return runs.stepIndex(pos, add);
	}

	@Override
	public RecordState getRecord(int index, RecordState state, int mode)
	{
		// Ignores state and mode and returns the live state, so writes by the caller change the
		// table.
		return runs.records[index].props;
	}

	@Override
	public void putRecord(int index, RecordState r, int mode)
	{
		RecordState m = runs.records[index].props;

		// Passing the stored object back needs no copy.
		if (m != r)
			m.copyFields(r, mode);
	}

	@Override
	public boolean isExpandable()
	{
		return false;
	}

	@Override
	public ChunkReader getChild(int pos)
	{
		// The cursor wraps the stored record, not a copy, so edits through it change the table.
		return new RunCursor(this, pos, runs.records[pos]);
	}

	@Override
	public int getSlotCount(int index)
	{
		return runs.records[index].props.code;
	}

	@Override
	public void setSlot(int pos, int index)
	{
	}


	@Override
	public byte getByteAt(int i, int p)
	{
		if (p == 0)
			return runs.records[i].props.flags;
		else
			return runs.records[i].props.extFlags;
	}

	@Override
	public void clearSlot(int index, int value)
	{
		// Cast to short, so values outside that range wrap, e.g. 40000 is stored as -25536.
		runs.records[index].props.code = (short)value;
	}

	// the run table's own operation (not in IndexSet)
	public int count()
	{
		return runs.size();
	}

	// the run table's own operation (not in IndexSet)
	public int getRunIndex(int index)
	{
		return runs.records[index].props.index;
	}

	/** The key (row index) of the record at position, the code the list cursors range over. */
	@Override
	public int codeAt(int position)
	{
		return getRunIndex(position);
	}

	@Override
	public IndexIterator iterate(int startPos, int startIndex, boolean dir)
	{
		return runs.newCursorRange(this, startPos, startIndex, dir);
	}

	// the run table's own operation (not in IndexSet)
	public void setParent(CacheTable parent)
	{
		this.parent = parent;
	}

	// the run table's own operation (not in IndexSet)
	public int indexOf(int expectedPos, int fm)
	{
		return ArrayOps.search(runs, expectedPos, fm);
	}

	// the run table's own operation (not in IndexSet)
	public int indexOfFrom(int expectedPos, int fm)
	{
		return ArrayOps.search(runs, expectedPos, fm);
	}

	// the run table's own operation (not in IndexSet)
	public int indexOfAny(int fm)
	{
		return ArrayOps.search(runs, fm, -1);
	}

	// the run table's own operation (not in IndexSet)
	public IndexIterator iterateAll()
	{
		return runs.newCursor(this);
	}

	// the run table's own operation (not in IndexSet)
	public int mapIndex(int pos)
	{
		return pos;
	}

	// the run table's own operation (not in IndexSet)
	public void resize(int count, int size)
	{
		runs.setSize(count, size);
	}

	// the run table's own operation (not in IndexSet)
	public int mapSlot(int p)
	{
		return p;
	}

	// the run table's own operation (not in IndexSet)
	public int insertRun(int startIndex, int len, int value)
	{
		return runs.insertAt(startIndex, len, value);
	}

	// the run table's own operation (not in IndexSet)
	public int removeRange(int start, int count)
	{
		return runs.removeRange(start, count);
	}

	// the run table's own operation (not in IndexSet)
	public void removeAt(int index)
	{
		runs.removeAt(index);
	}

	// the run table's own operation (not in IndexSet)
	public void shiftIndex(int start, int amount)
	{
		// Adds amount to the index of every record from start on, e.g. start 2, amount 3 turns
		// indexes 5, 6, 7 at positions 2 to 4 into 8, 9, 10.
		for (int i = start; i < runs.count; i++)
			runs.records[i].props.index += amount;
	}

	@Override
	public int insertInto(int position, ChunkReader source, int mode)
	{
		// A run cursor source in mode 2 or 4 inserts its record object itself, shared by both
		// tables; otherwise readRuns builds a record.
		if (mode == 2 || mode == 4)
		{
			if (source instanceof RunCursor)
				return runs.insertRecord(position, ((RunCursor)source).run);
		}

		return runs.insertRecord(position, readRuns(source, mode));
	}

	@Override
	public int insertEntry(int pos, RecordState item, int mode)
	{
		// The item is copied; a negative mode gives a record with defaultSize capacity.
		return runs.insertRecord(pos,
			new RunRecord(
				new RecordState(item),
				mode < 0 ? defaultSize : mode));
	}

	@Override
	public ChunkReader getChildFor(Object o)
	{
		// o must be a RunRecord or the cast throws; index -1 leaves the cursor unpositioned until
		// seekTo.
		return new RunCursor(this, -1, (RunRecord)o);
	}

	@Override
	public void setByte(int index, int position, byte value)
	{
		if (position == 0)
			runs.records[index].props.flags = value;
		else
			runs.records[index].props.extFlags = value;
	}

	/** The cursor over the record at position (getChild). */
	ChunkReader get(int position)
	{
		return getChild(position);
	}

	/** Drops every record, keeping room for capacity records (-1: the room there is). */
	void clear(int capacity)
	{
		runs.setSize(0, capacity < 0 ? runs.records.length : capacity);
	}

	// ---- IndexSource: the records as a sorted index of their row numbers

	@Override
	public int search(int key, int hint)
	{
		return ArrayOps.search(runs, key, hint);
	}

	@Override
	public int findInRange(int key, int from, int to)
	{
		return ArrayOps.search(runs, key, from);
	}

	@Override
	public int nextIndex(int from, boolean backwards)
	{
		return runs.stepIndex(from, backwards);
	}

	@Override
	public int indexAt(int key, int index)
	{
		return search(key, index);
	}

	/**
	 * Cursor over a single record; all reads and writes go straight to that record.
	 */
	private class RunCursor extends ChunkReader implements CodeSet
	{
		private RunTable owner;
		private int index;
		RunRecord run;

		RunCursor(RunTable owner, int index, RunRecord run)
		{
			this.owner = owner;
			this.index = index;
			this.run = run;
		}

		/**
		 * Merging a record into itself changes nothing. Modes 2 and 4 share the other's array;
		 * otherwise the other's cells are inserted after clearing count. Always returns 0.
		 */
		public int mergeFrom(RunCursor other, int flags)
		{
			if (other.run == run)
				return 0;

			if (flags == 2 ||
				flags == 4)
			{
				run.ranges = other.run.ranges;
			}
			else if (run.ranges != other.run.ranges)
			{
				run.count = 0;
				run.insertArray(0, other.run.ranges,
					0, other.run.count);

				return 0;
			}

			run.count = other.run.count;

			return 0;
		}

		@Override
		public RecordState read(RecordState r, int mode)
		{
			RecordState own = run.props;

			// Fills r from the record's state but returns the record's own state, so readRuns sees
			// a result different from the object it passed.
			if (r != own)
			{
				r.copyFields(own, mode);
				r = run.props;
			}

			return r;
		}

		@Override
		public int spanAt(int x)
		{
			return run.ranges[x].code;
		}

		@Override
		public void setByte(int p, byte v)
		{
			if (p == 0)
				run.props.flags = v;
			else
				run.props.extFlags = v;
		}

		@Override
		public int findIndex(int pos, boolean add)
		{
			return run.stepIndex(pos, add);
		}

		@Override
		public void putCell(int i, CellValue3 n)
		{
			CellValue3 c = run.ranges[i];

			// Always copies with flag 4; putCellWith takes the flags from the caller.
			if (c != n)
				c.copyPartial(n, 4);
		}

		@Override
		public void putCellWith(int i, CellValue3 n, int flags)
		{
			CellValue3 c = run.ranges[i];

			if (n != c)
				c.copyPartial(n, flags);
		}

		@Override
		public void write(RecordState r, int mode)
		{
			RecordState own = run.props;

			if (r != own)
				own.copyFields(r, mode);
		}

		@Override
		public CellValue3 getCell(int i, CellValue3 r)
		{
			return run.ranges[i];
		}

		@Override
		public boolean isRandomAccess()
		{
			return true;
		}

		@Override
		public boolean isSeekable()
		{
			return true;
		}

		@Override
		public int nextIndex()
		{
			// Searches the owner from the current index for this record's index; on a miss it
			// returns -1 and keeps the current record.
			index = owner.indexOfFrom(run.props.index,
				index);

			if (index > -1)
				run = owner.runs.records[index];

			return index;
		}

		@Override
		public void seekTo(int position)
		{
			index = position;
			// position must be within the records array.
			run = owner.runs.records[index];
		}

		@Override
		public int getRef(int index)
		{
			return run.ranges[index].index;
		}

		@Override
		public void reset()
		{
		}

		@Override
		public int getIndex()
		{
			return run.props.index;
		}

		@Override
		public int getKind(int i)
		{
			return run.ranges[i].type;
		}

		@Override
		public int getStatus()
		{
			return run.props.status;
		}

		@Override
		public int getCount()
		{
			return run.count;
		}

		@Override
		public void adjustCount(int firstIndex, int secondIndex)
		{
			run.setSize(firstIndex, secondIndex);
		}

		@Override
		public int getCode()
		{
			return run.props.code;
		}

		@Override
		public int insertCells(int pos, CellValue3[] array,
			int offset, int count)
		{
			return run.insertArray(pos, array, offset, count);
		}

		@Override
		public Object getValue(int i)
		{
			return run.ranges[i].value;
		}

		@Override
		public void setRef(int index, int value)
		{
			run.ranges[index].index = value;
		}

		@Override
		public int insertRun(int startIndex, int len, int value)
		{
			return run.insertAt(startIndex, len, value);
		}

		@Override
		public Object getHandle()
		{
			return run;
		}

		@Override
		public void setStatus(int status)
		{
			run.props.status = status;
		}

		@Override
		public int getLength(int i)
		{
			// Kind 4 cells hold an ExprNode and kind 5 a ArrayValue2; any other kind gives -1.
			CellValue3 rng = run.ranges[i];

			switch (rng.type)
			{
				case 4:
					return ((FormulaToken2)rng.value).offset;
				case 5:
					return ((ArrayValue2)rng.value).index;
				default:
					return -1;
			}
		}

		/*
		 * Replaces the value of a kind 4 or kind 5 cell with the
		 * entry looked up by id in the owner's tables.
		 */
		@Override
		public void resolveValue(int i, int id)
		{
			CellValue3 rng = run.ranges[i];

			// Cells of other kinds keep their value.
			switch (rng.type)
			{
				case 4:
					rng.value = owner.parent.getAt(id);
					break;
				case 5:
					rng.value = owner.source.get(id);
					break;
			}
		}

		@Override
		public void setCode(int code)
		{
			run.props.code = (short)code;
		}

		@Override
		public boolean setRange(int packedBounds, int gen)
		{
			return run.setRange(packedBounds, gen, true);
		}

		@Override
		public int indexOf(int expectedPos, int fm)
		{
			return ArrayOps.search(run, expectedPos, fm);
		}

		@Override
		public int indexOfFrom(int expectedPos, int fm)
		{
			return ArrayOps.search(run, expectedPos, fm);
		}

		@Override
		public int indexOfAny(int fm)
		{
			return ArrayOps.search(run, fm, -1);
		}

		@Override
		public IndexIterator iterateAll()
		{
			return run.newCursor(this);
		}

		@Override
		public int mapIndex(int pos)
		{
			return pos;
		}

		@Override
		public IndexIterator iterate(int i, int start, boolean dir)
		{
			return run.newCursorRange(this, i, start, dir);
		}

		@Override
		public void removeAt(int index)
		{
			run.removeAt(index);
		}

		@Override
		public int removeRange(int start, int count)
		{
			return run.removeRange(start, count);
		}

		@Override
		public void shiftIndex(int start, int amount)
		{
			// amount is cast to short before adding, so 70000 adds 4464.
			for (int i = start; i < run.count; i++)
				run.ranges[i].code += (short)amount;
		}

		@Override
		public byte getByte(int p)
		{
			if (p == 0)
				return run.props.flags;
			else
				return run.props.extFlags;
		}

		@Override
		public int insertFrom(int position, ChunkReader source,
			int start, int flags, int mode)
		{
			// flags is the number of cells to take; below 1 nothing is inserted and position comes
			// back unchanged.
			if (flags < 1)
				return position;

			if (source instanceof RunCursor)
			{
				RunCursor p = (RunCursor)source;

				// The whole array is shared only in mode 2 or 4, when all source cells are taken
				// and this record is empty; that path returns 0, not a position.
				if ((mode == 2 || mode == 4) &&
					flags == p.run.count && run.count == 0)
				{
					run.ranges = p.run.ranges;
					run.count = flags;

					return 0;
				}

				// A negative start means the first cell.
				return run.insertArray(position, p.run.ranges,
					start < 0 ? 0 : start, flags);
			}

			return super.insertFrom(position, source, start, flags, mode);
		}

		@Override
		public int insertCell(int pos, CellValue3 n)
		{
			// The cell is copied, so later changes to n do not reach the record.
			return run.insertRecord(pos, new CellValue3(n));
		}

		@Override
		public int assignFrom(ChunkReader source, int mode)
		{
			if (source instanceof RunCursor)
				return mergeFrom((RunCursor)source, mode);
			else
			{
				// count is cleared first so the source replaces the cells instead of adding to
				// them.
				run.count = 0;
				return super.insertFrom(0, source, -1, source.getCount(), mode);
			}
		}

		@Override
		public CellValue3 cellAt(int i, CellValue3 n, int depth)
		{
			// Ignores n and depth and never returns n, so readRuns copies in mode 0 and shares
			// otherwise.
			return run.ranges[i];
		}

		// ---- ChunkReader under its other names (the packed page's, the single-cell store's and
		// the row readers'), each the record operation above that does the same thing: the
		// record's state is the row (flags bytes, index = row number, code = height, status =
		// style), its cells are kept by column (code) with their style in index.

		@Override public int getStart() { return 0; }
		@Override public int getFlags(int i) { return getByte(i); }
		@Override public void setFlags(int i, int v) { setByte(i, (byte) v); }
		@Override public int getWord(int index) { return getByte(index); }
		@Override public void setWord(int index, int value) { setByte(index, (byte) value); }
		@Override public byte readByteAt(int off) { return getByte(off); }
		@Override public int getWidth() { return getIndex(); }
		@Override public int getFrameSize() { return getIndex(); }
		@Override public int getHeight() { return getCode(); }
		@Override public int readFirstValue() { return getCode(); }
		@Override public void setHeight(int val) { setCode(val); }
		@Override public void setShortValue(int value) { setCode(value); }
		@Override public int plen() { return getStatus(); }
		@Override public int getStyleIndex() { return getStatus(); }
		@Override public void setLength(int len) { setStatus(len); }
		@Override public void setStyleIndex(int index) { setStatus(index); }
		@Override public RecordState fillHeader(RecordState e, int posMask) { return read(e, posMask); }
		@Override public void setHeader(RecordState e, int mask) { write(e, mask); }

		/** The column of the cell at position i. */
		@Override public int getType(int i) { return spanAt(i); }
		@Override public int readIndexAt(int pos) { return spanAt(pos); }
		@Override public int getColumn(int pos) { return spanAt(pos); }
		@Override public int codeAt(int position) { return spanAt(position); }

		/** The style index of the cell at position i. */
		@Override public int lengthOf(int pos) { return getRef(pos); }
		@Override public int getCellStyle(int pos) { return getRef(pos); }
		@Override public void setSlotValue(int pos, int nsize) { setRef(pos, nsize); }
		@Override public void setEntryStyle(int pos, int styleIndex) { setRef(pos, styleIndex); }

		@Override public int valueKindSize(int pos) { return getKind(pos); }
		@Override public int getCellFlags(int pos) { return getKind(pos); }
		@Override public Object getConstant(int pos) { return getValue(pos); }
		@Override public int getSubIndex(int i) { return getLength(i); }
		@Override public int getIntValue(int pos) { return getLength(pos); }
		@Override public int getStringIndex(int pos) { return getLength(pos); }

		/** Sets the reference kept in the value of a formula (kind 4) or array (kind 5) cell; other kinds have none. */
		@Override
		public void setSubIndex(int i, int v)
		{
			CellValue3 c = run.ranges[i];
			switch (c.type)
			{
				case 4:
					((FormulaToken2) c.value).offset = v;
					break;
				case 5:
					((ArrayValue2) c.value).index = v;
					break;
				default:
					break;
			}
		}

		@Override public void setIntValue(int pos, int value) { setSubIndex(pos, value); }
		@Override public void setStringIndex(int pos, int index) { setSubIndex(pos, index); }

		@Override public CellValue3 getValue(int index, CellValue3 e) { return getCell(index, e); }
		@Override public CellValue3 readEntryInto(int pos, CellValue3 nd, int flags) { return cellAt(pos, nd, flags); }
		@Override public void copyCell(int row, CellValue3 cell) { putCell(row, cell); }
		@Override public void setEntry(int pos, CellValue3 e) { putCell(pos, e); }
		@Override public void copyCellPartial(int row, CellValue3 cell, int field) { putCellWith(row, cell, field); }
		@Override public void setValueAt(int insertionPoint, CellValue3 value, int setMask) { putCellWith(insertionPoint, value, setMask); }

		/** Writes every part of cell over the cell at position i; returns i. */
		@Override
		public int store(int i, CellValue3 cell)
		{
			putCellWith(i, cell, 7);
			return i;
		}

		/** Inserts the cell at position (a negative or past-the-end position appends); returns its position. */
		@Override
		public int setOrAppend(int position, CellValue3 value)
		{
			return insertCell(position < 0 || position > run.count ? run.count : position, value);
		}

		@Override public int storeAll(int start, CellValue3[] data, int idx, int count) { return insertCells(start, data, idx, count); }
		@Override public int insertAll(int position, CellValue3[] values, int fromPos, int len) { return insertCells(position, values, fromPos, len); }
		@Override public void addToCount(int i, int delta) { shiftIndex(i, delta); }
		@Override public void addToValues(int fromPos, int delta) { shiftIndex(fromPos, delta); }

		@Override public int loadFrom(int rowIdx, ChunkReader src, int fromIdx, int fromStamp, int rangeLen) { return copyFrom(rowIdx, src, fromIdx, fromStamp, rangeLen); }

		/** Removes the cells at positions startIdx to endIdx. */
		@Override public void clearRange(int startIdx, int endIdx) { removeRange(startIdx, endIdx - startIdx + 1); }
		@Override public void deleteRange(int position, int length) { removeRange(position, length); }

		/** Drops every cell; the record state stays. */
		@Override public void clear() { run.setSize(0, run.ranges.length); }
		@Override public void truncateTo(int newSize) { clear(); }

		/** Gives back the array room beyond minCapacity cells (and beyond the cells held). */
		@Override public void trim(int minCapacity) { run.setSize(run.count, Math.max(Math.max(0, minCapacity), run.count)); }
		@Override public void release(int stamp) { trim(stamp); }

		@Override
		public boolean tryReclaim(int freeMin, int freeThresh)
		{
			trim(run.count);
			return true;
		}

		/** Each cell is one object of the record's array. */
		@Override public int sizeOf(int row) { return 1; }
		@Override public int countInRow(int row) { return getCount(); }
		@Override public int findCell(int row, int col) { return row == getIndex() ? positionOf(col) : -1; }

		/** The position of column col, or -insertionPoint - 1. */
		@Override public int positionOf(int col) { return indexOfAny(col); }
		@Override public int indexOf(int index) { return indexOfAny(index); }
		@Override public int searchForward(int index, int posHint) { return indexOf(index, posHint); }
		@Override public int findPosition(int index, int posHint) { return indexOf(index, posHint); }
		@Override public int binarySearch(int key, int firstHint, int secondHint) { return indexOf(key, firstHint); }
		@Override public int compareRange(int startIdx, int endIdx, int stampA) { return binarySearch(stampA, startIdx, endIdx); }
		@Override public int toIndex(int position) { return mapIndex(position); }

		/** The position next to pos, forwards or (isTail) back. */
		@Override public int previousIndex(int pos, boolean isTail) { return run.stepIndex(pos, isTail); }

		/** How many cells column col holds: one or none. */
		@Override public int getCount(int col) { return positionOf(col) >= 0 ? 1 : 0; }

		/** How many cells lie in the columns first to last (negative: open ends). */
		@Override
		public int count(int first, int last)
		{
			int from = first < 0 ? 0 : insertionOf(positionOf(first));
			int to = last < 0 ? run.count : insertionOf(positionOf(last)) + (positionOf(last) >= 0 ? 1 : 0);
			return Math.max(0, to - from);
		}

		private int insertionOf(int position)
		{
			return position < 0 ? -position - 1 : position;
		}

		@Override public int countAt(int a, int b) { return count(a, b); }
		@Override public int hasRange(int startIdx, int endIdx) { return count(startIdx, endIdx); }
		@Override public boolean isEmptyRange(int startIdx, int endIdx) { return count(startIdx, endIdx) == 0; }

		/** The last position before pos (pos negative: the last), skipping cells without a value when nonEmpty is set. */
		@Override
		public int lastPosition(int pos, boolean nonEmpty)
		{
			int p = previousIndex(pos, true);
			while (nonEmpty && p >= 0 && getKind(p) == 0)
				p = previousIndex(p, true);
			return p;
		}

		/** Walks the positions startIdx to endIdx (negative: open ends), from the last when descending. */
		@Override
		public IndexIterator rangeIterator(int startIdx, int endIdx, boolean descending)
		{
			return descending ? new ForwardRangeCursor(this, -1, startIdx, -1, endIdx, 1)
				: new StepCursor(this, -1, startIdx, -1, endIdx, 1);
		}

		@Override public IndexIterator createEmpty() { return rangeIterator(-1, -1, false); }
		@Override public IndexIterator fullRange() { return createEmpty(); }
		@Override public IndexIterator indexes() { return createEmpty(); }
		@Override public IndexIterator cellIterator() { return createEmpty(); }
		@Override public IndexIterator subRangeCursor(int fromPos, int toPos, boolean inclusive) { return rangeIterator(fromPos, toPos, !inclusive); }
		@Override public IndexIterator reverseIndexes(int first, int last, boolean nonEmpty) { return rangeIterator(first, last, true); }
		@Override public IndexIterator query(int min, int max, int limit, int offs, boolean dir) { return rangeIterator(limit, offs, !dir); }

		/** Walks the columns of the cells in order. */
		@Override
		public IndexIterator keys()
		{
			int[] columns = new int[run.count];
			for (int i = 0; i < columns.length; i++)
				columns[i] = spanAt(i);
			return new FixedColumns(columns);
		}

		// the record as a sorted index of its cells' columns (the cursors walk it)
		@Override public int search(int key, int hint) { return ArrayOps.search(run, key, hint); }
		@Override public int findInRange(int key, int from, int to) { return ArrayOps.search(run, key, from); }
		@Override public int nextIndex(int from, boolean backwards) { return run.stepIndex(from, backwards); }
		@Override public int indexAt(int key, int index) { return search(key, index); }

		/** The record's table moves on to the next record (nextIndex); switchPage positions it at a record. */
		@Override public int advance() { return nextIndex(); }
		@Override public void advanceCursor() { nextIndex(); }
		@Override public void switchPage(int vnew) { seekTo(vnew); }

		/** Moves the cursor to the record at position pos; -1 leaves it where it is (nothing is cached). */
		@Override
		public void setCursor(int pos)
		{
			if (pos >= 0)
				seekTo(pos);
			else
				reset();
		}

		/** The record's position in its table; negative while the cursor is not positioned. */
		@Override public int getSlot() { return index; }

		/** The record is live: its readers see every change as it is made, so there is nothing to mark. */
		@Override public void markChanged() { }

		/** The record itself, from which readRowAt (getChildFor) makes a cursor again. */
		@Override public Object saveState() { return getHandle(); }
		@Override public Object getPointer() { return getHandle(); }
		@Override public Object getNullValue() { return null; }
		@Override public void setConstants(CacheTable arr) { owner.setParent(arr); }
		@Override public boolean allowsDuplicates() { return false; }
		@Override public boolean isFixedWidth() { return true; }
		@Override public boolean isContiguous() { return false; }
		@Override public boolean isSparse() { return true; }
		@Override public boolean storesObjects() { return true; }
		@Override public boolean isWritable() { return true; }
		@Override public boolean isReadOnly() { return false; }
	}

	/** A walk over a fixed list of columns (a record's keys). */
	private static final class FixedColumns implements IndexIterator
	{
		private final int[] columns;
		private int next;

		FixedColumns(int[] columns)
		{
			this.columns = columns;
		}

		@Override
		public int next()
		{
			return next < columns.length ? columns[next++] : -next - 1;
		}

		@Override
		public void reset()
		{
			next = 0;
		}

		@Override
		public void seek(int key)
		{
			next = 0;
			while (next < columns.length && columns[next] < key)
				next++;
		}

		@Override
		public void seek(int key, int index)
		{
			if (key >= 0)
				seek(key);
			else
				reset();
		}
	}

	private class RunList extends ListCursorBase
	{
		/**
		 * keyOf gives each record's index as its key.
		 */
		RunRecord[] records;

		RunList(int capacity)
		{
			records = new RunRecord[capacity];
		}

		/** Keeps only the records of the rows first to last (a negative bound leaves that end open). */
		void setRange(int first, int last)
		{
			for (int i = count - 1; i >= 0; i--)
			{
				int key = keyOf(i);
				if ((first >= 0 && key < first) || (last >= 0 && key > last))
					removeAt(i);
			}
		}

		/** Inserts len records without cells for the rows value, value + 1 ... at position start; returns start. */
		int insertAt(int start, int len, int value)
		{
			for (int k = 0; k < len; k++)
			{
				RecordState state = new RecordState();
				state.index = value + k;
				insertRecord(start < 0 ? count : start + k, new RunRecord(state, defaultSize));
			}
			return start;
		}

		@Override
		public int keyOf(int index)
		{
			return records[index].props.index;
		}

		@Override
		protected void setArray(Object[] n)
		{
			records = (RunRecord[])n;
		}

		@Override
		protected Object[] getArray()
		{
			return records;
		}

		@Override
		protected Object[] newArray(int size)
		{
			return new RunRecord[size];
		}
	}

	/**
	 * Cells are keyed by span.
	 */
	private class RunRecord extends ListCursorBase
	{
		CellValue3[] ranges;
		RecordState props;

		RunRecord(RecordState data, int capacity)
		{
			this.props = data;
			this.ranges = new CellValue3[capacity];
		}

		/** Keeps only the cells of the columns first to last (a negative bound leaves that end open); whether any went. */
		boolean setRange(int first, int last)
		{
			int before = count;
			for (int i = count - 1; i >= 0; i--)
			{
				int key = keyOf(i);
				if ((first >= 0 && key < first) || (last >= 0 && key > last))
					removeAt(i);
			}
			return count != before;
		}

		/**
		 * Keeps only the cells of the columns packed in bounds (the first column in the low 16 bits,
		 * the last in the high 16 bits; 0xFFFF leaves that end open); whether any went. gen is the
		 * change count of the caller's view and does not change the bounds.
		 */
		boolean setRange(int packedBounds, int gen, boolean packed)
		{
			int first = packedBounds & 0xFFFF;
			int last = (packedBounds >>> 16) & 0xFFFF;
			return setRange(first == 0xFFFF ? -1 : first, last == 0xFFFF ? -1 : last);
		}

		/** Inserts len cells without a value for the columns value, value + 1 ... at position start; returns start. */
		int insertAt(int start, int len, int value)
		{
			for (int k = 0; k < len; k++)
			{
				CellValue3 cell = new CellValue3();
				cell.code = (short) (value + k);
				insertRecord(start < 0 ? count : start + k, cell);
			}
			return start;
		}

		@Override
		public int keyOf(int index)
		{
			return ranges[index].code;
		}

		@Override
		protected void setArray(Object[] n)
		{
			ranges = (CellValue3[])n;
		}

		@Override
		protected Object[] getArray()
		{
			return ranges;
		}

		@Override
		protected Object[] newArray(int size)
		{
			return new CellValue3[size];
		}
	}
}
