/*
 * Presents several Grids as one grid whose rows are the segments' rows stacked in order.
 * cumulativeCounts[i] holds the total height of segments 0..i. Each index lookup finds the first
 * count greater than the index and subtracts the previous count to get a row within that segment.
 * A cursor made of segmentIndex and currentIterator is set by reset and moved across segments by
 * isEmptyRange, while the first and last indices are computed lazily into cachedStart and
 * cachedEnd. The wrapping flag decides whether depth or length2 carries the total height.
 */
package app.layout;

import java.util.ArrayList;

class ChainedPathIterator extends AbstractMatrixView {
    private final int kind;
    private final Grid[] segments;
    private final int[] cumulativeCounts;
    private final boolean wrapping;
    /**
     * cachedEnd and cachedStart use -2 for not yet computed and -1 for no element in any segment;
     * updateCache fills both at once.
     */
    private int cachedEnd;
    private int cachedStart;
    private Grid currentIterator;
    /**
     * Index of the segment the cursor is on, or -1 before reset and after the last segment is
     * exhausted.
     */
    private int segmentIndex;

    /**
     * Copy used by withFormat. Each segment is re-bound to the new context, while the cumulative
     * counts array is shared, since no method changes it after construction. Cache and cursor
     * index carry over.
     */
    ChainedPathIterator(ChainedPathIterator source, EvalContext context) {
        this.cachedEnd = -2;
        this.cachedStart = -2;
        this.segmentIndex = -1;
        this.segments = new Grid[source.segments.length];
        for (int i = 0; i < this.segments.length; i++) {
            this.segments[i] = source.segments[i].withFormat(context);
        }
        this.cumulativeCounts = source.cumulativeCounts;
        this.kind = source.kind;
        this.wrapping = source.wrapping;
        this.cachedEnd = source.cachedEnd;
        this.cachedStart = source.cachedStart;
        this.segmentIndex = source.segmentIndex;
    }

    /**
     * Flattens both sides of the path, recursing through nested composites, into a left-to-right
     * segment list. Empty grids are dropped, so each stored segment has at least one row.
     */
    public ChainedPathIterator(CompositePath namedPath, EvalContext context, boolean preferFirst) {
        this.cachedEnd = -2;
        this.cachedStart = -2;
        this.segmentIndex = -1;
        this.kind = 13;
        this.wrapping = false;
        ArrayList flattened = new ArrayList();
        collectSegments(namedPath.getLeft(), context, flattened, preferFirst);
        collectSegments(namedPath.getRight(), context, flattened, preferFirst);
        this.segments = new Grid[flattened.size()];
        this.cumulativeCounts = new int[this.segments.length];
        // Example: heights 2, 3 and 4 give counts 2, 5 and 9.
        int running = 0;
        for (int i = 0; i < this.segments.length; i++) {
            this.segments[i] = (Grid) flattened.get(i);
            running += this.segments[i].height();
            this.cumulativeCounts[i] = running;
        }
    }

    /**
     * Uses the given array as it is, empty parts included, so a cumulative count may repeat.
     */
    public ChainedPathIterator(Grid[] parts, int kind2, boolean wrapping2) {
        this.cachedEnd = -2;
        this.cachedStart = -2;
        this.segmentIndex = -1;
        this.segments = parts;
        this.cumulativeCounts = new int[parts.length];
        this.kind = kind2;
        this.wrapping = wrapping2;
        int total = 0;
        for (int i = 0; i < this.segments.length; i++) {
            total += parts[i].height();
            this.cumulativeCounts[i] = total;
        }
    }

    /**
     * The start comes from the first segment that has an element and the end from the last one,
     * each shifted by the rows before its segment. Example with counts 2, 5, 9: if segment 1
     * reports firstIndex 1 and segment 2 reports lastIndex 2, start is 1 + 2 = 3 and end is 2 + 5
     * = 7. If no later segment has an element, the end comes from the start segment itself.
     */
    private void updateCache() {
        for (int i = 0; i < this.segments.length; i++) {
            this.cachedStart = this.segments[i].firstIndex();
            if (this.cachedStart > -1) {
                if (i > 0) {
                    this.cachedStart += this.cumulativeCounts[i - 1];
                }
                if (i < this.segments.length - 1) {
                    for (int j = this.segments.length - 1; j > i; j--) {
                        this.cachedEnd = this.segments[j].lastIndex();
                        if (this.cachedEnd > -1) {
                            this.cachedEnd += this.cumulativeCounts[j - 1];
                            return;
                        }
                    }
                }
                this.cachedEnd = this.segments[i].lastIndex();
                if (i > 0) {
                    this.cachedEnd += this.cumulativeCounts[i - 1];
                    return;
                }
                return;
            }
        }
        this.cachedStart = -1;
        this.cachedEnd = -1;
    }

    /**
     * Composite nodes of type 16 are split into left and right recursively. Any other operand is
     * turned into a grid with getFactor, with flag choosing argument 32 or 64. A null operand adds
     * nothing.
     */
    private void collectSegments(Operand expr, EvalContext context, ArrayList out, boolean flag) {
        if (expr != null) {
            if (expr.getType() == 16) {
                CompositePath composite = (CompositePath) expr;
                collectSegments(composite.getLeft(), context, out, flag);
                collectSegments(composite.getRight(), context, out, flag);
                return;
            }
            Grid grid = expr.getFactor(context, flag ? 32 : 64);
            if (grid.height() > 0) {
                ListUtil.add(out, grid);
            }
        }
    }

    @Override
    public boolean isClosed() {
        // True unless wrapping with two or more rows. isFrozen is the same test with wrapping
        // inverted, and both are true for a chain of at most one row.
        return !this.wrapping || this.cumulativeCounts[this.cumulativeCounts.length - 1] < 2;
    }

    @Override
    public int depth() {
        if (this.wrapping) {
            return this.cumulativeCounts[this.cumulativeCounts.length - 1];
        }
        return 1;
    }

    @Override
    public boolean isFrozen() {
        return this.wrapping || this.cumulativeCounts[this.cumulativeCounts.length - 1] < 2;
    }

    @Override
    public int firstIndex() {
        if (this.cachedStart < -1) {
            updateCache();
        }
        return this.cachedStart;
    }

    @Override
    public boolean isReversed() {
        return this.cachedEnd > -2;
    }

    @Override
    public int height() {
        // Requires at least one segment, since it reads the last cumulative count.
        return this.cumulativeCounts[this.cumulativeCounts.length - 1];
    }

    /**
     * Position of the cursor in the chained row space: the rows before the current segment plus
     * that segment's own capacity(). Example: with counts 2, 5, 9 and the cursor in segment 2 at
     * capacity 1, the position is 5 + 1 = 6. stride reports this only when wrapping and limit only
     * when not, the other returning 0; both give -1 with no cursor.
     */
    @Override
    public int stride() {
        if (this.segmentIndex < 0) {
            return -1;
        }
        if (!this.wrapping) {
            return 0;
        }
        if (this.segmentIndex > 0) {
            return this.cumulativeCounts[this.segmentIndex - 1] + this.currentIterator.capacity();
        }
        return this.currentIterator.capacity();
    }

    /**
     * Same position as stride and limit, regardless of wrapping.
     */
    @Override
    public int capacity() {
        if (this.segmentIndex < 0) {
            return -1;
        }
        if (this.segmentIndex > 0) {
            return this.cumulativeCounts[this.segmentIndex - 1] + this.currentIterator.capacity();
        }
        return this.currentIterator.capacity();
    }

    @Override
    public boolean isLinear() {
        return this.cumulativeCounts[this.cumulativeCounts.length - 1] < 2;
    }

    @Override
    public int lastIndex() {
        if (this.cachedEnd < -1) {
            updateCache();
        }
        return this.cachedEnd;
    }

    @Override
    public int maxValue() {
        if (this.cachedStart < -1) {
            updateCache();
        }
        return this.cachedStart;
    }

    @Override
    public int endValue() {
        if (this.cachedEnd < -1) {
            updateCache();
        }
        return this.cachedEnd;
    }

    @Override
    public int size() {
        return this.kind;
    }

    /**
     * A single one-row segment yields its only value directly. Otherwise the first count above i
     * picks the segment: with counts 2, 5, 9, i = 6 maps to segments[2].rowAt(1). An index at or
     * beyond the total height returns null.
     */
    @Override
    public Operand rowAt(int i) {
        if (this.cumulativeCounts.length == 1 && this.cumulativeCounts[0] == 1) {
            return this.segments[0].valueAt(0, 0);
        }
        if (i < this.cumulativeCounts[0]) {
            return this.segments[0].rowAt(i);
        }
        for (int j = 1; j < this.cumulativeCounts.length; j++) {
            if (i < this.cumulativeCounts[j]) {
                return this.segments[j].rowAt(i - this.cumulativeCounts[j - 1]);
            }
        }
        return null;
    }

    @Override
    public Grid childAt(int index) {
        // Mirror of subset: childAt returns the chain itself when not wrapping, and subset does so
        // when wrapping. In the other case the row is wrapped in a ConstantCursor.
        if (!this.wrapping) {
            return this;
        }
        return new ConstantCursor(rowAt(index));
    }

    /**
     * 0 once some segment has an element, otherwise -1; offset follows the same rule.
     */
    @Override
    public int width() {
        if (this.cachedEnd < -1) {
            updateCache();
        }
        if (this.cachedEnd >= 0) {
            return 0;
        }
        return -1;
    }

    @Override
    public Operand values() {
        if (this.segmentIndex < 0) {
            return null;
        }
        return this.currentIterator.values();
    }

    @Override
    public Grid reversed() {
        return null;
    }

    /**
     * sub is ignored. index is a flat position across the chain, split within its segment by that
     * segment's length2. Example: with counts 2, 5 and length2 2 in segment 1, index 3 becomes
     * local 1, giving valueAt(0, 1).
     */
    @Override
    public Operand valueAt(int index, int sub) {
        if (this.cumulativeCounts.length == 1 && this.cumulativeCounts[0] == 1) {
            return this.segments[0].valueAt(0, 0);
        }
        for (int slot = 0; slot < this.cumulativeCounts.length; slot++) {
            if (index < this.cumulativeCounts[slot]) {
                if (slot > 0) {
                    index -= this.cumulativeCounts[slot - 1];
                }
                int len2 = this.segments[slot].length2();
                return this.segments[slot].valueAt(index / len2, index % len2);
            }
        }
        return null;
    }

    @Override
    public void setFlag(boolean b) {
        for (int i = 0; i < this.segments.length; i++) {
            this.segments[i].setFlag(b);
        }
    }

    @Override
    public Grid subset(int i) {
        if (this.wrapping) {
            return this;
        }
        return new ConstantCursor(rowAt(i));
    }

    @Override
    public boolean isInside(int index, int sub) {
        // A positive sub moves the lookup one index further before delegating to hasIndex.
        if (sub > 0) {
            index++;
        }
        return hasIndex(index);
    }

    /**
     * Points currentIterator at the segment holding i and asks it to position at the local offset.
     * If that fails, later segments are reset in turn and the first that yields an element through
     * isEmptyRange is taken. True means the cursor now rests on an element at or after i.
     */
    @Override
    public boolean hasIndex(int i) {
        boolean hit = false;
        if (i < this.cumulativeCounts[0]) {
            this.currentIterator = this.segments[0];
            this.currentIterator.reset();
            if (this.currentIterator.hasIndex(i)) {
                return true;
            }
            hit = true;
        }
        for (int j = 1; j < this.cumulativeCounts.length; j++) {
            if (hit) {
                this.currentIterator = this.segments[j];
                this.currentIterator.reset();
                if (this.currentIterator.isEmptyRange()) {
                    return true;
                }
            } else if (i < this.cumulativeCounts[j]) {
                this.currentIterator = this.segments[j];
                this.currentIterator.reset();
                if (this.currentIterator.hasIndex(i - this.cumulativeCounts[j - 1])) {
                    return true;
                }
                hit = true;
            }
        }
        return false;
    }

    @Override
    public void reset() {
        // Restarts iteration at the first segment; needs at least one segment.
        this.segmentIndex = 0;
        this.currentIterator = this.segments[0];
        this.currentIterator.reset();
    }

    @Override
    public boolean isFlipped() {
        // True only if every segment is flipped.
        for (int i = 0; i < this.segments.length; i++) {
            if (!this.segments[i].isFlipped()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Grid withFormat(EvalContext context) {
        return new ChainedPathIterator(this, context);
    }

    @Override
    public int length2() {
        // With wrapping, depth carries the total height and length2 is 1; without wrapping the
        // roles swap.
        return this.wrapping ? 1 : this.cumulativeCounts[this.cumulativeCounts.length - 1];
    }

    @Override
    public int offset() {
        if (this.cachedEnd < -1) {
            updateCache();
        }
        if (this.cachedEnd >= 0) {
            return 0;
        }
        return -1;
    }

    /**
     * Advances the cursor, first within the current segment and then into the following segments,
     * resetting each one until it yields an element. When all segments are used up, the cursor
     * goes to -1 and later calls return false until reset.
     */
    @Override
    public boolean isEmptyRange() {
        if (this.segmentIndex < 0) {
            return false;
        }
        if (this.currentIterator.isEmptyRange()) {
            return true;
        }
        this.segmentIndex++;
        if (this.segmentIndex >= this.segments.length) {
            this.segmentIndex = -1;
            return false;
        }
        this.currentIterator = this.segments[this.segmentIndex];
        this.currentIterator.reset();
        if (this.currentIterator.isEmptyRange()) {
            return true;
        }
        do {
            this.segmentIndex++;
            if (this.segmentIndex >= this.segments.length) {
                this.segmentIndex = -1;
                return false;
            }
            this.currentIterator = this.segments[this.segmentIndex];
            this.currentIterator.reset();
        } while (!this.currentIterator.isEmptyRange());
        return true;
    }

    @Override
    public int limit() {
        if (this.segmentIndex < 0) {
            return -1;
        }
        if (this.wrapping) {
            return 0;
        }
        if (this.segmentIndex > 0) {
            return this.cumulativeCounts[this.segmentIndex - 1] + this.currentIterator.capacity();
        }
        return this.currentIterator.capacity();
    }
}
