package app.layout;

/*
 * Table of run records, each pairing a record state with its
 * list of cell values.
 */
class RunTable extends IndexSet implements CodeSet
{
	private final ElementList2 source;
	private final RunList runs;
	private CacheTable parent;
	private int defaultSize;

	/**
	 * range becomes the cell capacity of records added by insertEntry with a negative mode.
	 */
	RunTable(int capacity, int range, CacheTable parent, ElementList2 source)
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

	@Override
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

	@Override
	public int count()
	{
		return runs.size();
	}

	@Override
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

	@Override
	public void setParent(CacheTable parent)
	{
		this.parent = parent;
	}

	@Override
	public int indexOf(int expectedPos, int fm)
	{
		return ArrayOps.search(runs, expectedPos, fm);
	}

	@Override
	public int indexOfFrom(int expectedPos, int fm)
	{
		return ArrayOps.search(runs, expectedPos, fm);
	}

	@Override
	public int indexOfAny(int fm)
	{
		return ArrayOps.search(runs, fm, -1);
	}

	@Override
	public IndexIterator iterateAll()
	{
		return runs.newCursor(this);
	}

	@Override
	public int mapIndex(int pos)
	{
		return pos;
	}

	@Override
	public void resize(int count, int size)
	{
		runs.setSize(count, size);
	}

	@Override
	public int mapSlot(int p)
	{
		return p;
	}

	@Override
	public int insertRun(int startIndex, int len, int value)
	{
		return runs.insertAt(startIndex, len, value);
	}

	@Override
	public int removeRange(int start, int count)
	{
		return runs.removeRange(start, count);
	}

	@Override
	public void removeAt(int index)
	{
		runs.removeAt(index);
	}

	@Override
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

	/**
	 * Cursor over a single record; all reads and writes go straight to that record.
	 */
	private class RunCursor extends ChunkReader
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
			return run.ranges[x].span;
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
			return run.ranges[index].ref;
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
			run.ranges[index].ref = value;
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
					rng.value = owner.source.getItem(id);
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
			return run.setRange(packedBounds, gen);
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
				run.ranges[i].span += (short)amount;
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

		@Override
		public int keyOf(int index)
		{
			return ranges[index].span;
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
