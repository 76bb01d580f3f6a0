/*
 * Cursor over a window of positions, base to maxPos, in a SortedEntries table. Only entries whose
 * value for the format differs from the empty value are visited. The constructor finds the table
 * indices bounding the window. A single entry is settled at once, while a wider span is trimmed
 * lazily by scanFrom on the first bound query. Reported positions are block length minus base.
 * Callers step through values with reset followed by repeated isEmptyRange calls, or probe with
 * hasIndex. Both record the last hit in currentValue and cachedNext.
 */
package app.layout;

class RangeCursor extends BaseCursor2 {
	private final SortedEntries table;
	private final int base;
	private final int maxPos;
	private final short format;
	private int firstPos;
	private int lastPos;
	/**
	 * Relative position of the last entry found. It is -1 until a hit, and stride and capacity
	 * both return it.
	 */
	private int cachedNext = -1;
	private Operand currentValue;
	private boolean initialized = false;
	private int lowIndex;
	private int highIndex;
	private int index;

	/**
	 * Copies every cursor field and shares the table. A null ctx keeps the source's context.
	 */
	private RangeCursor(RangeCursor from, EvalContext ctx) {
		super(ctx == null ? from.context : ctx, from.emptyValue);
		this.table = from.table;
		this.base = from.base;
		this.maxPos = from.maxPos;
		this.format = from.format;
		this.cachedNext = from.cachedNext;
		this.initialized = from.initialized;
		this.lowIndex = from.lowIndex;
		this.highIndex = from.highIndex;
		this.firstPos = from.firstPos;
		this.lastPos = from.lastPos;
		this.currentValue = from.currentValue;
	}

	public RangeCursor(EvalContext ctx, SortedEntries entries, int format, int first, int last) {
		super(ctx, entries.emptyValue);
		this.table = entries;
		this.base = first;
		this.maxPos = last;
		this.format = (short) format;
		int foundPos = entries.find(first);
		lowIndex = foundPos;
		if (lowIndex < 0) {
			// A negative find result r becomes -r - 1 here and -r - 2 for the high end. For
			// example, find returning -4 gives lowIndex 3 but highIndex 2.
			lowIndex = -lowIndex - 1;
		}
		foundPos = entries.find(last);
		highIndex = foundPos;
		if (highIndex < 0) {
			highIndex = -highIndex - 2;
		}
		// highIndex below lowIndex means no entry lies in the window, so control falls through to
		// the -1 markers.
		if (highIndex < lowIndex) {
			initialized = true;
		} else if (highIndex == lowIndex) {
			initialized = true;
			RecordBlock block = entries.get(lowIndex);
			// A non-empty single entry fixes both bounds at once. Block length 12 with first 10
			// gives position 2. An empty value falls through to -1.
			this.currentValue = valueFor(block, format);
			if (this.currentValue != emptyValue) {
				foundPos = block.getLength() - first;
				lastPos = firstPos = foundPos;
				cachedNext = firstPos;
				return;
			}
		} else {
			// These bounds are provisional. initialized stays false so that scanFrom trims empty
			// entries at either end later, and index sits one before lowIndex for isEmptyRange.
			lastPos = entries.get(highIndex).getLength() - first;
			int current = lowIndex;
			firstPos = entries.get(current).getLength() - first;
			index = lowIndex - 1;
			return;
		}
		// -1 in all four fields marks an empty cursor. width and offset then report -1, and
		// isEmptyRange returns false.
		lastPos = firstPos = highIndex = lowIndex = -1;
	}

	private void scanFrom() {
		initialized = true;
		// Walks forward to the first non-empty entry, then backward from highIndex to the last
		// non-empty one above it. If none is found above, the range collapses to that single entry
		// and cachedNext is set.
		for (int i = index = lowIndex; index <= highIndex; index = ++i) {
			RecordBlock block = table.get(index);
			currentValue = valueFor(block, format);
			if (currentValue != emptyValue) {
				lowIndex = index;
				firstPos = block.getLength() - base;
				for (index = highIndex; index > lowIndex; index--) {
					block = table.get(index);
					currentValue = valueFor(block, format);
					if (currentValue != emptyValue) {
						highIndex = index;
						lastPos = block.getLength() - base;
						return;
					}
				}
				cachedNext = lastPos = firstPos;
				highIndex = lowIndex;
				return;
			}
		}
		lastPos = firstPos = highIndex = lowIndex = -1;
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public int depth() {
		// For base 10 and maxPos 14 the depth is 5.
		return maxPos - base + 1;
	}

	@Override
	public boolean isFrozen() {
		return true;
	}

	@Override
	public int firstIndex() {
		if (!initialized)
			scanFrom();
		return firstPos;
	}

	@Override
	public boolean isReversed() {
		return initialized;
	}

	@Override
	public int height() {
		return depth();
	}

	@Override
	public int stride() {
		return cachedNext;
	}

	@Override
	public int capacity() {
		return cachedNext;
	}

	@Override
	public boolean isLinear() {
		return false;
	}

	@Override
	public Grid withBounds(int startPos, int startIndex, int endPos, int strideVal) {
		// An unchanged window returns this. Otherwise a new cursor covers base + startIndex onward
		// for endPos positions: base 10, startIndex 2 and endPos 3 give 12 to 14.
		if (startIndex == 0 && endPos == depth())
			return this;
		int newStart = startIndex + base;
		return new RangeCursor(context, table, format, newStart, newStart + endPos - 1);
	}

	@Override
	public int lastIndex() {
		if (!initialized)
			scanFrom();
		return lastPos;
	}

	@Override
	public Grid withOffsets(int startIndex, int startBase, int endPos, int strideVal) {
		// Looks up the exact position. A missing entry gives a constant cursor of the empty value.
		int pos = table.find(startIndex + base);
		if (pos < 0) {
			return new ConstantCursor(emptyValue, strideVal);
		}
		Operand value = valueFor(table.get(pos), format);
		return new ConstantCursor(value, strideVal);
	}

	@Override
	public int maxValue() {
		if (!initialized)
			scanFrom();
		return firstPos;
	}

	@Override
	public int endValue() {
		if (!initialized)
			scanFrom();
		return lastPos;
	}

	@Override
	public Operand rowAt(int rowIndex) {
		// Reads firstPos and lastPos without calling scanFrom, so before any bound query they hold
		// the constructor's provisional values. A position outside them gives null.
		if (rowIndex < firstPos || rowIndex > lastPos) {
			return null;
		} else if (firstPos == lastPos) {
			return currentValue;
		} else {
			int pos = table.find(rowIndex + base);
			if (pos < 0) {
				return emptyValue;
			}
			return valueFor(table.get(pos), format);
		}
	}

	@Override
	public Grid childAt(int pos) {
		int index = table.find(pos + base);
		if (index < 0) {
			return new ConstantCursor(emptyValue, 11);
		}
		Operand value = valueFor(table.get(index), format);
		return new ConstantCursor(value);
	}

	@Override
	public int width() {
		if (!initialized)
			scanFrom();
		return firstPos < 0 ? -1 : 0;
	}

	@Override
	public Operand values() {
		return currentValue;
	}

	@Override
	public Grid reversed() {
		return new RangeCursor(this, context);
	}

	@Override
	public Operand valueAt(int rowIndex, int colIndex) {
		return rowAt(rowIndex);
	}

	@Override
	public Grid subset(int startPos) {
		return this;
	}

	@Override
	public boolean isInside(int rowIndex, int colIndex) {
		return hasIndex(rowIndex);
	}

	@Override
	public boolean hasIndex(int targetPos) {
		// A single-entry range always answers true and sets index to 0. Otherwise the scan
		// restarts at lowIndex when the target lies before cachedNext, or continues from the next
		// index. It stops at the first non-empty entry at or past the target and updates
		// currentValue and cachedNext.
		if (targetPos > lastPos) {
			return false;
		}
		boolean result = false;
		if (firstPos == lastPos) {
			result = true;
			index = 0;
		} else if (cachedNext == targetPos) {
			result = true;
		} else {
			index = cachedNext > targetPos ? lowIndex : index + 1;
			targetPos += base;
			while (index <= highIndex) {
				RecordBlock block = table.get(index);
				if (block.getLength() >= targetPos) {
					currentValue = valueFor(block, format);
					if (currentValue != emptyValue) {
						result = true;
						cachedNext = block.getLength() - base;
						break;
					}
				}
				index++;
			}
		}
		return result;
	}

	@Override
	public void reset() {
		// The index is placed just before lowIndex, because isEmptyRange increments before
		// reading; a single-entry range uses 0, as a negative index marks it consumed.
		index = firstPos == lastPos ? 0 : (lowIndex > -1 ? lowIndex - 1 : 0);
	}

	@Override
	public Grid withFormat(EvalContext context) {
		return new RangeCursor(this, context);
	}

	@Override
	public int length2() {
		return 1;
	}

	@Override
	public int offset() {
		if (!initialized)
			scanFrom();
		return firstPos < 0 ? -1 : 0;
	}

	@Override
	public boolean isEmptyRange() {
		// Moves index to the next non-empty entry and stores its value and position, then returns
		// true. It returns false once entries run out or when the cursor is empty. A single-entry
		// range answers true once, and index -1 blocks further calls until reset.
		boolean result = false;
		if (firstPos < 0) {
			result = false;
		} else if (firstPos == lastPos) {
			if (index < 0) {
				result = false;
			} else {
				index = -1;
				result = true;
			}
		} else if (index < highIndex) {
			// Pre-increment, because reset leaves index one before the next entry to read.
			currentValue = valueFor(table.get(++index), format);
			if (currentValue != emptyValue) {
				result = true;
				cachedNext = table.get(index).getLength() - base;
			} else {
				do {
					index++;
					if (index > highIndex) {
						return false;
					}
					RecordBlock block = table.get(index);
					currentValue = valueFor(block, format);
				} while (currentValue == emptyValue);
				result = true;
				cachedNext = table.get(index).getLength() - base;
			}
		}
		return result;
	}

	@Override
	public int limit() {
		return 0;
	}
}
