/*
 * Merges several cursors of the same shape into one, with width and height taken from the first
 * cursor. Bounds are computed lazily by the first call to maxValue, endValue, width, offset or
 * withContext. isInside and isEmptyRange keep two shared bit sets: columnTree marks the cursors
 * that hold a value, and rowTree marks those at the smallest (stride, limit) position. current
 * points at the first marked cursor, so positions are visited in order across cursors. Reshaping
 * methods apply the same operation to each cursor and wrap the results in a TileGridView.
 */
package app.layout;

class TileGrid2 extends CompositeCursor {

    private final int width, height;
    private int minX, maxX, minY, maxY;
    private boolean boundsComputed;

    public TileGrid2(Grid[] grids, RowSource rowSource, EvalContext context) {
        super(grids, rowSource, context);
        // Width and height come from the first cursor only, so grids needs at least one entry.
        width = grids[0].depth();
        height = grids[0].length2();
        boundsComputed = false;
    }

    // Combines the bounds of all cursors, ignoring negative (empty) values.
    private void computeBounds() {
        boundsComputed = true;
        Grid cursor = cursors[0];
        minX = cursor.maxValue();
        minY = cursor.offset();
        maxX = cursor.endValue();
        maxY = cursor.width();
        for (int i = 1; i < cursors.length; i++) {
            cursor = cursors[i];
            // A negative minimum means no value yet and is replaced outright; otherwise only a
            // smaller non-negative value wins, so maxValues -1, 4, 2 give minX 2.
            if (minX < 0) {
                minX = cursor.maxValue();
            } else {
                int m = cursor.maxValue();
                if (m > -1 && m < minX) {
                    minX = m;
                }
            }
            if (minY < 0) {
                minY = cursor.offset();
            } else {
                int m = cursor.offset();
                if (m > -1 && m < minY) {
                    minY = m;
                }
            }
            // Maxima take a plain maximum, so they stay negative only when every cursor reports a
            // negative value.
            maxX = Math.max(maxX, cursor.endValue());
            maxY = Math.max(maxY, cursor.width());
        }
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public int depth() {
        return width;
    }

    @Override
    public boolean isFrozen() {
        return false;
    }

    @Override
    public boolean isReversed() {
        return boundsComputed;
    }

    @Override
    public int height() {
        return width * height;
    }

    @Override
    public Grid withBounds(int i, int j, int d0, int d1) {
        // The reshaped cursors share this grid's builder, context and grid.
        Grid[] grids = new Grid[cursors.length];
        for (int s = 0; s < grids.length; s++) {
            grids[s] = cursors[s].withShape(i, j, d0);
        }
        return new TileGridView(grids, builder, TabContext, grid);
    }

    @Override
    public Grid withOffsets(int i, int j, int d0, int d1) {
        Grid[] grids = new Grid[cursors.length];
        for (int s = 0; s < grids.length; s++) {
            grids[s] = cursors[s].slice(i, j, d0);
        }
        return new TileGridView(grids, builder, TabContext, grid);
    }

    @Override
    public int maxValue() {
        if (!boundsComputed) {
            computeBounds();
        }
        return minX;
    }

    @Override
    public int endValue() {
        if (!boundsComputed) {
            computeBounds();
        }
        return maxX;
    }

    @Override
    public Grid childAt(int i) {
        Grid[] grids = new Grid[cursors.length];
        for (int s = 0; s < grids.length; s++) {
            grids[s] = cursors[s].childAt(i);
        }
        return new TileGridView(grids, builder, TabContext, grid);
    }

    @Override
    public int width() {
        if (!boundsComputed) {
            computeBounds();
        }
        return maxY;
    }

    @Override
    public Grid copy() {

        // A grid already known to be empty is replaced by a constant node of the same size.
        if (boundsComputed && maxX < 0)
            return new ConstNode(constantValue(), size(), width, height, isValid());
        TileGrid2 result = new TileGrid2(copyCursors(),
                (RowSource) builder.withParent(TabContext),
                TabContext);
        result.grid = grid;
        result.applyPaddings = applyPaddings;
        result.boundsComputed = boundsComputed;

        if (boundsComputed) {
            // Bounds are taken from the far edges: width 10 with minX 2 and maxX 7 gives 3 and 8.
            result.minX = width - maxX;
            result.minY = height - maxY;
            result.maxX = width - minX;
            result.maxY = height - minY;
        }
        return result;
    }

    @Override
    public Grid subset(int j) {
        Grid[] grids = new Grid[cursors.length];
        for (int i = 0; i < grids.length; i++) {
            grids[i] = cursors[i].subset(j);
        }
        return new TileGridView(grids, builder, TabContext, grid);
    }

    @Override
    public boolean isInside(int i, int j) {
        // Fast path: when the current cursor already sits at (i, j), the scan is skipped.
        if (current < cursors.length) {
            Grid c = cursors[current];
            if (i == c.stride() && j == c.limit())
                return true;
        }
        cached = null;
        // k and l start at width and height, past any position, so the first cursor that holds a
        // value becomes the minimum. With width 10 and height 5, cursors at (3, 2) then (3, 1)
        // leave only cursor 1 marked, with current at 1.
        int k = width, l = height;
        current = 0;
        for (int s = 0; s < cursors.length; s++) {
            Grid c = cursors[s];
            if (c.isInside(i, j)) {
                columnTree.set(s, true);
                // The cursor's position is compared by stride, then by limit. A larger position is
                // unmarked in rowTree, an equal one is marked, and a smaller one becomes the new
                // minimum.
                int m = c.stride() - k;
                if (m == 0) {
                    m = c.limit() - l;
                    if (m == 0) {
                        rowTree.set(s, true);
                    } else if (m > 0) {
                        rowTree.set(s, false);
                    } else {
                        rowTree.set(s, true);
                        k = c.stride();
                        l = c.limit();
                        if (current < s) {
                            // Marks before s belonged to a larger position: current 0 and s 2
                            // clear bits 0 and 1.
                            rowTree.setRange(current, s - current, false);
                            current = s;
                        }
                    }
                } else if (m > 0) {
                    rowTree.set(s, false);
                } else {
                    rowTree.set(s, true);
                    k = c.stride();
                    l = c.limit();
                    if (current < s) {
                        rowTree.setRange(current, s - current, false);
                        current = s;
                    }
                }
            } else {
                // Cursors that fail are dropped from both sets, and current skips past them while
                // it points at them.
                columnTree.set(s, false);
                rowTree.set(s, false);
                if (current == s) {
                    ++current;
                }
            }
        }
        return current < cursors.length;
    }

    @Override
    public boolean hasIndex(int j) {
        // The flat index is split by height: height 5 and j = 12 give (2, 2).
        int i = j / height, k = j % height;
        return isInside(i, k);
    }

    @Override
    public Grid withFormat(EvalContext context) {
        if (boundsComputed && maxX < 0)
            return new ConstNode(constantValue(), size(), width, height, isValid());
        TileGrid2 c = new TileGrid2(formattedCursors(context), (RowSource) builder.withParent(context), context);
        c.grid = grid;
        c.applyPaddings = applyPaddings;
        c.boundsComputed = boundsComputed;
        // withFormat keeps the bounds unchanged, unlike copy and duplicate.
        if (boundsComputed) {
            c.minX = minX;
            c.minY = minY;
            c.maxX = maxX;
            c.maxY = maxY;
        }
        return c;
    }

    @Override
    public int length2() {
        return height;
    }

    @Override
    public Grid withContext(EvalContext context) {
        // Bounds are computed first, so a grid found empty here is returned as it is instead of
        // being wrapped.
        if (!boundsComputed) {
            computeBounds();
            if (maxX < 0)
                return this;
        }
        return new ElementView(this, new SparseGridCursor(this, builder.getFallback()), context);
    }

    @Override
    public int offset() {
        if (!boundsComputed) {
            computeBounds();
        }
        return minY;
    }

    @Override
    public boolean isEmptyRange() {
        // A pending cursor is used once. If it is marked in columnTree, the position is looked up
        // again at that cursor's stride and limit; otherwise the answer is false.
        if (pendingIndex > -1) {
            Grid child = cursors[pendingIndex];
            boolean marked = columnTree.get(pendingIndex);
            pendingIndex = -1;
            return marked ? isInside(child.stride(), child.limit()) : false;
        }

        cached = null;
        int k = width, l = height;
        current = 0;
        for (int s = 0; s < cursors.length; s++) {
            Grid c = cursors[s];
            // Only cursors at the minimum are advanced, and those that run out leave both sets.
            if (rowTree.get(s)) {
                if (!c.isEmptyRange()) {
                    columnTree.set(s, false);
                    rowTree.set(s, false);
                    if (current == s) {
                        ++current;
                    }
                    continue;
                }
            } else {
                // Cursors not at the minimum keep their position while they still hold a value;
                // the others are dropped.
                if (!columnTree.get(s)) {
                    rowTree.set(s, false);
                    if (current == s) {
                        ++current;
                    }
                    continue;
                }
            }

            int m = c.stride() - k;
            // Same ordering as isInside: a cursor at the smallest position seen so far is marked,
            // whether it was advanced or not; setRange takes a count.
            if (m == 0) {
                m = c.limit() - l;
                if (m > 0) {
                    rowTree.set(s, false);
                } else if (m < 0) {
                    rowTree.set(s, true);
                    k = c.stride();
                    l = c.limit();
                    if (current < s) {
                        rowTree.setRange(current, s - current, false);
                        current = s;
                    }
                } else {
                    rowTree.set(s, true);
                }
            } else if (m > 0) {
                rowTree.set(s, false);
            } else {
                rowTree.set(s, true);
                k = c.stride();
                l = c.limit();
                if (current < s) {
                    rowTree.setRange(current, s - current, false);
                    current = s;
                }
            }
        }
        return current < cursors.length;
    }

    @Override
    public Grid duplicate() {
        if (boundsComputed && maxX < 0)
            return new ConstNode(constantValue(), size(), height, width, isValid());
        TileGrid2 c = new TileGrid2(copyCursors(),
                (RowSource) builder.withParent(TabContext),
                TabContext);
        c.grid = grid;
        c.applyPaddings = applyPaddings;
        c.boundsComputed = boundsComputed;
        // duplicate swaps the x and y bounds, and its constant node also swaps width and height.
        if (boundsComputed) {
            c.minX = minY;
            c.minY = minX;
            c.maxX = maxY;
            c.maxY = maxX;
        }
        return c;
    }
}
