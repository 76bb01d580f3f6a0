/*
 * Presents a grid restricted to the rows whose numbers appear in an index array, passing cell
 * access to the wrapped grid after mapping each outer row through that array. Navigation through
 * isInside and isEmptyRange moves the wrapped grid and records in index which array entry it sits
 * on. size and width shrink whenever the wrapped grid reports rows or columns it cannot reach. The
 * bound getters lazily run seekNext once, which finds the first and last matching entries and the
 * column range, then set done so later calls reuse the results. With desc false the array is
 * handled as ascending, so checks use only its ends and scans stop at the first row past size;
 * with desc true every entry is examined.
 */
package app.layout;

/** View of the rows of a grid that are selected by a list of row indices. */
class IndexCursor extends SpanDecorator
{
    /**
     * Row numbers of the wrapped grid, in outer row order; views made by the copy constructor hold
     * the same array.
     */
    private final int[] indices;
    private final boolean desc;
    /**
     * offset and maxOffset are the smallest and largest column found by seekNext; index is the
     * current position in indices, with -1 meaning navigation has not started.
     */
    private int offset, index;
    // Last row and column of the inner grid that may still be reached.
    private int size;
    /**
     * length is the position in indices of the first row seekNext matched, or -1 when the view is
     * empty; width is the last reachable column of row size.
     */
    private int length, width;
    /**
     * max is the position in indices of the last matched row, though isReversed stores the wrapped
     * grid's end row here.
     */
    private int max, maxOffset;
    /**
     * Set once bounds are known, by seekNext or markEmpty, after which the lazy getters stop
     * scanning.
     */
    private boolean done;
    
    IndexCursor(Grid span, int[] indices, boolean desc) {
        super(span);
        index = -1; max = -1; done = false;
        this.indices = indices;
        this.desc = desc;
        
        // A reversed span supplies its end row and width as limits, and the view can be found
        // empty at once; otherwise the whole grid is reachable.
        if (span.isReversed()) {
            int x = span.endValue();
            size = x;
            width = span.width();
            
            // Mark as empty when no index lies within the rows of the span.
            if (x >= 0) {
                if (desc) {
                    int i = span.maxValue();
                    // One entry between the span's first row and its end row keeps the view; with
                    // rows 3 to 7, the entries 9, 5, 1 keep it because of 5.
                    boolean found = indices[0] >= i && indices[0] <= size;
                    for (int n = 1; !found && n < indices.length; n++)
                        found = indices[n] >= i && indices[n] <= size;
                    if (!found)
                        markEmpty();
                }
                else if (indices[0] > x || indices[indices.length - 1] < inner.maxValue())
                    markEmpty();
            }
            else markEmpty();
        }
        else {
            size = span.depth() - 1;
            width = span.length2() - 1;
        }
    }
    
    /**
     * Navigation restarts at -1, while computed bounds are copied only when the source had
     * finished computing them.
     */
    private IndexCursor(IndexCursor src, Grid span) {
        super(span);
        index = -1; max = -1; done = false;
        this.indices = src.indices;
        this.desc = src.desc;
        
        if (src.done) {
            done = true;
            length = src.length;
            max = src.max;
            offset = src.offset;
            maxOffset = src.maxOffset;
        }
        
        size = src.size;
        this.width = src.width;
    }
    
    /** Computes the first and last rows and columns of the view. */
    private void seekNext() {
        Grid span = inner;
        // d and w hold the wrapped grid's saved row and column, -1 when nothing has to be
        // restored.
        int d = -1, w = -1;
        
        // While iterating, scan on the grid from reversed(); without one,
        // remember the inner position to restore it afterwards.
        if (index >= 0 && !inner.isFlipped()) {
            span = inner.reversed();
            if (span == null) {
                span = inner;
                d = span.stride();
                w = span.limit();
                
                // A saved position outside the grid cannot be restored, so it is dropped.
                if (d < 0 || w < 0 || d >= span.depth() 
                        || w >= span.length2())
                    d = w = -1;
            }
        }
        
        // Last column of the span.
        int c = span.isReversed() ? span.width() : span.length2() - 1;
        
        // start and end track the smallest and largest column seen on any matched row; start stays
        // -1 until a row matches.
        int start = -1;
        int end = -1;
        for (int i = 0; i < indices.length; i++) {
            int k = indices[i];
            // In ascending order no entry after one past size can be reachable, so the scan ends;
            // descending order must still check smaller rows later in the array.
            if (k > size) {
                if (!desc) break;
                continue;
            }
            
            // Failing to enter column 0 of row k means no row from k on exists, so size drops to k
            // - 1; at row 0 nothing exists and the view is empty.
            if (!span.isInside(k, 0)) {
                if (k == 0) {
                    markEmpty();
                    return;
                }
                
                size = k - 1;
                width = span.isReversed() ? span.width() : span.length2() - 1;
                if (!desc) break;
            }
            
            // The grid may have landed on a later row when row k has no cells, so the entry counts
            // only when it landed on k.
            if (span.stride() != k) continue;
            max = i;
            
            int j = span.limit();
            if (start < 0) {
                length = i;
                start = end = j;
            }
            else if (j < start) start = j;
            
            // Once a row reaches the last column, no later row can widen end.
            if (end == c)
                ;
            else if (j >= end - 1) {
                while (true) {
                    if (span.isEmptyRange()) {
                        if (span.stride() != k) break;
                        j = span.limit();
                    }
                    else {
                        // A false result means the grid has no further cell, so row k at column j
                        // becomes the last reachable position.
                        if (size >= k) {
                            size = k;
                            width = j;
                        }
                        break;
                    }
                }
                
                if (j > end)
                    end = j;
            }
            else if (end < c)
                if (size > k || size == k && width > end) {
                    // Otherwise jump straight to the column after end in row k and walk on from
                    // there; with end 4 the walk starts at column 5.
                    if (span.isInside(k, end + 1)) {
                        if (span.stride() != k) continue;
                        
                        do {
                            end = span.limit();
                            if (!span.isEmptyRange()) {
                                if (size >= k) {
                                    size = k;
                                    width = end;
                                }
                                break;
                            }
                        } while (span.stride() == k);
                    }
                    else if (size < k) continue;
                    else {
                        // Row k has no cell past end, so nothing beyond that point is reachable.
                        size = k;
                        width = end;
                    }
                }
        }
        
        // No matched row leaves the view empty; otherwise the column range becomes offset and
        // maxOffset.
        if (start < 0) markEmpty();
        else {
            done = true;
            offset = start;
            maxOffset = end;
        }
        // Put the wrapped grid back at the saved cell, or flag the scanned reversed grid when one
        // was used.
        if (d > -1) span.isInside(d, w);
        else if (span != inner) span.setFlag(true);
    }
    
    /** Marks the bounds as known and the view as empty. */
    private void markEmpty() {
        // All bounds become -1, so the getters return -1 without scanning again.
        done = true;
        length = -1;
        max = -1;
        offset = -1;
        maxOffset = -1;
    }

    // Overridden members
    
    @Override
    public boolean isClosed() { return indices.length == 1; }
    
    /**
     * Flat number of the first cell: matched position times the column count plus the first
     * column; position 2, 5 columns and offset 3 give 13.
     */
    @Override
    public int firstIndex() {
        if (!done) seekNext();
        return length * inner.length2() + offset;
    }
    
    /**
     * Same formula for the last cell, using max and maxOffset.
     */
    @Override
    public int lastIndex() {
        if (!done) seekNext();
        return max * inner.length2() + maxOffset;
    }

    @Override
    public int width() {
        if (!done) seekNext();
        return maxOffset;
    }
    
    /**
     * One outer row per entry, duplicates included.
     */
    @Override
    public int depth() { return indices.length; }

    @Override
    public Operand values() { return inner.values(); }

    /**
     * Cell, region and child access map the outer row through indices and pass the column
     * unchanged.
     */
    @Override
    public Operand valueAt(int row, int column) { return inner.valueAt(indices[row], column); }

    @Override
    public Grid withRegion(int row, int column, int rows, int columns) {
        return inner.withRegion(indices[row], column, rows, columns);
    }

    @Override
    public Grid childAt(int row) { return inner.childAt(indices[row]); }

    /**
     * A frozen wrapped grid keeps this view; otherwise a new view over its subset reruns the
     * constructor's checks.
     */
    @Override
    public Grid subset(int mode) {
        if (inner.isFrozen()) return this;
        return new IndexCursor(inner.subset(mode), indices, desc);
    }

    @Override
    public int height() { return indices.length * inner.length2(); }

    /**
     * Flat position of the current cell, from the current entry and the wrapped grid's current
     * column.
     */
    @Override
    public int capacity() { return index * inner.length2() + inner.limit(); }

    @Override
    public int maxValue() {
        if (!done) seekNext();
        return length;
    }

    @Override
    public int endValue() {
        if (!done) seekNext();
        return max;
    }

    @Override
    public int stride() { return index; }

    @Override
    public boolean isFrozen() { return indices.length == 1 && inner.isFrozen(); }

    @Override
    protected Grid wrap(Grid span) { return new IndexCursor(this, span); }

    /**
     * Only the position in indices restarts; computed bounds and limits stay.
     */
    @Override
    public void reset() { index = -1; }

    /**
     * Splits a flat position into row and column; with 4 columns, position 9 is row 2, column 1.
     */
    @Override
    public boolean hasIndex(int position) {
        int columns = inner.length2();
        return isInside(position / columns, position % columns);
    }

    /**
     * Moves the wrapped grid to the given column of the row selected by outer; when it lands on
     * another row, later entries are tried until one matches the row reached, and misses shrink
     * size and width.
     */
    @Override
    public boolean isInside(int outer, int column) {
        // Entries after the last matched one hold nothing.
        if (done && outer > max) return false;
        int c = indices[outer];
        
        if (desc) {
            int found = -1;
            // Only rows before size, or row size up to column width, can still hold the cell.
            if (c < size || c == size && column <= width) {
                if (inner.isInside(c, column)) {
                    found = inner.stride();
                    if (found == c) {
                        index = outer;
                        return true;
                    }
                }
                else if (column == 0) {
                    size = c - 1;
                    if (c == 0) {
                        markEmpty();
                        return false;
                    }
                    width = inner.isReversed() ? inner.width() : inner.length2() - 1;
                }
                else {
                    // A miss at a later column removes only the rest of row c.
                    size = c;
                    width = column - 1;
                }
            }
            
            index = outer + 1;
            
            while (index < indices.length) {
                int k = indices[index];
                
                if (found == k) return true;
                
                // An entry is tried only if reachable and either not behind the reached row or
                // smaller than the last tried row; after trying row 6 and landing on 8, entry 7 is
                // skipped while 4 is tried.
                if (k <= size && (k != size || column <= width) && (found <= k || k < c)) {
                    if (inner.isInside(k, column)) {
                        found = inner.stride();
                        if (found == k) return true;
                        c = k;
                    }
                    else if (column == 0) {
                        size = k - 1;
                        if (k == 0) {
                            markEmpty();
                            return false;
                        }
                        width = inner.isReversed() ? inner.width() : inner.length2() - 1;
                    }
                    else {
                        size = k;
                        width = column - 1;
                    }
                }
                index++;
            }
            return false;
        }
        
        if (c <= size && (c != size || column <= width)) {
            if (inner.isInside(c, column)) {
                int found = inner.stride();
                if (found == c) {
                    index = outer;
                    return true;
                }
                
                index = outer + 1;
                
                while (index < indices.length) {
                    int k = indices[index];
                    
                    if (found == k) return true;
                    
                    // Entries below the reached row are skipped; landing on row 8 skips entry 7
                    // and tries entry 9.
                    if (found <= k) {
                        // In ascending order an unreachable entry makes every later one
                        // unreachable.
                        if (k > size || k == size && column > width)
                            return false;
                        
                        if (!inner.isInside(k, column)) {
                            if (column == 0) {
                                size = k - 1;
                                width = inner.isReversed() ? inner.width() : inner.length2() - 1;
                                return false;
                            }
                            size = k;
                            width = column - 1;
                            return false;
                        }
                        
                        found = inner.stride();
                        if (found == k) return true;
                    }
                    index++;
                }
                return false;
            }

            // The first entry was missed: shrink the limits, and at row 0, column 0 the view is
            // empty.
            if (column == 0) {
                size = c - 1;
                if (c == 0)
                    markEmpty();
                else
                    width = inner.isReversed() ? inner.width() : inner.length2() - 1;
            }
            else {
                size = c;
                width = column - 1;
            }
        }
        return false;
    }

    /**
     * Returns true once bounds are known; otherwise, for a reversed wrapped grid, uses its end and
     * first rows to detect an empty view early, returning true only then.
     */
    @Override
    public boolean isReversed() {
        if (done) return true;
        if (max >= 0 || !inner.isReversed())
            return false;
        
        int c = inner.endValue();
        max = c;
        
        if (c < 0) {
            markEmpty();
            return true;
        }
        // The first entry equals the end row, so a selected row exists.
        if (c == indices[0]) return false;
        // The span ends before the first index.
        if (c < indices[0]) {
            if (desc)
                for (int i = 1; i < indices.length; i++)
                    if (indices[i] <= max)
                        return false;
            markEmpty();
            return true;
        }
        
        // The span starts after the last index.
        length = inner.maxValue();

        // length holds the wrapped grid's first row; the view is empty when that lies after the
        // last entry, unless in descending order an earlier entry reaches it.
        if (length > indices[indices.length - 1]) {
            if (desc)
                for (int i = indices.length - 2; i > -1; i--)
                    if (indices[i] >= length)
                        return false;
            markEmpty();
            return true;
        }
        return false;
    }

    @Override
    public int offset() {
        if (!done) seekNext();
        return offset;
    }

    /**
     * Advances to the next cell on a selected row, returning true when found and false when none
     * remains; the first call starts at the entry at position 0.
     */
    @Override
    public boolean isEmptyRange() {
        int c;
        boolean moved;
        if (index < 0) {
            // An empty view has nothing to visit.
            if (done && length < 0) return false;
            index = 0;
            c = indices[0];
            // Row 0 is reached by restarting the wrapped grid and advancing to its first cell;
            // other rows are entered at column 0.
            if (c != 0)
                moved = inner.isInside(c, 0);
            else {
                inner.reset();
                moved = inner.isEmptyRange();
            }
        }
        else {
            c = indices[index];
            moved = inner.isEmptyRange();
        }
        
        if (desc) {
            int found;
            if (moved) {
                found = inner.stride();
                if (found == c)
                    return true;
            }
            else {
                // Not moving means no cell from row c on, so size becomes c - 1.
                found = -1;
                size = c - 1;
                if (c == 0) {
                    markEmpty();
                    return false;
                }
                width = inner.isReversed() ? inner.width() : inner.length2() - 1;
            }
            index++;
            
            while (index < indices.length) {
                int k = indices[index];
                
                if (found == k)
                    return true;

                // Same reachability rule as in isInside, checked at column 0.
                if (k <= size && (found <= k || k < c)) {
                    if (inner.isInside(k, 0)) {
                        found = inner.stride();
                        if (found == k)
                            return true;
                        c = k;
                    }
                    else {
                        size = k - 1;
                        if (k == 0) {
                            markEmpty();
                            return false;
                        }
                        width = inner.isReversed() ? inner.width() : inner.length2() - 1;
                    }
                }
                index++;
            }
            return false;
        }
        
        // Ascending order.
        if (moved) {
            // When the grid moved past row c, later entries are compared with the row reached
            // until one matches.
            int found = inner.stride();
            if (found == c)
                return true;
            
            while (index < indices.length) {
                int k = indices[index];
                
                if (k == found) return true;
                if (found <= k) {
                    // An entry past size ends the iteration.
                    if (k > size) return false;
                    
                    if (!inner.isInside(k, 0)) {
                        size = k - 1;
                        if (k == 0) {
                            markEmpty();
                            return false;
                        }
                        width = inner.isReversed() ? inner.width() : inner.length2() - 1;
                        return false;
                    }
                    
                    found = inner.stride();
                    if (found == k) return true;
                }
                index++;
            }
            return false;
        }
        
        // The move failed, so no row from c on holds cells.
        if (c <= size) {
            size = c - 1;
            if (c == 0)
                markEmpty();
            else
                width = inner.isReversed() ? inner.width() : inner.length2() - 1;
        }
        return false;
    }
}
