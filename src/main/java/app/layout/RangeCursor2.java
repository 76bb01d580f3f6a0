/*
 * Walks the stored entries of one span of a RecordBlock, from startCol to endCol, using indexes
 * relative to startCol. hasIndex and isEmptyRange move a cursor from the block, pass over entries
 * that isSkipped rejects, and record the position in currentIndex and the entry in currentRange.
 * values builds an Operand from that entry on demand. computeBounds runs lazily from the bound
 * accessors and finds the first and last stored entries. Once it has run, a span with a single
 * entry is served through value.index and cachedRange without the cursor, while rowAt reads any
 * relative column straight from the block.
 */
package app.layout;

class RangeCursor2 extends BaseCursor2 {
    /**
     * Relative index of the entry last moved to; -1 before any move.
     */
    private int currentIndex = -1;
    private boolean computed = false;
    /**
     * Relative columns of the first and last stored entries, set by computeBounds; both are -1
     * when the span holds none.
     */
    private int minValue = -1;
    private int maxValue = -1;
    private final RecordBlock sheet;
    private final short startCol;
    private final short endCol;
    private final PageCursor cursor;
    private CellValue3 currentRange;
    /**
     * Operand built from currentRange; set to null on every move so values rebuilds it.
     */
    private Operand cachedRange;

    @Override
    public boolean isClosed() {
        return true;
    }

    @Override
    public boolean isReversed() {
        // Reports whether computeBounds has run.
        return this.computed;
    }

    @Override
    public boolean isFrozen() {
        return false;
    }

    @Override
    public boolean hasIndex(int i) {
        // Moves to relative index i, or to the first entry after it that isSkipped does not
        // reject, and returns whether one was found.
        int absoluteIndex;
        if (this.computed) {
            if (this.minValue < 0) {
                return false;
            }
            // At or before the first entry: with a single entry, value.index is set back to 0
            // instead of using the cursor; otherwise the cursor restarts and isEmptyRange takes
            // the first entry.
            if (i <= this.minValue) {
                if (this.minValue >= this.maxValue) {
                    this.value.index = 0;
                    return true;
                }
                this.cursor.reset();
                return isEmptyRange();
            }
            if (i > this.maxValue) {
                return false;
            }
            // Example: startCol 3 and i 2 seek column 5; if columns 5 and 6 are skipped and 7 is
            // not, currentIndex becomes 4.
            absoluteIndex = i + this.startCol;
        } else {
            if (i <= 0) {
                this.cursor.reset();
                return isEmptyRange();
            }
            absoluteIndex = i + this.startCol;
            if (absoluteIndex > this.endCol) {
                return false;
            }
        }
        // Already positioned at i, so the cursor is left where it is.
        if (this.currentIndex == i) {
            return true;
        }
        if (!this.cursor.seekTo(absoluteIndex)) {
            return false;
        }
        // The entry that seekTo lands on may be skipped; then the loop keeps taking entries while
        // the cursor reports more.
        if (!isSkipped(this.currentRange = this.cursor.current())) {
            this.currentIndex = this.currentRange.code - this.startCol;
            this.cachedRange = null;
            return true;
        }
        while (this.cursor.hasNext()) {
            if (!isSkipped(this.currentRange = this.cursor.current())) {
                this.currentIndex = this.currentRange.code - this.startCol;
                this.cachedRange = null;
                return true;
            }
        }
        return false;
    }

    @Override
    public void reset() {
        // Restarts the cursor unless a single stored entry is served without it. In that case only
        // value.index is set back to 0; an empty span needs nothing.
        if (!this.computed || this.minValue < this.maxValue) {
            this.cursor.reset();
        } else if (this.minValue > -1) {
            this.value.index = 0;
        }
    }

    @Override
    public int depth() {
        return 1;
    }

    @Override
    public int capacity() {
        return this.currentIndex;
    }

    @Override
    public int width() {
        if (!this.computed) {
            computeBounds();
        }
        return this.maxValue;
    }

    @Override
    public int height() {
        return length2();
    }

    @Override
    public int endValue() {
        if (!this.computed) {
            computeBounds();
        }
        // 0 when the span holds an entry, -1 when it is empty.
        return this.minValue < 0 ? -1 : 0;
    }

    @Override
    public int maxValue() {
        if (!this.computed) {
            computeBounds();
        }
        return this.minValue < 0 ? -1 : 0;
    }

    @Override
    public int limit() {
        return this.currentIndex;
    }

    @Override
    public int offset() {
        if (!this.computed) {
            computeBounds();
        }
        return this.minValue;
    }

    @Override
    public int stride() {
        return 0;
    }

    @Override
    public boolean isInside(int i, int index) {
        return hasIndex(index);
    }

    @Override
    public boolean isLinear() {
        return false;
    }

    @Override
    public Grid subset(int i) {
        // A constant cursor over the value at relative column i.
        return new ConstantCursor(valueFor(this.sheet, i + this.startCol), 11);
    }

    @Override
    public Grid childAt(int i) {
        return this;
    }

    @Override
    public int length2() {
        // Inclusive column count: columns 3..7 give 5.
        return (this.endCol - this.startCol) + 1;
    }

    @Override
    public boolean isEmptyRange() {
        // With a single entry, value.index acts as a one-shot flag. The first call after hasIndex
        // or reset has set it to 0 returns true and sets it to -1; later calls return false.
        if (this.computed) {
            if (this.minValue < 0) {
                return false;
            }
            if (this.minValue == this.maxValue) {
                CellValue3 cellValue = this.value;
                if (cellValue.index < 0) {
                    return false;
                }
                cellValue.index = -1;
                return true;
            }
        }
        // Otherwise takes the next entry that isSkipped does not reject, updating currentIndex and
        // clearing cachedRange.
        if (this.cursor.hasNext()) {
            if (!isSkipped(this.currentRange = this.cursor.current())) {
                this.currentIndex = this.currentRange.code - this.startCol;
                this.cachedRange = null;
                return true;
            }
            while (this.cursor.hasNext()) {
                if (!isSkipped(this.currentRange = this.cursor.current())) {
                    this.currentIndex = this.currentRange.code - this.startCol;
                    this.cachedRange = null;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Grid withBounds(int i, int i2, int i3, int type) {
        return new ConstantCursor(valueFor(this.sheet, i + this.startCol), type);
    }

    private RangeCursor2(EvalContext evalContext, RangeCursor2 other) {
        // The copy shares the block and columns but opens its own cursor, so its position starts
        // fresh at currentIndex -1. Computed bounds, the current entry and its Operand are carried
        // over.
        super(evalContext == null ? other.context : evalContext, other.emptyValue);
        this.sheet = other.sheet;
        this.startCol = other.startCol;
        this.endCol = other.endCol;
        this.cursor = this.sheet.newCursor(this.startCol, this.endCol);
        if (other.computed) {
            this.computed = true;
            this.minValue = other.minValue;
            this.maxValue = other.maxValue;
        }
        this.currentRange = other.currentRange;
        this.cachedRange = other.cachedRange;
    }

    private RangeCursor2(EvalContext evalContext, RecordBlock recordBlock, int firstCol, int lastCol, Operand expression) {
        super(evalContext, expression);
        this.sheet = recordBlock;
        this.startCol = (short) firstCol;
        this.endCol = (short) lastCol;
        this.cursor = this.sheet.newCursor(firstCol, lastCol);
    }

    public RangeCursor2(EvalContext evalContext, RecordBlock recordBlock, int firstCol, int lastCol, boolean textBlanks) {
        super(evalContext, textBlanks);
        this.sheet = recordBlock;
        this.startCol = (short) firstCol;
        this.endCol = (short) lastCol;
        this.cursor = this.sheet.newCursor(firstCol, lastCol);
    }

    @Override
    public Operand rowAt(int i) {
        // Outside the computed bounds the empty value is returned; a single entry comes from
        // cachedRange, which computeBounds built.
        if (this.computed) {
            if (i < this.minValue) {
                return this.emptyValue;
            }
            if (i > this.maxValue) {
                return this.emptyValue;
            }
            if (this.minValue == this.maxValue) {
                return this.cachedRange;
            }
        }
        return valueFor(this.sheet, i + this.startCol);
    }

    @Override
    public Grid reversed() {
        return new RangeCursor2(this.context, this);
    }

    @Override
    public Operand valueAt(int i, int row) {
        return rowAt(row);
    }

    @Override
    public Grid withFormat(EvalContext evalContext) {
        return new RangeCursor2(evalContext, this);
    }

    @Override
    public int lastIndex() {
        if (!this.computed) {
            computeBounds();
        }
        return this.maxValue;
    }

    @Override
    public int firstIndex() {
        if (!this.computed) {
            computeBounds();
        }
        return this.minValue;
    }

    @Override
    public Grid withOffsets(int i, int offset, int length, int i4) {
        // Offset 0 with full length reuses this cursor. Otherwise offset through offset + length - 1, relative
        // to startCol, become the bounds, e.g. offset 2 and length 4 give 2..5 past startCol.
        if (offset == 0 && length == length2()) {
            return this;
        }
        return new RangeCursor2(this.context, this.sheet, offset + this.startCol, (length + offset + this.startCol) - 1, this.emptyValue);
    }

    @Override
    public Operand values() {
        // Built once per position; hasIndex and isEmptyRange clear it when they move.
        if (this.cachedRange == null) {
            this.cachedRange = ArgumentHelper.fromLookupResult(this.currentRange, this.context);
        }
        return this.cachedRange;
    }

    // Finds the first and last stored entries of the range, relative to startCol.
    private void computeBounds() {
        // Set first, so the accessors do not recompute even when no entry is found.
        this.computed = true;
        CellValue3 cellValue = this.value;
        // The shared value record carries the search column in and the found column out.
        cellValue.code = (short) this.startCol;
        int seek = this.sheet.seek(cellValue, -1, (short) -1, true, false);
        // A negative seek result means the span has no stored entry.
        if (seek < 0) {
            this.minValue = -1;
            this.maxValue = -1;
            return;
        }
        this.minValue = this.value.code;
        // The first entry is in the last column, so it is also the last; both bounds become endCol
        // - startCol.
        if (this.minValue == this.endCol) {
            this.maxValue = this.minValue - this.startCol;
            this.minValue = this.maxValue;
        } else {
            CellValue3 last = this.value;
            last.code = (short) this.endCol;
            // Otherwise a second seek for endCol, starting from the first entry's position, gives
            // the last entry. Example: startCol 2 with entries at 4 and 7 gives minValue 2 and
            // maxValue 5.
            seek = this.sheet.seek(last, seek, (short) this.minValue, true, true);
            this.maxValue = this.value.code - this.startCol;
            this.minValue -= this.startCol;
        }
        // A single entry is read now, so rowAt and hasIndex can serve it without the cursor.
        if (this.minValue == this.maxValue) {
            this.currentRange = new CellValue3();
            this.sheet.readEntry(seek, this.currentRange);
            this.cachedRange = ArgumentHelper.fromLookupResult(this.currentRange, this.context);
        }
    }
}
