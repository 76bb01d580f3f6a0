/*
 * Presents several Grid segments stacked by rows as one grid that takes the first segment's column
 * count. A row is mapped to its segment through the running row totals and a binary search, and
 * the call is then passed to that segment with the row made local. A cursor made of segmentIndex,
 * runOffset and runIndex walks the cells: isEmptyRange advances it, nextSegment and
 * activateSegment move it into the next segment, isInside and hasIndex jump it, and reset sends it
 * back to the start. Bounds are computed on the first bounds query and then cached.
 */
package app.layout;

import java.util.Arrays;

class CompositeSegment extends AbstractMatrixView {
    /**
     * While true, values() answers with the segment's snapshot rather than its current value.
     */
    private boolean atRunEnd = false;
    /**
     * Row within the current segment, or a copy of the segment's stride() when the segment steps
     * itself.
     */
    private int runOffset = -1;
    /**
     * Column of the cursor, or the segment's limit() when the segment steps itself; -1 means the
     * walk has not started, so the next isEmptyRange begins at segment 0.
     */
    private int runIndex = -1;
    /**
     * Set by computeBounds so that the bounds fields below are worked out only once.
     */
    private boolean boundsReady = false;
    /**
     * First and last global rows with content, -1 until found.
     */
    private int firstIndex = -1;
    private int lastIndex = -1;
    /**
     * Lowest and highest column found across the segments.
     */
    private int minIndex = -1;
    private int maxIndex = -1;
    private final Grid[] segments;
    private final Operand owner;
    /**
     * Returned by size(); withBounds passes its colCount in here.
     */
    private final int level;
    private final int columns;
    private final int[] cumulativeEnds;
    /**
     * Index of the segment under the cursor; -1 before the walk starts or after the last segment.
     */
    private int segmentIndex;
    /**
     * True when the current segment's own cursor drives the walk, which happens when its snapshot
     * equals owner.
     */
    private boolean inSegment;

    /**
     * Builds the reversed() view: each segment is replaced by its reversed() form in the same
     * order, and the cursor and cached bounds are copied as they stand. The row totals array is
     * shared, which holds because nothing writes to it after construction.
     */
    private CompositeSegment(CompositeSegment other) {
        this.segments = new Grid[other.segments.length];
        for (int i = 0; i < this.segments.length; i++) {
            this.segments[i] = other.segments[i].reversed();
        }
        this.owner = other.owner;
        this.level = other.level;
        this.columns = other.columns;
        this.cumulativeEnds = other.cumulativeEnds;

        this.segmentIndex = other.segmentIndex;
        this.inSegment = other.inSegment;
        this.runIndex = other.runIndex;
        this.boundsReady = other.boundsReady;
        this.firstIndex = other.firstIndex;
        this.lastIndex = other.lastIndex;
        this.minIndex = other.minIndex;
        this.maxIndex = other.maxIndex;
        this.runOffset = other.runOffset;
        this.atRunEnd = other.atRunEnd;
    }

    CompositeSegment(Grid[] segments, Operand owner, int level) {
        this.segments = segments;
        this.owner = owner;
        this.level = level;

        // columns is read from the first segment alone, so an empty segments array throws here.
        this.columns = segments[0].length2();

        // running row totals, used to map a row to the segment holding it
        this.cumulativeEnds = new int[segments.length];
        // Depths 3 and 4 give totals [3, 7]: rows 0-2 live in segment 0 and rows 3-6 in segment 1.
        int total = 0;
        for (int i = 0; i < segments.length; i++) {
            total += segments[i].depth();
            this.cumulativeEnds[i] = total;
        }
    }

    /**
     * Positions the cursor at the start of one segment; false means that segment yields nothing.
     */
    private boolean activateSegment(int index) {
        Grid segment = this.segments[index];
        segment.reset();
        this.atRunEnd = false;
        Operand actual = segment.snapshot();
        // A segment whose snapshot differs from owner is walked cell by cell by this view,
        // starting at its row 0, column 0.
        if (!actual.isEqualTo(this.owner)) {
            this.inSegment = false;
            this.runOffset = 0;
            this.runIndex = 0;
            if (!segment.isEmptyRange()) {
                this.atRunEnd = true;
            }
            return true;
        }
        // Otherwise the segment steps itself and its first entry's stride and limit become the
        // cursor; returning false sends nextSegment on to the following segment.
        if (segment.isEmptyRange()) {
            this.inSegment = true;
            this.runOffset = segment.stride();
            this.runIndex = segment.limit();
            return true;
        }
        return false;
    }

    /**
     * Scans every segment once and turns local rows into global rows by adding the previous
     * segment's running total. firstIndex is fixed by the first segment that contributes and
     * lastIndex by the last one; minIndex starts at columns so that any segment column is lower,
     * and drops back to -1 when no segment contributed.
     */
    private void computeBounds() {
        this.boundsReady = true;
        this.minIndex = this.columns;

        for (int i = 0; i < this.segments.length; i++) {
            Grid segment = this.segments[i];

            int lastRow = segment.endValue();
            // A segment with no last row still counts in full when its snapshot differs from
            // owner: all its rows, and columns 0 to columns - 1.
            if (lastRow < 0) {
                if (!segment.snapshot().isEqualTo(this.owner)) {
                    this.minIndex = 0;
                    this.maxIndex = this.columns - 1;
                    if (this.firstIndex < 0) {
                        this.firstIndex = ((i > 0) ? this.cumulativeEnds[i - 1] : 0);
                    }
                    this.lastIndex = this.cumulativeEnds[i] - 1;
                }
                continue;
            }

            if (this.firstIndex < 0) {
                // Example: with totals [3, 7], segment 1 reporting first row 1 gives global row 4.
                this.firstIndex = segment.maxValue() + ((i > 0) ? this.cumulativeEnds[i - 1] : 0);
            }
            this.lastIndex = lastRow + ((i > 0) ? this.cumulativeEnds[i - 1] : 0);
            this.minIndex = Math.min(this.minIndex, segment.offset());
            this.maxIndex = Math.max(this.maxIndex, segment.width());
        }

        if (this.minIndex == this.columns) {
            this.minIndex = -1;
        }
    }

    /**
     * Moves segmentIndex forward to the next segment that activateSegment accepts, and returns
     * false with segmentIndex at -1 past the last one; the unrolled checks behave as one loop over
     * the remaining segments.
     */
    private boolean nextSegment() {
        if (++this.segmentIndex >= this.segments.length) {
            this.segmentIndex = -1;
            return false;
        }
        if (activateSegment(this.segmentIndex)) {
            return true;
        }
        if (++this.segmentIndex == this.segments.length) {
            this.segmentIndex = -1;
            return false;
        }
        do {
            if (activateSegment(this.segmentIndex)) {
                return true;
            }
        } while (++this.segmentIndex != this.segments.length);

        this.segmentIndex = -1;
        return false;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public int depth() {
        return this.cumulativeEnds[this.cumulativeEnds.length - 1];
    }

    @Override
    public boolean isFrozen() {
        return (this.columns < 2);
    }

    @Override
    public int firstIndex() {
        if (!this.boundsReady) {
            computeBounds();
        }
        // Flattens to a cell index as row * columns + minIndex: first row 4, 3 columns and
        // minIndex 1 give 13; the result is -1 when no last row was found.
        return (this.lastIndex < 0) ? -1 : (this.firstIndex * this.columns + this.minIndex);
    }

    @Override
    public boolean isReversed() {
        return this.boundsReady;
    }

    @Override
    public int height() {
        // Cell count: totals [3, 7] with 3 columns give 7 * 3 = 21.
        return this.cumulativeEnds[this.cumulativeEnds.length - 1] * this.columns;
    }

    @Override
    public int stride() {
        // Global row of the cursor: in segment 1 with totals [3, 7] and runOffset 2 this gives 5.
        // Needs segmentIndex >= 0.
        return (this.segmentIndex == 0) ? this.runOffset : (this.cumulativeEnds[this.segmentIndex - 1] + this.runOffset);
    }

    @Override
    public boolean isLinear() {
        return false;
    }

    @Override
    public Grid withBounds(int row, int col, int rowCount, int colCount) {
        // Here col and rowCount select stacked rows, not columns; a one-column view returns itself
        // unchanged.
        if (this.columns == 1) {
            return this;
        }

        int startSeg;
        int adjCol;
        // Finds the start segment the same way the row lookups do: totals [3, 7] and col 5 miss
        // with insertion point 1, giving segment 1 at local row 2; col 3 hits index 0, giving
        // segment 1 at local row 0.
        if (col < this.cumulativeEnds[0]) {
            startSeg = 0;
            adjCol = col;
        } else {
            int idx = Arrays.binarySearch(this.cumulativeEnds, col);
            if (idx < 0) {
                startSeg = -idx - 1;
                adjCol = col - this.cumulativeEnds[startSeg - 1];
            } else {
                startSeg = idx + 1;
                adjCol = 0;
            }
        }

        int endCol = adjCol + rowCount;
        // A range that fits inside one segment goes straight to it; otherwise a new composite is
        // built from the sliced segments.
        if (endCol <= this.segments[startSeg].depth()) {
            return this.segments[startSeg].withBounds(row, adjCol, rowCount, colCount);
        }

        // The end segment is found by searching for the range's global end, starting after the
        // start segment. Example: totals [3, 7, 10], col 2 and rowCount 6 start in segment 0 at
        // row 2; the global end 8 lands in segment 2, giving slices of 1, 4 and 1 rows.
        int idx = Arrays.binarySearch(this.cumulativeEnds, startSeg + 1, this.cumulativeEnds.length,
                ((startSeg != 0) ? this.cumulativeEnds[startSeg - 1] : 0) + endCol);
        int endSeg = (idx < 0) ? (-idx - 1) : idx;
        int segCount = endSeg - startSeg + 1;
        Grid[] segs = new Grid[segCount];

        segs[0] = this.segments[startSeg].withBounds(row, adjCol, this.segments[startSeg].depth() - adjCol, colCount);

        // The last slice takes whatever rows the range still needs beyond the end of the previous
        // segment.
        segs[segCount - 1] = this.segments[endSeg].withBounds(row, 0, ((startSeg != 0) ? (adjCol + this.cumulativeEnds[startSeg - 1]) : adjCol) + rowCount - this.cumulativeEnds[endSeg - 1], colCount);

        for (int i = startSeg + 1; i < endSeg; i++) {
            segs[i - startSeg] = this.segments[i].withBounds(row, 0, this.segments[i].depth(), colCount);
        }

        // colCount becomes the level of the new composite.
        return new CompositeSegment(segs, this.owner, colCount);
    }

    @Override
    public int lastIndex() {
        if (!this.boundsReady) {
            computeBounds();
        }
        return (this.lastIndex < 0) ? -1 : (this.lastIndex * this.columns + this.maxIndex);
    }

    @Override
    public Grid withOffsets(int row, int col, int rowCount, int colCount) {
        // A row equal to a running total is the first row of the next segment, so it maps to local
        // row 0 there; rows from depth() upward have no segment.
        if (row < this.cumulativeEnds[0]) {
            return this.segments[0].withOffsets(row, col, rowCount, colCount);
        }
        int idx = Arrays.binarySearch(this.cumulativeEnds, row);
        if (idx < 0) {
            return this.segments[-idx - 1].withOffsets(row - this.cumulativeEnds[-idx - 2], col, rowCount, colCount);
        }
        return this.segments[idx + 1].withOffsets(0, col, rowCount, colCount);
    }

    @Override
    public int maxValue() {
        if (!this.boundsReady) {
            computeBounds();
        }
        return this.firstIndex;
    }

    @Override
    public int endValue() {
        if (!this.boundsReady) {
            computeBounds();
        }
        return this.lastIndex;
    }

    @Override
    public boolean isPacked() {
        for (int i = 0; i < this.segments.length; i++) {
            // True as soon as one non-null segment reports that it is not packed.
            if (this.segments[i] != null && !this.segments[i].isPacked()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int size() {
        return this.level;
    }

    @Override
    public Grid childAt(int row) {
        if (row < this.cumulativeEnds[0]) {
            return this.segments[0].childAt(row);
        }
        int idx = Arrays.binarySearch(this.cumulativeEnds, row);
        if (idx < 0) {
            return this.segments[-idx - 1].childAt(row - this.cumulativeEnds[-idx - 2]);
        }
        return this.segments[idx + 1].childAt(0);
    }

    @Override
    public int width() {
        if (!this.boundsReady) {
            computeBounds();
        }
        return this.maxIndex;
    }

    @Override
    public Operand values() {
        Grid segment = this.segments[this.segmentIndex];
        // The segment's own value is used only while atRunEnd is false and the cursor sits on the
        // segment's stride and limit; every other cell gets the segment's snapshot.
        return (this.atRunEnd || this.runIndex != segment.limit() || this.runOffset != segment.stride()) ? segment.snapshot() : segment.values();
    }

    @Override
    public Grid copy() {
        Grid[] segs = new Grid[this.segments.length];
        // The copies land in reverse order, last segment first, and the constructor recomputes the
        // row totals for that order.
        for (int i = segs.length - 1; i > -1; i--) {
            segs[i] = this.segments[segs.length - i - 1].copy();
        }
        return new CompositeSegment(segs, this.owner, this.level);
    }

    @Override
    public Grid reversed() {
        return new CompositeSegment(this);
    }

    @Override
    public Operand valueAt(int row, int col) {
        if (row < this.cumulativeEnds[0]) {
            return this.segments[0].valueAt(row, col);
        }
        int idx = Arrays.binarySearch(this.cumulativeEnds, row);
        if (idx < 0) {
            return this.segments[-idx - 1].valueAt(row - this.cumulativeEnds[-idx - 2], col);
        }
        return this.segments[idx + 1].valueAt(0, col);
    }

    @Override
    public void setFlag(boolean flag) {
        for (int i = 0; i < this.segments.length; i++) {
            if (this.segments[i] != null) {
                this.segments[i].setFlag(flag);
            }
        }
    }

    @Override
    public Operand snapshot() {
        return this.owner;
    }

    @Override
    public Grid subset(int col) {
        if (this.columns == 1) {
            return this;
        }
        // Each segment is narrowed in the same way; the columns of the new view come from the
        // first narrowed segment.
        Grid[] segs = new Grid[this.segments.length];
        for (int i = 0; i < segs.length; i++) {
            segs[i] = this.segments[i].subset(col);
        }
        return new CompositeSegment(segs, this.owner, this.level);
    }

    @Override
    public Operand asArray() {
        return this.owner;
    }

    @Override
    public boolean isInside(int row, int col) {
        // Fast path: the cursor's own cell answers true without moving.
        if (this.segmentIndex > -1 && row == stride() && col == this.runIndex) {
            return true;
        }
        // The next column in the cursor's row is reached by one step of isEmptyRange.
        if (this.segmentIndex > -1 && row == stride() && col == 1 + this.runIndex) {
            return isEmptyRange();
        }

        // Otherwise the cursor is repositioned with the same row-to-segment search the lookups
        // use, so this call changes the walk state.
        int idx = Arrays.binarySearch(this.cumulativeEnds, row);
        if (idx < 0) {
            idx = -idx - 1;
        } else {
            idx++;
        }
        this.segmentIndex = idx;
        this.atRunEnd = false;
        int adjRow = (idx > 0) ? (row - this.cumulativeEnds[idx - 1]) : row;
        Grid segment = this.segments[idx];
        Operand actual = segment.snapshot();
        // For a segment whose snapshot differs from owner, the cursor is placed on the requested
        // cell and walks on its own; atRunEnd is set when the segment's own isInside is false.
        if (!actual.isEqualTo(this.owner)) {
            this.inSegment = false;
            this.runOffset = adjRow;
            this.runIndex = col;
            if (!segment.isInside(adjRow, col)) {
                this.atRunEnd = true;
            }
            return true;
        }
        // For a segment whose snapshot matches owner, its own cursor is used if it finds the cell;
        // otherwise the walk moves on to the next segment.
        if (segment.isInside(adjRow, col)) {
            this.inSegment = true;
            this.runOffset = segment.stride();
            this.runIndex = segment.limit();
            return true;
        }
        return nextSegment();
    }

    @Override
    public boolean isSorted() {
        for (int i = 0; i < this.segments.length; i++) {
            // True as soon as one non-null segment reports that it is not sorted.
            if (this.segments[i] != null && !this.segments[i].isSorted()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasIndex(int index) {
        // Splits a flat index: with 3 columns, index 13 gives row 4, column 1.
        return isInside(index / this.columns, index % this.columns);
    }

    @Override
    public boolean isValid() {
        for (Grid segment : this.segments) {
            // True if any single segment is valid.
            if (segment.isValid()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void reset() {
        // Only runIndex is cleared; its -1 makes the next isEmptyRange restart from segment 0.
        this.runIndex = -1;
    }

    @Override
    public boolean isFlipped() {
        for (int i = 0; i < this.segments.length; i++) {
            // True only when every non-null segment is flipped, and also true when there are no
            // segments.
            if (this.segments[i] != null && !this.segments[i].isFlipped()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Grid withFormat(EvalContext context) {
        // Ignores the context and returns the same view that reversed() gives.
        return new CompositeSegment(this);
    }

    @Override
    public int length2() {
        return this.columns;
    }

    @Override
    public Grid withContext(EvalContext context) {
        // Copy-on-write: the array is allocated at the first segment that changes, earlier
        // segments are copied in, and later ones are filled as they are visited; when nothing
        // changes, the same view is returned.
        Grid[] segs = null;
        for (int i = 0; i < this.segments.length; i++) {
            Accessor src = this.segments[i];
            if (src != null) {
                Grid replace = src.withContext(context);
                if (replace != src) {
                    if (segs == null) {
                        segs = new Grid[this.segments.length];
                        if (i > 0) {
                            System.arraycopy(this.segments, 0, segs, 0, i);
                        }
                    }
                    segs[i] = replace;
                } else if (segs != null) {
                    segs[i] = replace;
                }
            }
        }
        return (segs == null) ? this : new CompositeSegment(segs, this.owner, this.level);
    }

    @Override
    public int offset() {
        if (!this.boundsReady) {
            computeBounds();
        }
        return this.minIndex;
    }

    @Override
    public boolean isEmptyRange() {
        // Advances the cursor by one cell and reports whether it now stands on one; a runIndex of
        // -1 starts the walk from segment 0.
        if (this.runIndex < 0) {
            this.segmentIndex = -1;
            return nextSegment();
        }
        if (this.segmentIndex < 0) {
            return false;
        }
        Grid segment = this.segments[this.segmentIndex];
        if (!this.inSegment) {
            // When the cursor reaches the segment's own position, the segment is stepped as well,
            // and atRunEnd is set once the segment has no further entry.
            if (!this.atRunEnd && this.runIndex == segment.limit() && this.runOffset == segment.stride() && !segment.isEmptyRange()) {
                this.atRunEnd = true;
            }
            // Row-major step: past the last column the cursor goes to column 0 of the next row,
            // and past the segment's last row it goes to the next segment.
            if (++this.runIndex >= this.columns) {
                if (++this.runOffset >= segment.depth()) {
                    return nextSegment();
                }
                this.runIndex = 0;
            }
            return true;
        }
        // A segment that steps itself advances, and the cursor copies its new position.
        if (segment.isEmptyRange()) {
            this.runOffset = segment.stride();
            this.runIndex = segment.limit();
            return true;
        }
        return nextSegment();
    }

    @Override
    public int limit() {
        return this.runIndex;
    }
}
