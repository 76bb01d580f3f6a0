/*
 * Provides a base for two-dimensional grids of Operand cells that are read through a cursor, and
 * five private views that re-map such a grid by delegating to it. The cursor protocol is shared by
 * every view here: isEmptyRange() advances to the next cell that the grid's contains() does not
 * report as empty and returns false when none is left. After that, stride(), limit() and
 * capacity() give the cell's row, column and row-major index, and values() gives its value, while
 * isInside and hasIndex move the cursor to the first such cell at or after a position.
 * countMatches, toMatrix and toVector drive this protocol to search or export cells. makeSubView,
 * copy and duplicate build region, reversed and transposed views, each of which forwards to the
 * grid it wraps.
 */
package app.layout;

import app.text.codec.ArrayUtils;

/**
 * Cells are laid out row-major, depth() rows of length2() cells, so cell (r, c) has index r *
 * length2() + c. firstIndex, lastIndex, capacity and rowAt all rely on this, and maxValue/endValue
 * with offset/width act as the row and column bounds, where -1 means there is no bound.
 */
abstract class AbstractMatrixView implements Grid {

    /**
     * Returns true at once when both references are the same object, skipping the isEqualTo call;
     * otherwise the answer is candidate.isEqualTo(element), so a null candidate only works when
     * element is also null.
     */
    protected static boolean matchesOrContains(Operand element, Operand candidate) {
        final boolean result;
        if(candidate == element) {
            result = true;
        } else {
            result = candidate.isEqualTo(element);
        }
        return result;
    }

    /**
     * Takes count cells of the grid subset(i) starting at the row given by the second argument, as
     * a column slice carrying this grid's size(); see withBounds.
     */
    @Override
    public Grid withShape(int i, int stride, int count ) {
        return withBounds(i, stride, count, size() );
    }

    /**
     * Scans forward from the cursor, after reset() when rewind is set, and returns the row-major
     * index of the first cell whose value counts as modified, or -1. Cells the cursor jumps over
     * stand for snapshot(), so in two of the three branches a skipped index can itself be the
     * match.
     */
    @Override
    public int countMatches(EvalContext context, boolean rewind ) {
        if(rewind) {
            reset();
        }
        // Modified snapshot: every skipped cell matches, so the first gap between the expected
        // index and the cursor ends the search, as does a visited value that is modified.
        if(snapshot().isModified()) {
            if(isFrozen() || isClosed()) {
                // One row or one column: k is the index the next visit should have, and k <
                // capacity() means index k was skipped. E.g. cursor at 4, next visit at 6: k = 5 <
                // 6, so 5 is returned.
                for(int k = capacity() + 1; isEmptyRange(); k++) {
                    if(k < capacity() || values().isModified()) {
                        return k;
                    }
                }
            } else {
                // Two dimensions: (i, j) is the cell right after the cursor, wrapped to the start
                // of the next row at the row's end, then stepped one cell per visit. With
                // length2() 3 and the cursor at (0, 2), j becomes 3 and wraps to (1, 0).
                int i = stride(), j = limit() + 1;
                if(j == length2()) {
                    i++;
                    j = 0;
                }
                for(; isEmptyRange(); ) {
                    // The cursor lying beyond (i, j) means (i, j) was skipped, so its index i *
                    // length2() + j is returned.
                    if(limit() > j || stride() > i || values().isModified()) {
                        return i * length2() + j;
                    }
                    j++;
                    if(j == length2()) {
                        i++;
                        j = 0;
                    }
                }
            }
        } else if(snapshot().isEmptyRange()) {
            for(; isEmptyRange(); ) {
                if(values().inverse(context).isModified()) {
                    return capacity();
                }
            }
        } else  {
            // flag stays true until the first gap. The snapshot's resolved value is tested there
            // once, and if it does not count as modified, later gaps are no longer checked.
            boolean flag = true;
            if(isFrozen() || isClosed()) {
                int k = capacity() + 1;
                for(; isEmptyRange(); ) {
                    if(flag) {
                        if(k < capacity()) {
                            if(snapshot().inverse(context).isModified()) {
                                return k;
                            }
                            flag = false;
                        } else {
                            k++;
                        }
                    }
                    // A visited cell is tested after the gap before it, so an earlier skipped
                    // index is returned first.
                    if(values().inverse(context).isModified()) {
                        return capacity();
                    }
                }
            } else {
                int i = stride(), j = limit() + 1;
                if(j == length2()) {
                    i++;
                    j = 0;
                }
                for(; isEmptyRange(); ) {
                    if(flag) {
                        // No gap: the visited cell is (i, j) itself, so the pair steps to the next
                        // cell with the same row wrap as above.
                        if(limit() <= j && stride() <= i) {
                            j++;
                            if(j == length2()) {
                                i++;
                                j = 0;
                            }
                        } else {
                            if(snapshot().inverse(context).isModified()) {
                                return i * length2() + j;
                            }
                            flag = false;
                        }
                    }
                    if(values().inverse(context).isModified()) {
                        return capacity();
                    }
                }
            }
        }
        // Reached once isEmptyRange() returns false without any cell matching.
        return -1;
    }

    /**
     * A single row. ColumnView uses this on its inner grid to decide that its index runs along
     * columns.
     */
    @Override
    public boolean isClosed() {
        return depth() == 1;
    }

    @Override
    public abstract int depth();

    @Override
    public Accessor resolve(EvalContext context) {
        return withContext(context);
    }

    /**
     * One cell per row, so the row-major index equals the row.
     */
    @Override
    public boolean isFrozen() {
        return length2() == 1;
    }

    /**
     * Row-major index of the first bound cell: with length2() 4, maxValue() 2 and offset() 1 this
     * is 9. It is -1 when maxValue() reports no bound.
     */
    @Override
    public int firstIndex() {
        return maxValue() < 0 ? -1 : maxValue() * length2() + offset();
    }

    /**
     * Cell count including empty cells; toVector uses it as the vector length.
     */
    @Override
    public int height() {
        return depth() * length2();
    }

    @Override
    public int kind() {
        return 3;
    }

    @Override
    public void attach(EvalContext context, Grid subview) {
        // do nothing
    }

    @Override
    public abstract int stride() ;

    /**
     * Row-major index of the cursor: cursor (2, 1) in rows of 5 gives 11.
     */
    @Override
    public int capacity() {
        return stride() * length2() + limit();
    }

    /**
     * A single cell; copy() returns such a grid itself, because reversing one cell changes
     * nothing.
     */
    @Override
    public boolean isLinear() {
        return depth() == 1 && length2() == 1;
    }

    /**
     * Column slice of stride rows starting at row capacity, taken from the grid that subset(i)
     * returns. The views in this file return column i from subset(i).
     */
    @Override
    public Grid withBounds(int i, int capacity, int stride, int size ) {
        return subset(i).withFlags(capacity, stride, true, size);
    }

    /**
     * Index of the last bound cell, built like firstIndex from endValue() and width().
     */
    @Override
    public int lastIndex() {
        return endValue() < 0 ? -1 : endValue() * length2() + width();
    }

    /**
     * Row counterpart of withBounds: columns capacity to capacity + stride - 1 of the grid
     * childAt(i) returns, which the views here make row i.
     */
    @Override
    public Grid withOffsets(int i, int capacity, int stride, int size ) {
        return childAt(i).withFlags(capacity, stride, false, size);
    }

    /**
     * Wraps this grid's row-major indices [stride, stride + limit) as a RowSliceView. flag true
     * lays them out as one column and false as one row, so (3, 4, true, n) exposes indices 3 to 6
     * as a 4 by 1 grid.
     */
    @Override
    public Grid withFlags(int stride, int limit, boolean flag, int size ) {
        return new RowSliceView(this, size, flag, stride, stride + limit);
    }

    @Override
    public abstract int maxValue() ;

    @Override
    public abstract int endValue() ;

    /**
     * Writes cell values into out[row][column] and returns null on success, or the ErrorValue that
     * stopped the walk. isFilled makes a modified cell abort with getFillStyle(), or with the cell
     * itself when that is null. A non-null getBorderStyle() makes a cell without a coefficient at
     * getLevel() abort with it. isStrikethrough lets snapshot() decide what skipped cells hold.
     * The fill loops use the length of the row being filled for every row of out.
     */
    @Override
    public ErrorValue toMatrix(double[][] out, EvalContext context, StyleFlags style ) {
        final int level = style.getLevel();
        final boolean hasTag = style.getBorderStyle() != null;
        final boolean modifier = style.isFilled();
        // Strikethrough: the snapshot is resolved once through inverse(context), and its
        // coefficient, if any, becomes the ground value.
        if(style.isStrikethrough()) {
            final Operand constant = snapshot().inverse(context);
            final NumberValue2 number = constant.getCoefficient(context, level);
            if(number != null) {
                // cells the iteration skips get the snapshot's value
                final double groundValue = number.doubleValue();
                // lane is out[k], the row being filled, and start is its first column not yet
                // written. Tracing 2 by 3 with visits at (0, 1) and (1, 2): out[0][0] is
                // ground-filled, then out[0][2] when row 1 begins, then out[1][0] and out[1][1].
                // Nothing is left to fill at the end.
                double[] lane = out[0];
                int start = 0;
                int k = 0;
                for(; isEmptyRange(); ) {
                    final int i = stride();
                    final int j = limit();
                    // The cursor moved to a later row: finish the current lane, fill any whole
                    // rows jumped over, and continue in row i, after which k equals i.
                    if(i > k) {
                        if(start < lane.length) {
                            ArrayUtils.fillDoubles(lane, start, lane.length, groundValue);
                        }
                        if(++k < i) {
                            for(; k < i; k++) {
                                ArrayUtils.fillDoubles(out[k], 0, lane.length, groundValue);
                            }
                        }
                        lane = out[k];
                        start = 0;
                    }
                    if(j > start) {
                        ArrayUtils.fillDoubles(lane, start, j, groundValue);
                    }
                    // start moves past j before the value checks, so a modified or
                    // coefficient-less cell is not ground-filled later and keeps what out held.
                    start = j + 1;
                    final Operand variable = values().inverse(context);
                    if(variable.isModified()) {
                        if(modifier) {
                            final ErrorValue fillStyle = style.getFillStyle();
                            return (fillStyle != null) ? fillStyle : (ErrorValue) variable;
                        }
                        // Without isFilled, a modified cell is left as out already held it.
                        continue;
                    }
                    final NumberValue2 value2 = variable.getCoefficient(context, level);
                    if(value2 != null) {
                        out[i][j] = value2.doubleValue();
                        continue;
                    }
                    // No coefficient and no border style: the cell is left unchanged and the walk
                    // goes on.
                    if(hasTag) {
                        return style.getBorderStyle();
                    }
                }
                // Cells after the last visit get the ground value too: the rest of the last lane,
                // then every later row.
                if(start < lane.length) {
                    ArrayUtils.fillDoubles(lane, start, lane.length, groundValue);
                }
                int l = k + 1;
                if(l < out.length) {
                    for(; l < out.length; l++) {
                        ArrayUtils.fillDoubles(out[l], 0, lane.length, groundValue);
                    }
                }
                return null;
            }
            // With no numeric snapshot, a modified snapshot makes the walk strict only under
            // isFilled, and an unmodified one only with a border style. A walk that is not strict
            // falls through to the plain loop below.
            if(constant.isModified() ? modifier : hasTag) {
                // every cell must be present, any gap fails
                double[] lane = out[0];
                int start = 0;
                int k = 0;
                for(; isEmptyRange(); ) {
                    final int i = stride();
                    final int j = limit();
                    // Row change: the walk fails if the previous lane is unfinished or a whole row
                    // was skipped, since k advances by one. The error is the fill style or the
                    // snapshot when the snapshot is modified, and the border style otherwise.
                    if(i > k) {
                        k++;
                        if(start < lane.length || i > k) {
                            if(constant.isModified()) {
                                final ErrorValue fillStyle = style.getFillStyle();
                                return (fillStyle != null) ? fillStyle : (ErrorValue) constant;
                            }
                            return style.getBorderStyle();
                        }
                        lane = out[i];
                        start = 0;
                    }
                    // A column gap inside the row fails with the border style.
                    if(j > start) {
                        return style.getBorderStyle();
                    }
                    start = j + 1;
                    final Operand variable = values().inverse(context);
                    if(variable.isModified()) {
                        if(modifier) {
                            final ErrorValue fillStyle = style.getFillStyle();
                            return (fillStyle != null) ? fillStyle : (ErrorValue) variable;
                        }
                        continue;
                    }
                    final NumberValue2 value2 = variable.getCoefficient(context, level);
                    if(value2 == null) {
                        return style.getBorderStyle();
                    }
                    out[i][j] = value2.doubleValue();
                }
                // Success needs the last lane completed, with start reaching length2(), and the
                // last row reached. A walk that stopped early or never visited a cell returns the
                // border style.
                if(start >= length2() && k + 1 >= depth()) {
                    return null;
                }
                return style.getBorderStyle();
            }
        }
        // Plain walk: only visited cells are written, at the cursor's (stride(), limit()), and
        // skipped cells keep what out held.
        for(; isEmptyRange(); ) {
            final Operand variable = values().inverse(context);
            if(variable.isModified()) {
                if(modifier) {
                    final ErrorValue fillStyle = style.getFillStyle();
                    return (fillStyle != null) ? fillStyle : (ErrorValue) variable;
                }
                continue;
            }
            final NumberValue2 value2 = variable.getCoefficient(context, level);
            if(value2 != null) {
                out[stride()][limit()] = value2.doubleValue();
                continue;
            }
            if(hasTag) {
                return style.getBorderStyle();
            }
        }
        return null;
    }

    /**
     * Writes the first row, first column, last row and last column into output[0] to output[3], so
     * output needs four slots. When maxValue() is negative, only output[0] is written and false is
     * returned.
     */
    @Override
    public boolean canFit(EvalContext context, int[] output ) {
        output[0] = maxValue();
        if(output[0] < 0) {
            return false;
        }
        output[1] = offset();
        output[2] = endValue();
        output[3] = width();
        return true;
    }

    /**
     * Writes cells into output by row-major index and returns a NumberValue2 count of usable
     * entries, or the Operand that stopped the walk, under the same fill and border rules as
     * toMatrix. isItalic selects a compacted layout in which dropped cells take no slot, so later
     * values move left.
     */
    @Override
    public Operand toVector(final double[] output, EvalContext context, StyleFlags style ) {
        final int format = style.getLevel();
        final ErrorValue expression = style.getBorderStyle();
        int index = 0;
        final boolean strategy = expression != null;
        final boolean autoFill = style.isFilled();
        if(style.isStrikethrough()) {
            final Operand value = snapshot().inverse(context);
            final NumberValue2 freeVariable = value.getCoefficient(context, format);
            if(freeVariable != null) {
                // cells the iteration skips get the snapshot's value
                final double independent = freeVariable.doubleValue();
                final boolean singularForm = style.isItalic();
                // skipped counts modified cells dropped under isItalic, and every later write and
                // fill is shifted left by it.
                int skipped = 0;
                for(; isEmptyRange(); ) {
                    final int position = capacity();
                    // index is the next position expected, and a visit beyond it ground-fills the
                    // gap. Trace with height 5 and visits at 1 (value a) and 3 (modified), italic:
                    // slots 0 to 2 become g, a, g, the final fill puts g in slot 3, and the count
                    // is 5 - 1 = 4.
                    if(position > index) {
                        ArrayUtils.fillDoubles(output, index - skipped, position - skipped, independent);
                        index = position + 1;
                    } else {
                        index++;
                    }
                    final Operand cell = values().inverse(context);
                    if(cell.isModified()) {
                        if(autoFill) {
                            final Operand fillStyle = style.getFillStyle();
                            return (fillStyle != null) ? fillStyle : cell;
                        }
                        // Without isItalic, a modified cell keeps its slot but nothing is written
                        // there.
                        if(singularForm) {
                            skipped++;
                        }
                        continue;
                    }
                    final NumberValue2 factor = cell.getCoefficient(context, format);
                    if(factor != null) {
                        output[position - skipped] = factor.doubleValue();
                        continue;
                    }
                    if(strategy) {
                        return style.getBorderStyle();
                    }
                }
                // The trailing ground fill stops at output.length, and the count loses one slot
                // per dropped cell.
                final int bound = Math.min(height(), output.length);
                final int j;
                if(bound > index) {
                    j = bound - skipped;
                    ArrayUtils.fillDoubles(output, index - skipped, j, independent);
                } else {
                    j = bound - skipped;
                }
                return new NumberValue2(j);
            }
            // No numeric snapshot: strictness follows toMatrix, so a modified snapshot needs
            // isFilled and an unmodified one a border style.
            final boolean strict;
            if(value.isModified()) {
                strict = autoFill;
            } else {
                strict = strategy;
            }
            // Compacted form: numeric values go to consecutive slots from 0, and the count is how
            // many were written.
            if(style.isItalic()) {
                int count = 0;
                for(; isEmptyRange(); ) {
                    // A strict walk fails at any gap, because index is the position each visit
                    // must have.
                    if(strict) {
                        if(capacity() > index) {
                            if(value.isModified()) {
                                final Operand fillStyle = style.getFillStyle();
                                return (fillStyle != null) ? fillStyle : value;
                            }
                            return style.getBorderStyle();
                        }
                        index++;
                    }
                    final Operand cell = values().inverse(context);
                    if(cell.isModified()) {
                        if(autoFill) {
                            final Operand fillStyle = style.getFillStyle();
                            return (fillStyle != null) ? fillStyle : cell;
                        }
                        continue;
                    }
                    final NumberValue2 factor = cell.getCoefficient(context, format);
                    if(factor != null) {
                        output[count] = factor.doubleValue();
                        count++;
                        continue;
                    }
                    if(strategy) {
                        return style.getBorderStyle();
                    }
                }
                // With a border style, positions left unvisited make the result the border style.
                if(strategy && height() > index) {
                    return style.getBorderStyle();
                }
                return new NumberValue2(count);
            }
            // Uncompacted form: each numeric value lands at its own row-major index.
            for(; isEmptyRange(); ) {
                final int position = capacity();
                if(strict) {
                    if(capacity() > index) {
                        if(value.isModified()) {
                            final Operand fillStyle = style.getFillStyle();
                            return (fillStyle != null) ? fillStyle : value;
                        }
                        return style.getBorderStyle();
                    }
                    index++;
                }
                final Operand cell = values().inverse(context);
                if(cell.isModified()) {
                    if(autoFill) {
                        final Operand fillStyle = style.getFillStyle();
                        return (fillStyle != null) ? fillStyle : cell;
                    }
                    continue;
                }
                final NumberValue2 factor = cell.getCoefficient(context, format);
                if(factor != null) {
                    output[position] = factor.doubleValue();
                    continue;
                }
                if(strategy) {
                    return style.getBorderStyle();
                }
            }
            final int total = height();
            if(strategy && total > index) {
                return style.getBorderStyle();
            }
            // The count is height() capped at output.length, however many slots were written.
            return new NumberValue2(Math.min(total, output.length));
        } else if(style.isItalic()) {
            for(; isEmptyRange(); ) {
                final Operand cell = values().inverse(context);
                if(cell.isModified()) {
                    if(autoFill) {
                        final Operand fillStyle = style.getFillStyle();
                        return (fillStyle != null) ? fillStyle : cell;
                    }
                    index++;
                    continue;
                }
                final NumberValue2 factor = cell.getCoefficient(context, format);
                if(factor != null) {
                    output[capacity() - index] = factor.doubleValue();
                    continue;
                }
                if(strategy) {
                    return style.getBorderStyle();
                }
            }
            return new NumberValue2(Math.min(height() - index, output.length));
        } else {
            for(; isEmptyRange(); ) {
                final Operand cell = values().inverse(context);
                if(cell.isModified()) {
                    if(autoFill) {
                        final Operand fillStyle = style.getFillStyle();
                        return (fillStyle != null) ? fillStyle : cell;
                    }
                    continue;
                }
                final NumberValue2 factor = cell.getCoefficient(context, format);
                if(factor != null) {
                    output[capacity()] = factor.doubleValue();
                    continue;
                }
                if(strategy) {
                    return style.getBorderStyle();
                }
            }
            return new NumberValue2(Math.min(height(), output.length));
        }
    }

    /**
     * The arguments go to makeSubView by position as first row, first column, row count and column
     * count, so withRegion(1, 2, 3, 4) covers rows 1 to 3 and columns 2 to 5.
     */
    @Override
    public Grid withRegion(int rowIndex, int rowSpec, int colIndex, int colSpec) {
        return makeSubView(rowIndex, rowSpec, colIndex, colSpec, size() );
    }

    /**
     * Writes the first and last bound indices into output[0] and output[1]; when there is no
     * bound, only output[0] is set and false is returned.
     */
    @Override
    public boolean canFitAt(EvalContext context, int[] output ) {
        output[0] = firstIndex();
        if(output[0] < 0) {
            return false;
        }
        output[1] = lastIndex();
        return true;
    }

    /**
     * Builds the rectangle of stride rows by limit columns whose corner is (i, capacity). One cell
     * becomes a ConstantCursor, one row goes through withOffsets, one column goes through
     * withBounds with the column first, and anything else becomes a SubRegionView. E.g. (2, 3, 1,
     * 4) gives row 2, columns 3 to 6.
     */
    public Grid makeSubView(int i, int capacity, int stride, int limit, int size ) {
        final Grid result;
        if(stride == 1) {
            if(limit == 1) {
                result = new ConstantCursor(valueAt(i, capacity), size);
            } else {
                result = withOffsets(i, capacity, limit, size);
            }
        } else if(limit == 1) {
            result = withBounds(capacity, i, stride, size);
        } else {
            result = new SubRegionView(this, size, i, capacity, i + stride, capacity + limit);
        }
        return result;
    }

    @Override
    public boolean isPacked() {
        return false;
    }

    /**
     * Vector export for a grid holding one value. Without strikethrough, nothing is written and
     * one entry is reported. Otherwise the resolved coefficient goes to output[0], or the fill or
     * border style is returned as in toVector. A modified value that is not filled, or one with no
     * coefficient and no border style, writes nothing and reports zero entries under isItalic and
     * one otherwise.
     */
    protected Operand fillSingle(double[] output, Operand value, EvalContext context, StyleFlags style ) {
        if(!style.isStrikethrough()) {
            return NumberValue2.ONE;
        }
        final Operand resolved = value.inverse(context);
        if(resolved.isModified()) {
            if(style.isFilled()) {
                final Operand fillStyle = style.getFillStyle();
                return (fillStyle != null) ? fillStyle : resolved;
            }
        } else {
            final NumberValue2 number = resolved.getCoefficient(context, style.getLevel());
            if(number != null) {
                output[0] = number.doubleValue();
                return NumberValue2.ONE;
            }
            if(style.getBorderStyle() != null) {
                return style.getBorderStyle();
            }
        }
        return style.isItalic() ? NumberValue2.ZERO : NumberValue2.ONE;
    }

    @Override
    public void reset(EvalContext neighbors) {
        // do nothing
    }

    /**
     * Same rules as fillSingle for locus copies of one value: a coefficient fills
     * output[0..locus), and the reported count is locus.
     */
    protected Operand fillSingleN(double[] output, Operand value, EvalContext context, StyleFlags style, int locus ) {
        if(!style.isStrikethrough()) {
            return new NumberValue2(locus);
        }
        final Operand resolved = value.inverse(context);
        if(resolved.isModified()) {
            if(style.isFilled()) {
                final Operand fillStyle = style.getFillStyle();
                return (fillStyle != null) ? fillStyle : resolved;
            }
        } else {
            final NumberValue2 number = resolved.getCoefficient(context, style.getLevel());
            if(number != null) {
                ArrayUtils.fillDoubles(output, 0, locus, number.doubleValue());
                return new NumberValue2(locus);
            }
            if(style.getBorderStyle() != null) {
                return style.getBorderStyle();
            }
        }
        return style.isItalic() ? NumberValue2.ZERO : new NumberValue2(locus);
    }

    @Override
    public abstract int size() ;

    /**
     * Maps a row-major index to (row, column): with length2() 4, index 9 reads valueAt(2, 1).
     */
    @Override
    public Operand rowAt(int row) {
        return valueAt(row / length2(), row % length2());
    }

    @Override
    public abstract Grid childAt(int i);

    @Override
    public abstract int width();

    @Override
    public abstract Operand values() ;

    /**
     * Returns the grid with its row-major order reversed. One row or one column becomes a
     * ColumnView that reads the index backwards, and anything larger becomes a FlippedView that
     * mirrors both axes. Both views return their inner grid from copy(), so copying twice gives
     * back the original.
     */
    @Override
    public Grid copy() {
        final Grid result;
        if(isLinear()) {
            return this;
        }
        if(isClosed() || isFrozen()) {
            result = new ColumnView(this, size());
        } else {
            result = new FlippedView(this, size());
        }
        return result;
    }

    @Override
    public abstract Operand valueAt(int i, int j) ;

    @Override
    public abstract void setFlag(boolean locked);

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void setDirty(boolean source) {
        // do nothing
    }

    /**
     * Returns EmptyValue3.EMPTY; countMatches, toMatrix and toVector consult this value for the
     * cells the cursor skips.
     */
    @Override
    public Operand snapshot() {
        return EmptyValue3.EMPTY;
    }

    @Override
    public abstract Grid subset(int i);

    @Override
    public Operand asArray() {
        return EmptyValue3.EMPTY;
    }

    @Override
    public abstract boolean isInside(int i, int offset);

    /**
     * Row i, columns offset to offset + stride - 1, through withOffsets with this grid's size().
     */
    @Override
    public Grid slice(int i, int offset, int stride ) {
        return withOffsets(i, offset, stride, size() );
    }

    @Override
    public boolean isSorted() {
        return false;
    }

    @Override
    public abstract boolean hasIndex(int i);

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public abstract void reset();

    @Override
    public abstract boolean isFlipped() ;

    @Override
    public boolean isBounded() {
        return true;
    }

    @Override
    public abstract Grid withFormat(EvalContext context);

    /**
     * Only the EmptyValue3.EMPTY instance counts as contained; the cursor views here skip any cell
     * for which the inner grid's contains() is true.
     */
    @Override
    public boolean contains(Operand element) {
        return element == EmptyValue3.EMPTY;
    }

    @Override
    public abstract int length2();

    @Override
    public Grid withContext(EvalContext context) {
        return this;
    }

    @Override
    public abstract int offset();

    @Override
    public abstract boolean isEmptyRange();

    @Override
    public abstract int limit();

    /**
     * Transposed view; TransposedView.duplicate returns the inner grid, so duplicating twice gives
     * back the original.
     */
    @Override
    public Grid duplicate() {
        return new TransposedView(this, size());
    }

    /**
     * RowSliceView over indices [stride, stride + pattern), laid out as a column when index is
     * true.
     */
    @Override
    public Grid withStride( int stride, int pattern, boolean index ) {
        return withFlags(stride, pattern, index, size() );
    }

    /**
     * Window of rows topRow to bottomRow - 1 and columns leftCol to rightCol - 1 of the inner
     * grid, shifted so the window's corner is (0, 0). It walks with the inner cursor, skipping
     * cells outside the window, and computes its bounds on the first bound query.
     */
    private class SubRegionView extends SpanDecorator {
        /**
         * rs, firstRow, firstCol and lastCol hold, relative to the window, what maxValue,
         * endValue, offset and width return; -1 in all of them means there is no bound.
         */
        private int firstRow;
        private int firstCol;
        private int lastCol;

        /**
         * Set once the bound fields are final; until then the bound getters call computeBounds.
         */
        private boolean prepared = false;
        private final int topRow;
        private final int leftCol;
        private final int bottomRow;
        private final int rightCol;
        private int rs = -1;
        private final int size;

        /**
         * Clips the bounds of the backing grid to this region.
         */
        private void computeBounds() {
            prepared = true;
            rs = inner.maxValue();
            firstCol = inner.offset();
            firstRow = inner.endValue();
            lastCol = inner.width();
            // Inner bounds that miss the window leave no bound; otherwise each side is clamped and
            // shifted. Window rows 2 to 4 and columns 1 to 3 against inner rows 1 to 3 and columns
            // 0 to 6 give rs 0, firstRow 1, firstCol 0 and lastCol 2.
            if(rs < 0 || rs >= bottomRow || firstRow < topRow || firstCol >= rightCol || lastCol < leftCol) {
                rs = -1;
                firstRow = -1;
                firstCol = -1;
                lastCol = -1;
            } else {
                if(rs > topRow) {
                    rs -= topRow;
                } else {
                    rs = 0;
                }
                if(firstCol > leftCol) {
                    firstCol -= leftCol;
                } else {
                    firstCol = 0;
                }
                if(firstRow < bottomRow) {
                    firstRow -= topRow;
                } else {
                    firstRow = bottomRow - topRow - 1;
                }
                if(lastCol < rightCol) {
                    lastCol -= leftCol;
                } else {
                    lastCol = rightCol - leftCol - 1;
                }
            }
        }

        /**
         * The arguments after size are the top row, left column, bottom row and right column, and
         * the last two are exclusive.
         */
        public SubRegionView(Grid rangeView, int size, int i, int str, int bound, int def) {
            super(rangeView);
            this.size = size;
            this.topRow = i;
            this.leftCol = str;
            this.bottomRow = bound;
            this.rightCol = def;
        }

        /**
         * The inner result is mapped into the window directly only when it lies in the window's
         * top row and column span. A negative inner result is returned as is, and any other result
         * reruns the generic scan over this view's cursor.
         */
        @Override
        public int countMatches(EvalContext context, boolean rewind) {
            final int result;
            int index = inner.countMatches(context, rewind);
            if(index < 0) {
                return index;
            }
            final int ls = inner.length2();
            if(index / ls != topRow || index % ls < leftCol || index % ls >= rightCol) {
                result = super.countMatches(context, rewind);
            } else {
                result = (index / ls - topRow) * (rightCol - leftCol) + index % ls - leftCol;
            }
            return result;
        }

        @Override
        public boolean isClosed() {
            return false;
        }

        @Override
        public int depth() {
            return bottomRow - topRow;
        }

        @Override
        public boolean isFrozen() {
            return false;
        }

        /**
         * Reports true only when the inner grid does and its bounds either miss the window or lie
         * wholly inside it, so no clamping is needed. A partial overlap returns false and leaves
         * prepared unset, so computeBounds later recomputes the clamped bounds.
         */
        @Override
        public boolean isReversed() {
            if(!prepared) {
                if(rs < 0 && inner.isReversed()) {
                    rs = inner.maxValue();
                    firstCol = inner.offset();
                    firstRow = inner.endValue();
                    lastCol = inner.width();
                    if(rs < 0 || rs >= bottomRow || firstRow < topRow || firstCol >= rightCol || lastCol < leftCol) {
                        rs = -1;
                        firstRow = -1;
                        firstCol = -1;
                        lastCol = -1;
                    } else if(rs >= topRow && firstCol >= leftCol && firstRow < bottomRow && lastCol < rightCol) {
                        rs -= topRow;
                        firstRow -= topRow;
                        firstCol -= leftCol;
                        lastCol -= leftCol;
                    } else {
                        return prepared;
                    }
                    prepared = true;
                    return true;
                }
            }
            return prepared;
        }

        /**
         * Number of cells in the window.
         */
        @Override
        public int height() {
            return (bottomRow - topRow) * (rightCol - leftCol);
        }

        @Override
        public int stride() {
            return inner.stride() - topRow;
        }

        /**
         * Window-relative row-major index of the inner cursor, with the window's width as the row
         * length.
         */
        @Override
        public int capacity() {
            return (inner.stride() - topRow) * (rightCol - leftCol) + inner.limit() - leftCol;
        }

        @Override
        public boolean isLinear() {
            return false;
        }

        /**
         * Shifts the column index by leftCol and the first row by topRow before asking the inner
         * grid.
         */
        @Override
        public Grid withBounds(int i, int capacity, int stride, int size ) {
            return inner.withBounds(i + leftCol, topRow + capacity, stride, size);
        }

        @Override
        public Grid withOffsets(int i, int capacity, int stride, int size ) {
            return inner.withOffsets(i + topRow, leftCol + capacity, stride, size);
        }

        @Override
        public int maxValue() {
            if(!prepared) {
                computeBounds();
            }
            return rs;
        }

        @Override
        public int endValue() {
            if(!prepared) {
                computeBounds();
            }
            return firstRow;
        }

        @Override
        public int size() {
            return size;
        }

        /**
         * Splits a window index by the window width: with columns 2 to 4, index 4 reads inner
         * (topRow + 1, 3).
         */
        @Override
        public Operand rowAt(int row) {
            final int rl = rightCol - leftCol;
            return inner.valueAt(topRow + row / rl, leftCol + row % rl);
        }

        /**
         * Applies the same window to another inner grid.
         */
        @Override
        protected Grid wrap(Grid expr ) {
            return new SubRegionView(expr, size, topRow, leftCol, bottomRow, rightCol);
        }

        /**
         * Row i of the window is inner row i + topRow cut to the window's columns.
         */
        @Override
        public Grid childAt(int i) {
            return inner.withOffsets(i + topRow, leftCol, rightCol - leftCol, size);
        }

        @Override
        public int width() {
            if(!prepared) {
                computeBounds();
            }
            return lastCol;
        }

        @Override
        public Operand values() {
            return inner.values();
        }

        @Override
        public Operand valueAt(int i, int j) {
            return inner.valueAt(topRow + i, leftCol + j);
        }

        /**
         * Column i of the window is inner column i + leftCol over the window's rows.
         */
        @Override
        public Grid subset(int i) {
            return inner.withBounds(i + leftCol, topRow, bottomRow - topRow, size);
        }

        @Override
        public boolean isInside(int i, int j) {
            return inner.isInside(topRow + i, leftCol + j);
        }

        @Override
        public boolean hasIndex(int i) {
            return inner.isInside((i / (rightCol - leftCol)) + topRow, i % (rightCol - leftCol) + leftCol);
        }

        @Override
        public int length2() {
            return rightCol - leftCol;
        }

        @Override
        public int offset() {
            if(!prepared) {
                computeBounds();
            }
            return firstCol;
        }

        /**
         * Advances the inner cursor. When the cursor lands outside the window, inner.isInside
         * moves it to the window's left edge in the right row, and this repeats until a cell falls
         * inside, the cursor passes bottomRow, or the inner grid runs out.
         */
        @Override
        public boolean isEmptyRange() {
            if(inner.isEmptyRange()) {
                int k = inner.stride();
                // Cursor above the window: jump to its top-left corner.
                if(k < topRow) {
                    if(!inner.isInside(topRow, leftCol)) {
                        return false;
                    } else {
                        k = inner.stride();
                    }
                }
                if(k < bottomRow) {
                    // Right of the window, the search restarts at the left edge of the next row:
                    // with window columns 2 to 3 and the cursor at (1, 5), it restarts at (2, 2).
                    // Left of the window, it restarts at (k, leftCol), and both restarts happen in
                    // the loop below.
                    int l = inner.limit();
                    if(l >= rightCol) {
                        k++;
                        if(k >= bottomRow) {
                            return false;
                        }
                    } else if(l >= leftCol) {
                        return true;
                    }
                    // skip cells of the backing grid outside this region
                    for(; inner.isInside(k, leftCol); ) {
                        k = inner.stride();
                        if(k >= bottomRow) {
                            return false;
                        }
                        l = inner.limit();
                        if(l >= rightCol) {
                            k++;
                            if(k >= bottomRow) {
                                return false;
                            }
                            continue;
                        }
                        if(l >= leftCol) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        public int limit() {
            return inner.limit() - leftCol;
        }

    }

    /**
     * Reverses a grid of one row or one column, so view index x is inner row-major index lastRow -
     * x. Its own cursor walks the inner indices downwards and keeps the current cell in
     * currentCell. The view is a row when the inner grid is a row (isClosed) and a column
     * otherwise.
     */
    private class ColumnView extends SpanDecorator {
        private Operand currentCell;
        private final int size;
        /**
         * The inner grid's last row-major index, height() - 1, whatever its orientation.
         */
        private final int lastRow;
        /**
         * start is the lowest inner index the walk visits, and cursor is the inner index of the
         * current cell, one above the next candidate before a walk.
         */
        private int start;
        private int cursor;

        /**
         * cursor starts at height(), one past the last index, because isEmptyRange decrements
         * before reading.
         */
        public ColumnView(Grid backingGrid, int size) {
            super(backingGrid);
            this.size = size;
            cursor = inner.height();
            lastRow = cursor - 1;
            // lastRow is taken from the full height first; a grid reporting isReversed() then
            // narrows the walk to its firstIndex to lastIndex range.
            if(inner.isReversed()) {
                start = inner.firstIndex();
                cursor = inner.lastIndex() + 1;
            } else {
                start = 0;
            }
        }

        /**
         * The inner index is not mapped into this view's reversed order. Only a negative inner
         * result is passed on; otherwise the generic scan runs over this view's own cursor.
         */
        @Override
        public int countMatches(EvalContext context , boolean rewind ) {
            final int result;
            final int ri = inner.countMatches(context, rewind);
            if(ri < 0) {
                result = ri;
            } else {
                result = super.countMatches(context, rewind);
            }
            return result;
        }

        @Override
        public boolean isReversed() {
            return inner.isReversed();
        }

        /**
         * Row of the current cell: 0 for a single-row inner grid and the mirrored index otherwise.
         * limit() does the reverse.
         */
        @Override
        public int stride() {
            return inner.isClosed() ? 0 : lastRow - cursor;
        }

        @Override
        public int capacity() {
            return lastRow - cursor;
        }

        /**
         * View rows capacity onwards of a reversed column are inner rows lastRow - capacity down
         * to lastRow - capacity - stride + 1, so the inner slice starts there and copy() reverses
         * it. With lastRow 9, capacity 2 and stride 3, that is inner rows 5 to 7. For a row-shaped
         * view, column i is the single inner cell lastRow - i.
         */
        @Override
        public Grid withBounds(int i, int capacity, int stride, int size ) {
            if(inner.isFrozen()) {
                if(capacity == 0 && stride == lastRow + 1) {
                    return this;
                }
                return inner.withBounds(0, lastRow - capacity - stride + 1, stride, size()).copy();
            }
            return new ConstantCursor(inner.rowAt(lastRow - i), size());
        }

        @Override
        public Grid withOffsets(int i, int capacity, int stride, int size ) {
            if(inner.isClosed()) {
                if(capacity == 0 && stride == lastRow + 1) {
                    return this;
                }
                return inner.withOffsets(0, lastRow - capacity - stride + 1, stride, size()).copy();
            }
            return new ConstantCursor(inner.rowAt(lastRow - i), size());
        }

        /**
         * The view's first row is the inner grid's last row mirrored through lastRow, and it is 0
         * for a single-row inner grid.
         */
        @Override
        public int maxValue() {
            return inner.isClosed() ? 0 : lastRow - inner.endValue();
        }

        @Override
        public int endValue() {
            return inner.isClosed() ? 0 : lastRow - inner.maxValue();
        }

        @Override
        public int size() {
            return size;
        }

        @Override
        public Operand rowAt(int row) {
            int i = lastRow - row;
            return inner.rowAt(i);
        }

        @Override
        protected Grid wrap(Grid wrapped) {
            return new ColumnView(wrapped, size);
        }

        /**
         * A single-row inner grid has only row 0, which is the view itself; otherwise row i is one
         * cell.
         */
        @Override
        public Grid childAt(int i) {
            return inner.isClosed() ? this : new ConstantCursor(inner.rowAt(lastRow - i), size);
        }

        @Override
        public int width() {
            return inner.isClosed() ? lastRow - inner.offset() : 0;
        }

        @Override
        public Operand values() {
            return currentCell;
        }

        /**
         * Reversing again gives the inner grid back.
         */
        @Override
        public Grid copy() {
            return inner;
        }

        /**
         * For a single-row inner grid the column selects the cell; otherwise the row does.
         */
        @Override
        public Operand valueAt(int i, int j) {
            return inner.rowAt(lastRow - (inner.isClosed() ? j : i));
        }

        @Override
        public Grid subset(int i) {
            return inner.isFrozen() ? this : new ConstantCursor(inner.rowAt(lastRow - i), size);
        }

        /**
         * Places cursor one above the mirrored index so that isEmptyRange's decrement lands on it.
         * The walk then goes on to the first non-empty cell at or after that view position.
         */
        @Override
        public boolean isInside(int i, int offset) {
            this.cursor = lastRow - (inner.isClosed() ? offset : i) + 1;
            return isEmptyRange();
        }

        @Override
        public boolean hasIndex(int index ) {
            this.cursor = lastRow - index + 1;
            return isEmptyRange();
        }

        /**
         * Restores the walk's range as the constructor set it; start changes only for a grid that
         * reports isReversed().
         */
        @Override
        public void reset() {
            int k;
            if(inner.isReversed()) {
                start = inner.firstIndex();
                k = inner.lastIndex();
            } else {
                k = lastRow;
            }
            cursor = k + 1;
        }

        @Override
        public int offset() {
            return inner.isClosed() ? lastRow - inner.width() : 0;
        }

        /**
         * Steps the cursor down one inner index and stops on the first cell the inner grid does
         * not report as empty. It returns false once the cursor falls below start; values() then
         * returns currentCell.
         */
        @Override
        public boolean isEmptyRange() {
            if(--cursor < start) {
                return false;
            }
            Operand base = currentCell = inner.rowAt(cursor);
            if(!inner.contains(base)) {
                return true;
            }
            // walk backwards past empty cells
            for(; --cursor >= start && inner.contains((base = currentCell = inner.rowAt(cursor))); ) {
                ;
            }
            return cursor >= start;
        }

        @Override
        public int limit() {
            return inner.isClosed() ? lastRow - cursor : 0;
        }

    }

    /**
     * Exposes inner row-major indices start to end - 1 as a one-column grid (flag true) or a
     * one-row grid (flag false). It walks with the inner cursor, shifts indices by start, and
     * computes its bounds on first use, as SubRegionView does.
     */
    private class RowSliceView extends SpanDecorator {
        /**
         * Slice-relative first and last bound indices, -1 when there is none; computed marks them
         * final.
         */
        private int firstIndexValue = -1;
        private int lastIndexValue;
        private final int size;
        private final boolean flag;
        private final int start;
        private final int end;
        private boolean computed = false;

        /**
         * end is exclusive, so the slice holds end - start cells.
         */
        public RowSliceView(Grid wrapped, int size, boolean flag1, int start, int end) {
            super(wrapped);
            this.size = size;
            flag = flag1;
            this.start = start;
            this.end = end;
        }

        private void computeBounds() {
            computed = true;
            firstIndexValue = inner.firstIndex();
            lastIndexValue = inner.lastIndex();
            // Bounds that miss the slice give none, bounds inside it are shifted, and a partial
            // overlap is clamped. E.g. slice 4 to 9 against inner bounds 6 to 12 gives 2 and 5.
            if(firstIndexValue < 0 || firstIndexValue >= end || lastIndexValue < start) {
                firstIndexValue = -1;
                lastIndexValue = -1;
            } else if(firstIndexValue >= start && lastIndexValue < end) {
                firstIndexValue -= start;
                lastIndexValue -= start;
            } else {
                if(firstIndexValue > start) {
                    firstIndexValue -= start;
                } else {
                    firstIndexValue = 0;
                }
                if(lastIndexValue < end) {
                    lastIndexValue -= start;
                } else {
                    lastIndexValue = end - start - 1;
                }
            }
        }

        /**
         * Converts an inner match to a slice index; a match outside the slice reports -1 without
         * searching further.
         */
        @Override
        public int countMatches(EvalContext context, boolean rewind ) {
            final int result;
            final int index = inner.countMatches(context, rewind);
            if(index < 0) {
                result = index;
            } else if(index < start || index >= end) {
                result = -1;
            } else {
                result = index - start;
            }
            return result;
        }

        /**
         * flag true is one column (isFrozen) and false is one row (isClosed).
         */
        @Override
        public boolean isClosed() {
            return !flag;
        }

        @Override
        public int depth() {
            return flag ? end - start : 1;
        }

        @Override
        public boolean isFrozen() {
            return flag;
        }

        @Override
        public int firstIndex() {
            if(!computed) {
                computeBounds();
            }
            return firstIndexValue;
        }

        /**
         * Same rule as in SubRegionView: true only when the inner bounds miss the slice or lie
         * inside it.
         */
        @Override
        public boolean isReversed() {
            if(!computed) {
                if(firstIndexValue < 0 && inner.isReversed()) {
                    firstIndexValue = inner.firstIndex();
                    lastIndexValue = inner.lastIndex();
                    if(firstIndexValue < 0 || firstIndexValue >= end || lastIndexValue < start) {
                        firstIndexValue = -1;
                        lastIndexValue = -1;
                    } else if(firstIndexValue >= start && lastIndexValue < end) {
                        firstIndexValue -= start;
                        lastIndexValue -= start;
                    } else {
                        return computed;
                    }
                    computed = true;
                    return true;
                }
            }
            return computed;
        }

        @Override
        public int height() {
            return end - start;
        }

        /**
         * The index within the slice is the row for a column slice and goes to limit() for a row
         * slice.
         */
        @Override
        public int stride() {
            return flag ? inner.capacity() - start : 0;
        }

        @Override
        public int capacity() {
            return inner.capacity() - start;
        }

        @Override
        public boolean isLinear() {
            return false;
        }

        /**
         * Column slice: rows capacity onwards become a narrower slice of the same inner indices,
         * or this view when all rows are requested. Row slice: column i is one cell.
         */
        @Override
        public Grid withBounds(int i, int capacity, int stride, int size ) {
            if(flag) {
                return capacity == 0 && stride == end - start ? this : new RowSliceView(inner, size, true, start + capacity, start + capacity + stride);
            }
            return new ConstantCursor(inner.rowAt(i + start));
        }

        @Override
        public int lastIndex() {
            if(!computed) {
                computeBounds();
            }
            return lastIndexValue;
        }

        @Override
        public Grid withOffsets(int i, int capacity, int stride, int size ) {
            if(flag) {
                return new ConstantCursor(inner.rowAt(i + start));
            }
            return capacity == 0 && stride == end - start ? this : new RowSliceView(inner, size, false, start + capacity, start + capacity + stride);
        }

        /**
         * Bound indices are rows for a column slice and columns for a row slice, and the other
         * axis reads 0.
         */
        @Override
        public int maxValue() {
            if(!computed) {
                computeBounds();
            }
            return firstIndexValue < 0 ? firstIndexValue : flag ? firstIndexValue : 0;
        }

        @Override
        public int endValue() {
            if(!computed) {
                computeBounds();
            }
            return firstIndexValue < 0 ? firstIndexValue : flag ? lastIndexValue : 0;
        }

        @Override
        public int size() {
            return size;
        }

        @Override
        public Operand rowAt(int row) {
            return inner.rowAt(start + row);
        }

        @Override
        protected Grid wrap(Grid wrapped) {
            return new RowSliceView(wrapped, size, flag, start, end);
        }

        @Override
        public Grid childAt(int i) {
            return flag ? new ConstantCursor(inner.rowAt(i + start)) : this;
        }

        @Override
        public int width() {
            if(!computed) {
                computeBounds();
            }
            return firstIndexValue < 0 ? firstIndexValue : flag ? 0 : lastIndexValue;
        }

        @Override
        public Operand values() {
            return inner.values();
        }

        /**
         * Only the coordinate along the slice selects the cell.
         */
        @Override
        public Operand valueAt(int i, int j) {
            return inner.rowAt(start + (flag ? i : j));
        }

        @Override
        public Grid subset(int i) {
            return flag ? this : new ConstantCursor(inner.rowAt(i + start));
        }

        /**
         * Forwards to inner.hasIndex at start plus the coordinate along the slice.
         */
        @Override
        public boolean isInside(int i, int offset) {
            return inner.hasIndex(start + (flag ? i : offset));
        }

        @Override
        public boolean hasIndex(int index ) {
            return inner.hasIndex(start + index);
        }

        @Override
        public int length2() {
            return flag ? 1 : end - start;
        }

        @Override
        public int offset() {
            if(!computed) {
                computeBounds();
            }
            return firstIndexValue < 0 ? firstIndexValue : flag ? 0 : firstIndexValue;
        }

        /**
         * Advances the inner cursor. An index at or past end ends the walk, and one before start
         * hands over to inner.hasIndex(start), whose result is returned.
         */
        @Override
        public boolean isEmptyRange() {
            if(inner.isEmptyRange()) {
                int k = inner.capacity();
                if(k >= end) {
                    return false;
                }
                if(k < start) {
                    return inner.hasIndex(start);
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int limit() {
            return flag ? 0 : inner.capacity() - start;
        }

        /**
         * Same indices in the other orientation, which is the transpose.
         */
        @Override
        public Grid duplicate() {
            return new RowSliceView(inner, size, !flag, start, end);
        }

    }

    /**
     * Mirrors a grid of several rows and columns on both axes: view cell (i, j) is inner cell
     * (lastRow - i, lastCol - j). Its own row and column cursors walk the view row-major, reading
     * mirrored inner cells and skipping those the inner grid reports as empty. Under isReversed(),
     * the column range and the last row are limited to the mirrored bounds.
     */
    private class FlippedView extends SpanDecorator {
        private Operand currentCell;
        private final int blockSize;
        /**
         * Last row and column indices, fixed at construction from the inner shape.
         */
        private final int lastRow;
        private final int lastCol;
        private int colCursor;
        private int rowCursor;

        public FlippedView(Grid backingGrid, int size ) {
            super(backingGrid);
            blockSize = size;
            lastRow = backingGrid.depth() - 1;
            lastCol = backingGrid.length2() - 1;
        }

        /**
         * Same rule as ColumnView.countMatches: only a negative inner result is passed on.
         */
        @Override
        public int countMatches(EvalContext context, boolean rewind) {
            final int result;
            final int ri = inner.countMatches(context, rewind);
            if(ri < 0) {
                result = ri;
            } else {
                result = super.countMatches(context, rewind);
            }
            return result;
        }

        @Override
        public boolean isReversed() {
            return inner.isReversed();
        }

        @Override
        public int stride() {
            return rowCursor;
        }

        @Override
        public int capacity() {
            return rowCursor * inner.length2() + colCursor;
        }

        /**
         * View column i, rows capacity onwards, is inner column lastCol - i over the mirrored row
         * range, reversed by copy(). With lastRow 4, capacity 1 and stride 2, inner rows 2 to 3
         * are taken.
         */
        @Override
        public Grid withBounds(int i, int capacity, int stride, int size ) {
            return inner.withShape(lastCol - i, lastRow - capacity - stride + 1, stride).copy();
        }

        @Override
        public Grid withOffsets(int i, int capacity, int stride, int size ) {
            return inner.slice(lastRow - i, lastCol - capacity - stride + 1, stride).copy();
        }

        /**
         * The view's first row mirrors the inner grid's last row, and endValue the reverse; offset
         * and width mirror the columns the same way.
         */
        @Override
        public int maxValue() {
            return lastRow - inner.endValue();
        }

        @Override
        public int endValue() {
            return lastRow - inner.maxValue();
        }

        @Override
        public int size() {
            return blockSize;
        }

        @Override
        protected Grid wrap(Grid wrapped) {
            return new FlippedView(wrapped, blockSize);
        }

        /**
         * Row i is inner row lastRow - i, reversed.
         */
        @Override
        public Grid childAt(int i) {
            return inner.withOffsets(lastRow - i, 0, lastCol + 1, blockSize).copy();
        }

        @Override
        public int width() {
            return lastCol - inner.offset();
        }

        @Override
        public Operand values() {
            return currentCell;
        }

        @Override
        public Grid copy() {
            return inner;
        }

        @Override
        public Operand valueAt(int i, int j) {
            return inner.valueAt(lastRow - i, lastCol - j);
        }

        @Override
        public Grid subset(int i) {
            return inner.withBounds(lastCol - i, 0, lastRow + 1, blockSize).copy();
        }

        /**
         * Seeks (i, offset) by setting colCursor one before offset, so that isEmptyRange's
         * increment lands on it. An offset past the last column moves to the next row, and a row
         * past the last parks the cursor after the end and returns false.
         */
        @Override
        public boolean isInside(int i, int offset) {
            int last = inner.isReversed() ? lastRow - inner.maxValue() : lastRow;
            int rightEnd = inner.isReversed() ? lastCol - inner.offset() : lastCol;
            rowCursor = i;
            if(offset > rightEnd) {
                rowCursor++;
                colCursor = -1;
            } else {
                colCursor = offset - 1;
            }
            if(rowCursor > last) {
                rowCursor = last + 1;
                colCursor = 0;
                return false;
            } else {
                return isEmptyRange();
            }
        }

        @Override
        public boolean hasIndex(int index ) {
            return isInside(index / inner.length2(), index % inner.length2());
        }

        /**
         * Starts one before the first column so that the first isEmptyRange() lands on it; under
         * isReversed() that is the mirrored first bound column.
         */
        @Override
        public void reset() {
            rowCursor = 0;
            colCursor = inner.isReversed() ? lastCol - inner.width() - 1 : -1;
        }

        @Override
        public int offset() {
            return lastCol - inner.width();
        }

        /**
         * Steps one column and wraps to the next row past the end column. Under isReversed(), rows
         * stop after the mirrored last bound row and each new row starts at the mirrored first
         * bound column.
         */
        @Override
        public boolean isEmptyRange() {
            colCursor++;
            final int end;
            if(inner.isReversed()) {
                end = lastCol - inner.offset();
            } else {
                end = lastCol;
            }
            if(colCursor > end) {
                if(++rowCursor > (inner.isReversed() ? lastRow - inner.maxValue() : lastRow)) {
                    return false;
                }
                colCursor = inner.isReversed() ? lastCol - inner.width() : 0;
            }
            Operand base = currentCell = inner.valueAt(lastRow - rowCursor, lastCol - colCursor);
            if(!inner.contains(base)) {
                return true;
            }
            final int last = inner.isReversed() ? lastRow - inner.maxValue() : lastRow;
            // skip empty cells
            do {
                if(++colCursor > end) {
                    if(++rowCursor > last) {
                        return false;
                    }
                    colCursor = inner.isReversed() ? lastCol - inner.width() : 0;
                }
                base = currentCell = inner.valueAt(lastRow - rowCursor, lastCol - colCursor);
            } while(inner.contains(base));
            return true;
        }

        @Override
        public int limit() {
            return colCursor;
        }

    }

    /**
     * Swaps axes, so view cell (i, j) is inner cell (j, i), and rows and columns trade places
     * together with their bounds. Its own cursors walk view rows (inner columns) one cell at a
     * time, skipping cells the inner grid reports as empty and, under isReversed(), stopping at
     * the inner bounds.
     */
    private class TransposedView extends SpanDecorator {
        private Operand currentCell;
        private final int size;
        private int currentRow;
        private int currentCol;

        public TransposedView(Grid backingGrid, int size ) {
            super(backingGrid);
            this.size = size;
        }

        /**
         * Same rule as ColumnView.countMatches: only a negative inner result is passed on.
         */
        @Override
        public int countMatches(EvalContext context, boolean rewind ) {
            final int result;
            final int ri = inner.countMatches(context, rewind);
            if(ri < 0) {
                result = ri;
            } else {
                result = super.countMatches(context, rewind);
            }
            return result;
        }

        @Override
        public int depth() {
            return inner.length2();
        }

        @Override
        public boolean isReversed() {
            return inner.isReversed();
        }

        @Override
        public int stride() {
            return currentRow;
        }

        /**
         * View column i is inner row i; the inner row slice is laid out as a column with
         * withFlags(0, stride, true).
         */
        @Override
        public Grid withBounds(int i, int capacity, int stride, int size ) {
            return inner.slice(i, capacity, stride).withFlags(0, stride, true, size);
        }

        @Override
        public Grid withOffsets(int i, int capacity, int stride, int size ) {
            return inner.withShape(i, capacity, stride).withFlags(0, stride, false, size);
        }

        @Override
        public int maxValue() {
            return inner.offset();
        }

        @Override
        public int endValue() {
            return inner.width();
        }

        @Override
        public int size() {
            return size;
        }

        @Override
        protected Grid wrap(Grid wrapped) {
            return new TransposedView(wrapped, size);
        }

        /**
         * View row i is inner column i, laid out as a row.
         */
        @Override
        public Grid childAt(int i) {
            return inner.subset(i).withFlags(0, inner.depth(), false, size());
        }

        @Override
        public int width() {
            return inner.endValue();
        }

        @Override
        public Operand values() {
            return currentCell;
        }

        @Override
        public Operand valueAt(int i, int j) {
            return inner.valueAt(j, i);
        }

        @Override
        public Grid subset(int i) {
            return inner.childAt(i).withFlags(0, inner.length2(), true, size());
        }

        /**
         * Seeks as FlippedView does, but both limits are exclusive: the row limit comes from the
         * inner columns and the column limit from the inner rows.
         */
        @Override
        public boolean isInside(int i, int offset) {
            int last = inner.isReversed() ? inner.width() + 1 : inner.length2();
            int rightEnd = inner.isReversed() ? inner.endValue() + 1 : inner.depth();
            currentRow = i;
            if(offset >= rightEnd) {
                currentRow++;
                currentCol = -1;
            } else {
                currentCol = offset - 1;
            }
            if(currentRow >= last) {
                currentRow = last;
                currentCol = rightEnd;
                return false;
            } else {
                return isEmptyRange();
            }
        }

        /**
         * A view row has inner.depth() cells, so with 3 inner rows, index 7 is view cell (2, 1).
         */
        @Override
        public boolean hasIndex(int index ) {
            return isInside(index / inner.depth(), index % inner.depth());
        }

        @Override
        public void reset() {
            currentRow = 0;
            currentCol = -1;
        }

        @Override
        public int length2() {
            return inner.depth();
        }

        @Override
        public int offset() {
            return inner.maxValue();
        }

        /**
         * The column limit is exclusive: inner endValue() + 1 under isReversed() and inner depth()
         * otherwise. Rows end at inner width() + 1 or length2().
         */
        @Override
        public boolean isEmptyRange() {
            currentCol++;
            final int end;
            if(inner.isReversed()) {
                end = inner.endValue() + 1;
            } else {
                end = inner.depth();
            }
            if(currentCol >= end) {
                if(++currentRow >= (inner.isReversed() ? inner.width() + 1 : inner.length2())) {
                    return false;
                }
                currentCol = 0;
            }
            Operand base = currentCell = inner.valueAt(currentCol, currentRow);
            if(!inner.contains(base)) {
                return true;
            }
            final int last = inner.isReversed() ? inner.width() + 1 : inner.length2();
            // skip empty cells
            do {
                if(++currentCol >= end) {
                    if(++currentRow >= last) {
                        return false;
                    }
                    currentCol = 0;
                }
                base = currentCell = inner.valueAt(currentCol, currentRow);
            } while(inner.contains(base));
            return true;
        }

        @Override
        public int limit() {
            return currentCol;
        }

        /**
         * Transposing again gives the inner grid.
         */
        @Override
        public Grid duplicate() {
            return inner;
        }

    }

}
