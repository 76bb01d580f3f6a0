/*
 * Presents a sorted array of positions as a grid of length slots starting at offset: a slot whose
 * position is in the array yields matchStyle, and any other slot yields nonMatchStyle. startIndex
 * and endIndex bound the array entries inside the window and are found by binary search, so
 * positions must be sorted ascending. The grouped flag picks whether slots follow rows or columns,
 * and with trackChanges the window follows the EvalContext passed to reset. cursorIndex and
 * currentValue form an iteration state that reset() rewinds and hasIndex or isEmptyRange advance;
 * several getters read currentValue, so their results depend on that state.
 */
package app.layout;

import java.util.Arrays;

class SortedIndexCursor extends AbstractMatrixView {
    private final Operand nonMatchStyle;
    private final Operand matchStyle;
    private final int depth;
    private final boolean trackChanges;
    private final boolean atEnd;
    private final int length;
    private final boolean grouped;
    /**
     * Shared, not copied, by the copy constructor and by narrowed cursors; it must stay sorted
     * ascending.
     */
    private final int[] positions;
    /**
     * Entries from startIndex up to, but not including, endIndex are the ones inside the window.
     */
    private int startIndex;
    private int endIndex;
    private int count;
    private boolean dirty = false;
    /**
     * Index into positions of the current hit; reset() sets it one before startIndex.
     */
    private int cursorIndex;
    /**
     * Current hit as a position relative to offset, or -1 when there is none.
     */
    private int currentValue;
    private int lastPosition;
    private int offset;

    public SortedIndexCursor(Operand nonMatchStyle, Operand matchStyle, int depth, int[] positions, int offset, int length, boolean grouped, int lastPosition, boolean trackChanges, boolean atEnd) {
        this.nonMatchStyle = nonMatchStyle;
        this.matchStyle = matchStyle;
        this.depth = depth;
        this.positions = positions;
        this.offset = offset;
        this.lastPosition = lastPosition;
        this.trackChanges = trackChanges;
        this.atEnd = atEnd;
        this.length = length;
        this.grouped = grouped;
        // Example: with positions {2, 5, 9, 14}, offset 4 and length 8, searching 4 gives
        // insertion point 1 and searching 12 from there gives 3, so count is 2, covering 5 and 9.
        this.startIndex = Arrays.binarySearch(positions, 0, positions.length, offset);
        if (this.startIndex < 0) {
            // A miss returns -(insertion point) - 1; this turns it back into the first entry at or
            // above the key.
            this.startIndex = -this.startIndex - 1;
        }

        this.endIndex = Arrays.binarySearch(positions, this.startIndex, positions.length - this.startIndex + this.startIndex, offset + length);
        if (this.endIndex < 0) {
            this.endIndex = -this.endIndex - 1;
        }

        this.count = this.endIndex - this.startIndex;
    }

    /**
     * Copies the bounds and cursor state and shares positions; dirty is not copied and starts
     * false.
     */
    SortedIndexCursor(SortedIndexCursor c) {
        this.nonMatchStyle = c.nonMatchStyle;
        this.matchStyle = c.matchStyle;
        this.depth = c.depth;
        this.positions = c.positions;
        this.grouped = c.grouped;
        this.length = c.length;
        this.trackChanges = c.trackChanges;
        this.atEnd = c.atEnd;
        this.lastPosition = c.lastPosition;
        this.offset = c.offset;
        this.startIndex = c.startIndex;
        this.endIndex = c.endIndex;
        this.count = c.count;
        this.cursorIndex = c.cursorIndex;
        this.currentValue = c.currentValue;
    }

    @Override
    public boolean isClosed() {
        return !this.grouped;
    }

    @Override
    public int depth() {
        return this.grouped ? this.length : 1;
    }

    @Override
    public boolean isFrozen() {
        return this.grouped;
    }

    @Override
    public int firstIndex() {
        // In the constructor example this gives 5 - 4 = 1; an empty window gives -1.
        return this.count > 0 ? this.positions[this.startIndex] - this.offset : -1;
    }

    @Override
    public boolean isReversed() {
        return true;
    }

    @Override
    public int height() {
        return this.length;
    }

    @Override
    public int stride() {
        // Reads currentValue, so the result changes as the cursor moves.
        return this.grouped ? this.currentValue : 0;
    }

    @Override
    public int capacity() {
        return this.currentValue;
    }

    @Override
    public boolean isLinear() {
        return this.length == 1;
    }

    @Override
    public Grid withBounds(int index, int offset, int length, int depth) {
        // A grouped cursor narrowed to a different slot range becomes an ungrouped copy whose
        // offset adds to this one; with the same bounds it returns itself.
        if (this.grouped) {
            if (offset != 0 || length != this.length) {
                return new SortedIndexCursor(this.nonMatchStyle, this.matchStyle, depth, this.positions, this.offset + offset, length, false, this.lastPosition, this.trackChanges, this.atEnd);
            }
        } else {
            // When ungrouped, the result is a single constant: matchStyle if the searched range
            // holds index + offset, nonMatchStyle if not. The range is cut at the window's end.
            return new ConstantCursor(Arrays.binarySearch(this.positions, Math.min(this.startIndex + offset, this.endIndex), Math.min(this.startIndex + offset + length, this.endIndex), index + this.offset) > -1 ? this.matchStyle : this.nonMatchStyle, this.depth);
        }

        return this;
    }

    @Override
    public int lastIndex() {
        return this.count > 0 ? this.positions[this.endIndex - 1] - this.offset : -1;
    }

    @Override
    public Grid withOffsets(int index, int offset, int length, int depth) {
        if (this.grouped) {
            // The roles are swapped from withBounds: grouped cursors collapse to a ConstantCursor,
            // and ungrouped ones narrow.
            return new ConstantCursor(Arrays.binarySearch(this.positions, Math.min(this.startIndex + offset, this.endIndex), Math.min(this.startIndex + offset + length, this.endIndex), index + this.offset) > -1 ? this.matchStyle : this.nonMatchStyle, this.depth);
        } else {
            return (Grid)(offset == 0 && length == this.length ? this : new SortedIndexCursor(this.nonMatchStyle, this.matchStyle, depth, this.positions, this.offset + offset, length, false, this.lastPosition, this.trackChanges, this.atEnd));
        }
    }

    @Override
    public int maxValue() {
        // Only grouped cursors report the first relative hit here; ungrouped ones report 0, and
        // empty windows report -1.
        return this.count > 0 ? (this.grouped ? this.positions[this.startIndex] - this.offset : 0) : -1;
    }

    @Override
    public int endValue() {
        return this.count > 0 ? (this.grouped ? this.positions[this.endIndex - 1] - this.offset : 0) : -1;
    }

    @Override
    public boolean isPacked() {
        return this.trackChanges && !this.grouped;
    }

    @Override
    public void reset(EvalContext f) {
        // Does nothing unless trackChanges is set; compares the context's row (grouped) or column
        // (ungrouped) with lastPosition.
        if (this.trackChanges) {
            int currentPosition;
            if (this.grouped) {
                currentPosition = f.row;
                if (currentPosition == this.lastPosition) {
                    return;
                }
            } else {
                currentPosition = f.column;
                if (currentPosition == this.lastPosition) {
                    return;
                }
            }

            // Shift the window by the distance moved and search the range again.
            this.offset += this.lastPosition - currentPosition;
            this.lastPosition = currentPosition;
            this.startIndex = Arrays.binarySearch(this.positions, 0, this.positions.length, this.offset);
            if (this.startIndex < 0) {
                this.startIndex = -this.startIndex - 1;
            }

            this.endIndex = Arrays.binarySearch(this.positions, this.startIndex, this.positions.length - this.startIndex + this.startIndex, this.offset + this.length);
            if (this.endIndex < 0) {
                this.endIndex = -this.endIndex - 1;
            }

            this.count = this.endIndex - this.startIndex;
        }
    }

    @Override
    public int size() {
        return this.depth;
    }

    @Override
    public Operand rowAt(int i) {
        // Matches when slot i's absolute position, i + offset, is among the window's entries.
        return Arrays.binarySearch(this.positions, this.startIndex, this.count + this.startIndex, i + this.offset) > -1 ? this.matchStyle : this.nonMatchStyle;
    }

    @Override
    public Grid childAt(int index) {
        return (Grid)(this.grouped ? new ConstantCursor(Arrays.binarySearch(this.positions, this.startIndex, this.count + this.startIndex, index + this.offset) > -1 ? this.matchStyle : this.nonMatchStyle, this.depth) : this);
    }

    @Override
    public int width() {
        return this.count > 0 ? (this.grouped ? 0 : this.positions[this.endIndex - 1] - this.offset) : -1;
    }

    @Override
    public Operand values() {
        return this.matchStyle;
    }

    @Override
    public Grid reversed() {
        // Returns a copy with the same window and cursor state; nothing is reordered.
        return new SortedIndexCursor(this);
    }

    @Override
    public Operand valueAt(int row, int col) {
        return Arrays.binarySearch(this.positions, this.startIndex, this.count + this.startIndex, (this.grouped ? row : col) + this.offset) > -1 ? this.matchStyle : this.nonMatchStyle;
    }

    @Override
    public void setFlag(boolean b) {
        this.dirty = b;
    }

    @Override
    public Operand snapshot() {
        // A one-slot window answers matchStyle when it holds a hit, so length 1, offset 5 and
        // positions {5} give matchStyle.
        return this.length == 1 && this.count > 0 ? this.matchStyle : this.nonMatchStyle;
    }

    @Override
    public Grid subset(int index) {
        return (Grid)(this.grouped ? this : new ConstantCursor(Arrays.binarySearch(this.positions, this.startIndex, this.count + this.startIndex, index + this.offset) > -1 ? this.matchStyle : this.nonMatchStyle, this.depth));
    }

    @Override
    public Operand asArray() {
        return this.length == 1 && this.count > 0 ? this.matchStyle : this.nonMatchStyle;
    }

    @Override
    public boolean isInside(int row, int col) {
        return this.hasIndex(this.grouped ? row : col);
    }

    @Override
    public boolean isSorted() {
        return this.trackChanges && this.grouped;
    }

    // Moves the cursor to the first position at or after the index.
    @Override
    public boolean hasIndex(int index) {
        // Asking again for the current hit returns at once without moving the cursor.
        if (index == this.currentValue) {
            return true;
        } else {
            // With the constructor example after reset(), hasIndex(1) lands on 5 and sets
            // currentValue to 1, hasIndex(3) lands on 9 and sets it to 5 while still returning
            // true, and hasIndex(6) finds nothing at or past 10 and returns false.
            int i = index + this.offset;
            // Tries the next entry first, so ascending calls cost one step each, and falls back to
            // binary search on a jump.
            this.cursorIndex++;
            if (this.cursorIndex < this.endIndex) {
                if (this.positions[this.cursorIndex] > i) {
                    if (this.cursorIndex > 0 && this.positions[this.cursorIndex - 1] > i) {
                        // Searches backward when the previous entry is also past the key, which
                        // happens when the index moves back.
                        this.cursorIndex = Arrays.binarySearch(this.positions, this.startIndex, this.cursorIndex - this.startIndex - 1 + this.startIndex, i);
                        if (this.cursorIndex < 0) {
                            this.cursorIndex = -this.cursorIndex - 1;
                        }
                    }

                    this.currentValue = this.positions[this.cursorIndex] - this.offset;
                    return true;
                }

                if (this.positions[this.cursorIndex] == i) {
                    this.currentValue = i - this.offset;
                    return true;
                }

                ++this.cursorIndex;
                if (this.cursorIndex >= this.endIndex) {
                    this.currentValue = -1;
                    return false;
                }

                this.cursorIndex = Arrays.binarySearch(this.positions, this.cursorIndex, this.endIndex - this.cursorIndex + this.cursorIndex, i);
            } else {
                // The cursor is already past the window, so the whole window is searched again.
                this.cursorIndex = Arrays.binarySearch(this.positions, this.startIndex, this.count + this.startIndex, i);
            }

            if (this.cursorIndex < 0) {
                this.cursorIndex = -this.cursorIndex - 1;
                // No entry at or above the key remains, so the end is reported with currentValue
                // -1.
                if (this.cursorIndex >= this.endIndex) {
                    this.currentValue = -1;
                    return false;
                }
            }

            this.currentValue = this.positions[this.cursorIndex] - this.offset;
            return true;
        }
    }

    @Override
    public boolean isValid() {
        return this.atEnd;
    }

    @Override
    public void reset() {
        // One before startIndex, so the next hasIndex or isEmptyRange step lands on startIndex.
        this.cursorIndex = this.startIndex - 1;
        this.currentValue = -1;
    }

    @Override
    public boolean isFlipped() {
        return this.dirty;
    }

    @Override
    public Grid withFormat(EvalContext f) {
        return new SortedIndexCursor(this);
    }

    @Override
    public int length2() {
        return this.grouped ? 1 : this.length;
    }

    @Override
    public int offset() {
        return this.count > 0 ? (this.grouped ? 0 : this.positions[this.startIndex] - this.offset) : -1;
    }

    @Override
    public boolean isEmptyRange() {
        // Steps to the next entry regardless of any index; returns true with currentValue set
        // while entries remain.
        ++this.cursorIndex;
        if (this.cursorIndex < this.endIndex) {
            this.currentValue = this.positions[this.cursorIndex] - this.offset;
            return true;
        } else {
            this.currentValue = -1;
            return false;
        }
    }

    @Override
    public int limit() {
        return this.grouped ? 0 : this.currentValue;
    }
}
