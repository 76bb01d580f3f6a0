/*
 * Presents rows firstIndex..lastIndex of one keyed column of the sheet's row set as a
 * one-dimensional grid, laid out as a row or a column (vertical) and walked forward or backward
 * (reversed). The first query that needs bounds runs seekNext, which stores the lowest and highest
 * rows holding a cell for the key as startPos and endPos; after that, positions outside that span
 * answer empty without touching the source. One cursor plus cursorPos carry iteration state
 * between hasIndex, isEmptyRange, reset and withContext, so each must leave the cursor where the
 * next expects it. Slicing methods return new ranges or constant empty nodes instead of changing
 * this one.
 */
package app.layout;

import app.text.codec.ArrayUtils;

class RowRange extends AbstractCell {
    private final boolean reversed;
    private final boolean vertical;
    private final int firstIndex;
    private final int lastIndex;
    private final RowColumnSource source2;
    /**
     * Reused probe whose code is the key; handed to the source and chunks to receive cell data.
     */
    private final CellValue3 cell = new CellValue3();
    private boolean selected = false;
    /**
     * Set once seekNext has run, or once no cursor could be opened; from then on startPos and
     * endPos bound every lookup.
     */
    private boolean started = false;
    /**
     * Absolute rows, -1 until found; endPos -1 after starting means no row holds the key, and
     * startPos == endPos means one occupied row, served from the inherited source and cachedValue.
     */
    private int startPos = -1;
    private int endPos = -1;
    /**
     * Absolute row of the cell isEmptyRange last stopped on, -1 for none; several methods seek to
     * one past it (one before when reversed) to resume.
     */
    private int cursorPos = -1;
    /**
     * Opened lazily and set to null for a single occupied row; copies open their own.
     */
    private LineCursor cursor;

    public RowRange(EvalContext ctx, Sheet doc, int key, int first, int last) {
        this(ctx, doc, key, first, last, false, false);
    }

    public RowRange(EvalContext ctx, Sheet doc, int key, int first, int last, boolean vertical, boolean reversed) {
        super(ctx, doc);
        this.source2 = doc.getCells().getRowSet().source;
        this.cell.code = (short) key;
        this.firstIndex = first;
        this.lastIndex = last;
        this.vertical = vertical;
        this.reversed = reversed;
    }

    /**
     * A forward pass from firstIndex stops on the first chunk with a nonempty cell for the key,
     * which becomes startPos. If chunks remain, a second cursor opened with the reverse flag over
     * startPos..lastIndex stops on its first hit, taken as endPos. With no hit both stay -1.
     */
    private void seekNext() {
        this.started = true;
        LineCursor cur;
        // Reversed ranges open a fresh forward cursor here and keep this.cursor for the second
        // pass; forward ranges reuse this.cursor for the first pass.
        if (reversed) {
            cur = this.source2.getCursor(this.firstIndex, this.lastIndex, false);
        } else {
            cur = this.cursor;
            if (cur == null) {
                cur = this.source2.getCursor(this.firstIndex, this.lastIndex, false);
                this.cursor = cur;
            } else {
                cur.rewind();
            }
        }

        while (cur.hasNext()) {
            ChunkReader chunk = cur.next();
            if (chunk.getCount() < 1) {
                continue;
            }
            int col = chunk.indexOf(this.cell.code);
            if (col < 0 || chunk.getCount(col) == 0) {
                continue;
            }
            this.startPos = chunk.getIndex();
            if (cur.hasNext()) {
                LineCursor nextCur;
                if (reversed) {
                    nextCur = this.cursor;
                    if (nextCur == null) {
                        nextCur = this.source2.getCursor(this.startPos, this.lastIndex, true);
                        this.cursor = nextCur;
                    } else {
                        nextCur.rewind();
                    }
                } else {
                    nextCur = this.source2.getCursor(this.startPos, this.lastIndex, true);
                }
                while (nextCur.hasNext()) {
                    ChunkReader nextChunk = nextCur.next();
                    if (nextChunk.getCount() < 1) {
                        continue;
                    }
                    col = nextChunk.indexOf(this.cell.code);
                    if (col < 0 || nextChunk.getCount(col) == 0) {
                        continue;
                    }

                    int row = nextChunk.getIndex();
                    this.endPos = row;
                    int start = this.startPos;
                    // The second pass came back to startPos itself, so only one row holds the key;
                    // leaving the loop falls through to the single-row setup below.
                    if (row == start) {
                        break;
                    }
                    boolean rev = this.reversed;
                    // If the span reaches lastIndex (and, forward, starts at or before firstIndex)
                    // the current cursor already covers it and is moved back to just past
                    // cursorPos; otherwise a cursor bounded to startPos..row replaces it, or it is
                    // dropped to be reopened lazily.
                    if ((rev || start <= this.firstIndex) && row >= this.lastIndex) {
                        int cp = this.cursorPos;
                        if (cp > -1) {
                            this.cursor.seek(rev ? cp - 1 : cp + 1);
                        } else {
                            this.cursor.rewind();
                        }
                    } else {
                        if (this.cursorPos > -1) {
                            this.cursor = this.source2.getCursor(start, row, rev);
                            this.cursor.seek(this.reversed ? this.cursorPos - 1 : this.cursorPos + 1);
                        } else {
                            this.cursor = null;
                        }
                    }
                    return;
                }
            }

            // Single occupied row: its cell is read once into source and no cursor is kept.
            this.endPos = this.startPos;
            if (this.source == null) {
                this.source = chunk.cellAt(col, this.cell, 7);
            }
            this.cursor = null;
            return;
        }
    }

    /**
     * The copy carries cursorPos and, once started, the found span, and opens its own cursor over
     * startPos..endPos so iterating it does not move this one's.
     */
    private Grid copyWith(EvalContext ctx, boolean vert, boolean rev) {
        RowRange range = new RowRange(this.frame, this.owner, cell.code, this.firstIndex, this.lastIndex, vert, rev);
        range.copyFrom(this);
        range.cursorPos = this.cursorPos;
        if (this.started) {
            range.startPos = this.startPos;
            range.endPos = this.endPos;
            int end = this.endPos;
            if (end > -1) {
                range.cursor = this.source2.getCursor(this.startPos, end, rev);
            }
        }
        return range;
    }

    @Override
    public boolean isClosed() {
        return this.vertical;
    }

    @Override
    public int depth() {
        // 1 for a column, the row count for a row; length2 is the opposite, so height is the row
        // count either way, e.g. rows 10..19 give 10.
        return 1 + (this.vertical ? 0 : this.lastIndex - this.firstIndex);
    }

    @Override
    public boolean isFrozen() {
        return !vertical;
    }

    /**
     * Offset of the first occupied row from where iteration begins: forward startPos - firstIndex,
     * reversed lastIndex - endPos. Rows 10..19 with the key on 12..15 give 2 forward and 4
     * reversed; -1 when no row holds the key.
     */
    @Override
    public int firstIndex() {
        if (!this.started) {
            this.seekNext();
        }
        int value = this.startPos;
        if (value < 0) {
            return -1;
        }
        if (this.reversed) {
            value = this.lastIndex;
            return value - this.endPos;
        } else {
            return value - this.firstIndex;
        }
    }

    /**
     * Reports whether seekNext has run, not the direction.
     */
    @Override
    public boolean isReversed() {
        return this.started;
    }

    @Override
    public int height() {
        return depth() * length2();
    }

    /**
     * Distance from the start of iteration to cursorPos along a horizontal range, e.g. forward
     * from 10 with cursorPos 13 gives 3; limit is the vertical counterpart and capacity ignores
     * orientation.
     */
    @Override
    public int stride() {
        int result;
        if (this.vertical) {
            result = 0;
        } else {
            int upper;
            int lower;
            if (this.reversed) {
                upper = this.lastIndex;
                lower = this.cursorPos;
            } else {
                upper = this.cursorPos;
                lower = this.firstIndex;
            }
            result = upper - lower;
        }
        return result;
    }

    @Override
    public int capacity() {
        int upper;
        int lower;
        if (this.reversed) {
            upper = this.lastIndex;
            lower = this.cursorPos;
        } else {
            upper = this.cursorPos;
            lower = this.firstIndex;
        }
        return upper - lower;
    }

    @Override
    public boolean isPacked() {
        return false;
    }

    /**
     * A vertical range yields the single cell at column first; a horizontal one yields count rows
     * starting offset positions along its direction.
     */
    @Override
    public Grid withBounds(int first, int offset, int count, int extra) {
        boolean isStarted = this.started;
        // Started with no occupied row, so every result is empty, shaped like the request.
        if (isStarted && this.endPos < 0) {
            if (this.vertical) {
                return new ConstantCursor(EmptyValue3.INSTANCE, 11);
            } else {
                return new ConstNode(EmptyValue3.INSTANCE, 11, count, 1);
            }
        }

        if (this.vertical) {
            return this.createResult(lookupAt(0, first));
        } else {
            if (offset == 0
                    && count == this.lastIndex - this.firstIndex + 1) {
                return this;
            }
            // Reversed, offset counts down from lastIndex, so the slice is pos-count+1..pos; it is
            // empty when all of it lies below startPos or above endPos.
            if (this.reversed) {
                int pos = this.lastIndex - offset;
                if (isStarted && (pos < this.startPos || pos - count >= this.endPos)) {
                    return new ConstNode(EmptyValue3.INSTANCE, 11, count, 1);
                }
                return new RowRange(this.frame, this.owner, this.cell.code, pos - count + 1, pos, false, true);
            }
            // E.g. rows 10..19, offset 3, count 4 give rows 13..16; with startPos 17, 13+4 <= 17,
            // so a 4 by 1 empty node is returned.
            int pos = offset + this.firstIndex;
            if (isStarted && (pos > this.endPos || pos + count <= this.startPos)) {
                return new ConstNode(EmptyValue3.INSTANCE, 11, count, 1);
            }
            return new RowRange(this.frame, this.owner, this.cell.code, pos, count + pos - 1, false, false);
        }
    }

    /**
     * Offset of the last occupied row in iteration order: forward endPos - firstIndex, reversed
     * lastIndex - startPos; rows 10..19 with the key on 12..15 give 5 and 7.
     */
    @Override
    public int lastIndex() {
        if (!this.started) {
            this.seekNext();
        }
        int upper = this.endPos;
        if (upper < 0) {
            return -1;
        }
        int lower;
        if (this.reversed) {
            upper = this.lastIndex;
            lower = this.startPos;
        } else {
            lower = this.firstIndex;
        }
        return upper - lower;
    }

    /**
     * Mirror of withBounds with rows and columns swapped: it slices a vertical range, picks one
     * cell from a horizontal one, and its empty nodes are 1 by count.
     */
    @Override
    public Grid withOffsets(int first, int offset, int count, int extra) {
        boolean isStarted = this.started;
        if (isStarted && this.endPos < 0) {
            if (this.vertical) {
                return new ConstNode(EmptyValue3.INSTANCE, 11, 1, count);
            } else {
                return new ConstantCursor(EmptyValue3.INSTANCE, 11);
            }
        }
        if (this.vertical) {
            if (offset == 0
                    && count == this.lastIndex - this.firstIndex + 1) {
                return this;
            }
            if (this.reversed) {
                int pos = this.lastIndex - offset;
                if (isStarted && (pos < this.startPos || pos - count >= this.endPos)) {
                    return new ConstNode(EmptyValue3.INSTANCE, 11, 1, count);
                }
                return new RowRange(this.frame, this.owner, this.cell.code, pos - count + 1, pos, true, true);
            } else {
                int pos = offset + this.firstIndex;
                if (isStarted && (pos > this.endPos || pos + count <= this.startPos)) {
                    return new ConstNode(EmptyValue3.INSTANCE, 11, 1, count);
                }
                return new RowRange(this.frame, this.owner, this.cell.code, pos, count + pos - 1, true, false);
            }
        } else {
            return this.createResult(lookupAt(first, 0));
        }
    }

    /**
     * Horizontal counterpart of offset: the first occupied offset as in firstIndex, or 0 for a
     * vertical range.
     */
    @Override
    public int maxValue() {
        if (!this.started) {
            this.seekNext();
        }
        int value = this.startPos;
        if (value < 0) {
            return -1;
        }
        if (this.vertical) {
            return 0;
        }
        if (this.reversed) {
            value = this.lastIndex;
            return value - this.endPos;
        } else {
            return value - this.firstIndex;
        }
    }

    /**
     * Horizontal counterpart of width: the last occupied offset as in lastIndex, or 0 for a
     * vertical range.
     */
    @Override
    public int endValue() {
        if (!this.started) {
            this.seekNext();
        }
        int start = this.startPos;
        if (start < 0) {
            return -1;
        }
        if (this.vertical) {
            return 0;
        }
        return this.reversed ? this.lastIndex - start : this.endPos - this.firstIndex;
    }

    /**
     * Maps the index to a row (forward firstIndex + index, reversed lastIndex - index, so index 2
     * over 10..19 reversed is row 17), answers empty outside the found span, and for a single
     * occupied row computes the value once and caches it.
     */
    @Override
    public Operand rowAt(int index) {
        int row;
        if (this.reversed) {
            row = this.lastIndex - index;
        } else {
            row = this.firstIndex + index;
        }
        if (this.started) {
            int start = this.startPos;
            if (row < start) {
                return EmptyValue3.INSTANCE;
            }
            int end = this.endPos;
            if (row > end) {
                return EmptyValue3.INSTANCE;
            }
            if (start == end) {
                Operand cached = this.cachedValue;
                if (cached != null) return cached;
                return this.cachedValue = this.computeValue();
            }
        }

        // Otherwise the cell is fetched by row; null means no cell there.
        CellValue3 found = this.source2.setItem(row, this.cell, 4);
        if (found == null) {
            return EmptyValue3.INSTANCE;
        }
        return this.computeValueFrom(found);
    }

    /**
     * Horizontal ranges give the cell at index and vertical ones return themselves; subset does
     * the reverse.
     */
    @Override
    public Grid childAt(int index) {
        if (this.started && this.endPos < 0) {
            if (this.vertical) {
                return new ConstNode(EmptyValue3.INSTANCE, 11, 1, this.lastIndex - this.firstIndex + 1);
            }
            return new ConstantCursor(EmptyValue3.INSTANCE, 11);
        }
        if (this.vertical) {
            return this;
        }
        return this.createResult(lookupAt(index, 0));
    }

    @Override
    public int width() {
        if (!this.started) {
            this.seekNext();
        }
        int start = this.startPos;
        if (start < 0) {
            return -1;
        }
        if (this.vertical) {
            return this.reversed ? this.lastIndex - start : this.endPos - this.firstIndex;
        }
        return 0;
    }

    /**
     * Returns a copy walking the opposite way; reversed() keeps the direction and duplicate()
     * swaps the orientation.
     */
    @Override
    public Grid copy() {
        return this.copyWith(this.frame, this.vertical, !this.reversed);
    }

    @Override
    public Grid reversed() {
        return this.copyWith(this.frame, this.vertical, this.reversed);
    }

    @Override
    public Operand valueAt(int row, int column) {
        return rowAt(vertical ? column : row);
    }

    /**
     * Only isFlipped reads this flag.
     */
    @Override
    public void setFlag(boolean flag) {
        this.selected = flag;
    }

    @Override
    public Grid subset(int index) {
        if (this.started && this.endPos < 0) {
            if (this.vertical) {
                return new ConstantCursor(EmptyValue3.INSTANCE, 11);
            }
            return new ConstNode(EmptyValue3.INSTANCE, 11, this.lastIndex - this.firstIndex + 1, 1);
        }
        if (this.vertical) {
            return this.createResult(lookupAt(0, index));
        }
        return this;
    }

    /**
     * Same mapping as rowAt, but returns the raw cell or null, using column for a vertical range;
     * a single occupied row returns the inherited source.
     */
    public CellValue3 lookupAt(int row, int column) {
        if (this.vertical) {
            row = column;
        }
        int pos;
        if (this.reversed) {
            pos = this.lastIndex - row;
        } else {
            pos = this.firstIndex + row;
        }
        if (this.started) {
            int start = this.startPos;
            if (pos < start) {
                return null;
            }
            int end = this.endPos;
            if (pos > end) {
                return null;
            }
            if (start == end) {
                return source;
            }
        }
        return this.source2.setItem(pos, this.cell, precision);
    }

    @Override
    public boolean isInside(int row, int column) {
        return hasIndex(vertical ? column : row);
    }

    /**
     * Seeks the cursor to the mapped row, raised to startPos if lower, and lets isEmptyRange find
     * the next row holding the key, so true means one exists at or after it. Past endPos gives
     * false; a single occupied row clears cursorPos and answers true without a cursor.
     */
    @Override
    public boolean hasIndex(int index) {
        boolean rev = this.reversed;
        int pos;
        if (rev) {
            pos = this.lastIndex - index;
        } else {
            pos = this.firstIndex + index;
        }
        if (this.started) {
            int end = this.endPos;
            if (pos > end) {
                return false;
            }
            int start = this.startPos;
            if (start == end) {
                this.cursorPos = -1;
                return true;
            }
            if (pos < start) {
                pos = start;
            }
            if (this.cursor == null) {
                this.cursor = this.source2.getCursor(start, end, rev);
            }
        } else if (this.cursor == null && (this.cursor = this.source2.getCursor(this.firstIndex, this.lastIndex, rev)) == null) {
            this.started = true;
            return false;
        }

        this.cursor.seek(pos);
        return this.isEmptyRange();
    }

    /**
     * Rewinds an existing cursor; for a single occupied row clears cursorPos so isEmptyRange
     * yields that row again; otherwise opens a cursor over the whole range.
     */
    @Override
    public void reset() {
        LineCursor current = this.cursor;
        if (current != null) {
            current.rewind();
            return;
        }
        if (this.started) {
            if (this.endPos == this.startPos) {
                this.cursorPos = -1;
                return;
            }
        }
        this.cursor = this.source2.getCursor(this.firstIndex, this.lastIndex, this.reversed);
        if (this.cursor == null) {
            this.started = true;
        }
    }

    @Override
    public boolean isFlipped() {
        return this.selected;
    }

    @Override
    public Grid withFormat(EvalContext ctx) {
        return this.copyWith(ctx, this.vertical, this.reversed);
    }

    @Override
    public int length2() {
        return vertical ? (1 + (lastIndex - firstIndex)) : 1;
    }

    /**
     * Computes every value into a MatrixView, or a depth-by-1 empty node when no row holds the
     * key.
     */
    @Override
    public Grid withContext(EvalContext ctx) {
        if (!this.started) {
            this.seekNext();
        }
        int end = this.endPos;
        if (end < 0) {
            Operand empty = EmptyValue3.INSTANCE;
            int rows = this.depth();
            return new ConstNode(empty, 11, rows, 1);
        }
        Operand[] values;
        boolean nested;
        int start = this.startPos;
        if (start == end) {
            if (this.cachedValue == null) {
                this.cachedValue = this.computeValue();
            }
            values = new Operand[]{this.cachedValue};
            nested = false;
        } else {
            // One slot per row of startPos..endPos, prefilled so rows without the key stay empty.
            int last = end;
            int count = 1 + (last - start);
            values = new Operand[count];
            ArrayUtils.fillObjects(values, 0, count, EmptyValue3.INSTANCE);
            // The cursor is rewound for this pass and later moved back past cursorPos, so an
            // iteration in progress resumes where it was.
            if (this.cursorPos > -1) {
                this.cursor.rewind();
            } else if (this.cursor == null) {
                this.cursor = this.source2.getCursor(this.startPos, this.endPos, this.reversed);
            }

            boolean isNested = false;
            while (this.cursor.hasNext()) {
                ChunkReader chunk = this.cursor.next();
                if (chunk.getCount() < 1) {
                    continue;
                }
                int col = chunk.indexOf(this.cell.code);
                if (col < 0 || chunk.getCount(col) == 0) {
                    continue;
                }
                CellValue3 found = chunk.cellAt(col, this.cell, 4);
                if (!isNested && found.type == 5) {
                    isNested = true;
                }
                // Slots count from startPos forward or from endPos when reversed, e.g. endPos 15
                // and row 13 fill slot 2.
                values[this.reversed ?
                        this.endPos - chunk.getIndex() :
                        chunk.getIndex() - this.startPos] = this.computeValueFrom(found);
            }

            int pos = this.cursorPos;
            if (pos > -1) {
                this.cursor.seek(this.reversed ? pos - 1 : pos + 1);
            } else {
                this.cursor.rewind();
            }
            nested = isNested;
        }

        boolean horizontal = !this.vertical;
        int length = values.length;
        Operand empty = EmptyValue3.INSTANCE;
        ArrayValue series = ArgumentHelper.buildSeries(values, 0, length, empty);
        int upper;
        int lower;
        if (this.reversed) {
            upper = this.endPos;
            lower = this.lastIndex;
        } else {
            upper = this.firstIndex;
            lower = this.startPos;
        }
        // Places the span within the full range: rows 10..19 with the key on 12..15 give -2
        // forward and -4 reversed.
        int offset = upper - lower;
        int rows = this.depth();

        return new MatrixView(series, horizontal, offset, rows, 11, empty, -1, false, nested);
    }

    @Override
    public int offset() {
        if (!this.started) {
            this.seekNext();
        }
        int upper = this.startPos;
        if (upper < 0) {
            return -1;
        }
        if (this.vertical) {
            int lower;
            if (this.reversed) {
                upper = this.lastIndex;
                lower = this.endPos;
            } else {
                lower = this.firstIndex;
            }
            return upper - lower;
        }
        return 0;
    }

    /**
     * Advances to the next row holding the key and makes it current by setting cursorPos and
     * source and clearing cachedValue. Without a cursor, a single occupied row is yielded once,
     * then false until reset clears cursorPos.
     */
    @Override
    public boolean isEmptyRange() {
        if (this.cursor == null) {
            int start = this.startPos;
            if (start == this.endPos && this.cursorPos < start) {
                this.cursorPos = start;
                return true;
            }
            return false;
        }

        while (this.cursor.hasNext()) {
            ChunkReader chunk = this.cursor.next();
            int col = chunk.indexOf(this.cell.code);
            if (col > -1 && chunk.getCount(col) != 0) {
                this.cursorPos = chunk.getIndex();
                this.source = chunk.cellAt(col, this.cell, this.precision);
                this.cachedValue = null;
                return true;
            }
        }

        // The cursor is exhausted, so no cell is current.
        this.source = null;
        return false;
    }

    @Override
    public int limit() {
        int result;
        if (this.vertical) {
            int upper;
            int lower;
            if (this.reversed) {
                upper = this.lastIndex;
                lower = this.cursorPos;
            } else {
                upper = this.cursorPos;
                lower = this.firstIndex;
            }
            result = upper - lower;
        } else {
            result = 0;
        }
        return result;
    }

    @Override
    public Grid duplicate() {
        return this.copyWith(this.frame, !this.vertical, this.reversed);
    }
}
