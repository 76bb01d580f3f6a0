/*
 * Merges two Grid cursors into one cursor over count rows of stride columns, visiting in row-major
 * order every cell that either cursor holds. The current cell is row and col, with linear index
 * row*stride+col. The inherited flags useFirstValues and useSecondValues mark which cursor sits on
 * that cell, and firstReset and secondReset mark which cursor still holds a position. A cursor
 * flagged FullRows is stepped by column and restarted on each row; one flagged FullCols is stepped
 * by row and covers every column of that row. isEmptyRange steps, isInside and hasIndex jump, and
 * the shape methods return either wrapping views or a MergedCursor over transformed children.
 */
package app.layout;

class MergedCursor2 extends CompositeNode
{
    /**
     * stride() reports row and limit() reports col, and the same accessors on first and second are
     * read as their row and column.
     */
    private int row, col;

    /**
     * count is the number of rows and stride the row width; capacity, height, lastIndex and
     * hasIndex all compute with them.
     */
    private final int count, stride;

    private final boolean aFullRows, bFullRows, aFullCols, bFullCols;

    public MergedCursor2(Grid cursor1,
                         Grid cursor2,
                         BoundsProvider bounds,
                         EvalContext evalContext,
                         int count,
                         int stride)
    {
        super(cursor1, cursor2, bounds, evalContext);

        this.count = count;
        this.stride = stride;

        // Only cursor1 is tested first. When it is closed or frozen, cursor2's matching state is
        // not recorded, so aFullRows and bFullRows are never both set, and neither are aFullCols
        // and bFullCols.
        if (cursor1.isClosed())
        {
            aFullRows = true;
            aFullCols = bFullRows = false;
            bFullCols = cursor2.isFrozen();
        }
        else if (cursor1.isFrozen())
        {
            aFullRows = bFullCols = false;
            aFullCols = true;
            bFullRows = cursor2.isClosed();
        }
        else
        {
            aFullRows = aFullCols = false;

            if (cursor2.isClosed())
            {
                bFullRows = true;
                bFullCols = false;
            }
            else
            {
                bFullRows = false;
                bFullCols = cursor2.isFrozen();
            }
        } // if
    } // MergedCursor2

    /**
     * Makes a copy for a new evaluation context: both cursors and the bounds context are derived
     * again, the fill cache is shared, and row and col are not copied from source.
     */
    MergedCursor2(MergedCursor2 source, EvalContext evalContext)
    {
        super(source.first.withFormat(evalContext),
                source.second.withFormat(evalContext),
                (BoundsProvider) source.context.withParent(evalContext),
                evalContext);

        cachedFill = source.cachedFill;

        count = source.count;
        stride = source.stride;

        bFullRows = source.bFullRows;
        aFullCols = source.aFullCols;
        bFullCols = source.bFullCols;
        aFullRows = source.aFullRows;
    } // MergedCursor2

    /**
     * Keeps (row, col) at the smaller of the current position and second's position, comparing
     * rows first and then columns. useFirstValues marks that first sits there and useSecondValues that second does.
     * For example, current (2,5) with second at (2,3) moves to (2,3) with useFirstValues false and useSecondValues
     * true.
     */
    private void advanceBoth()
    {
        int seg2_stride;

        if (useFirstValues)
        {
            // seg2_stride first holds second's row; when that equals row, the variable is reused
            // for second's column.
            if ((seg2_stride = second.stride()) == row)
            {
                if ((seg2_stride = second.limit()) != col)
                {
                    if (seg2_stride < col)
                    {
                        // Second sits on an earlier column of the same row, so it alone becomes
                        // current.
                        useFirstValues = false;
                        useSecondValues = true;
                        col = seg2_stride;
                    }
                    else
                        useSecondValues = false;

                    return;
                }

                // Both cursors sit on the same cell, so both stay current.
                useSecondValues = true;

                return;
            } // if

            // Second sits on an earlier row and takes over; col is set after the branch.
            if (seg2_stride < row)
            {
                useFirstValues = false;
                useSecondValues = true;
                row = seg2_stride;
            }
            else
            {
                useSecondValues = false;

                return;
            } // if
        }
        else
        {
            // First holds no position, so second's cell is taken as it is.
            useSecondValues = true;

            row = second.stride();
        } // if

        col = second.limit();
    } // advanceBoth

    /**
     * Places second, which repeats on every row, on row index at column second.limit(), and keeps
     * whichever of first and second comes earlier. With first current at or before index, the
     * columns decide: first at (3,4), index 3 and second.limit() 2 give (3,2) with only second
     * current. Equal columns keep both current.
     */
    private void seekRow(int index)
    {
        int seg2_stride;

        if (useFirstValues)
        {
            if (row <= index)
            {
                if ((seg2_stride = second.limit()) != col)
                {
                    if (seg2_stride < col)
                    {
                        useFirstValues = false;
                        useSecondValues = true;
                        col = seg2_stride;
                    }
                    else
                        useSecondValues = false;

                    return;
                } // if
            }
            else
            {
                // First lies beyond row index, so second alone becomes current there.
                useFirstValues = false;
                useSecondValues = true;

                row = index;
            } // if

            useSecondValues = true;
        }
        else
        {
            useSecondValues = true;
            row = index;
        } // if

        col = second.limit();
    } // seekRow

    /**
     * Places second, which covers every column of its row, at column index of row second.stride(),
     * and keeps whichever of first and second comes earlier. When both share a row and first is at
     * or before column index, first's cell stays and both count as current.
     */
    private void seekColumn(int index)
    {
        int seg2_stride;

        if (useFirstValues)
        {
            if ((seg2_stride = second.stride()) != row)
            {
                if (seg2_stride < row)
                {
                    useSecondValues = true;

                    useFirstValues = false;

                    row = seg2_stride;
                }
                else
                {
                    // Second's row comes later, so first alone stays current.
                    useSecondValues = false;

                    return;
                } // if
            }
            else
            {
                useSecondValues = true;

                if (col <= index)
                    return;

                useFirstValues = false;
            } // if
        }
        else
            row = second.stride();
        // This runs on every path that reaches it, not only the else branch above.
        useSecondValues = true;

        col = index;
    } // seekColumn

    public boolean isClosed()
    {
        return aFullRows && bFullRows;
    } // isClosed

    public int depth()
    {
        return count;
    } // depth

    public boolean isFrozen()
    {
        return aFullCols && bFullCols;
    } // isFrozen

    /**
     * Returns the lowest linear index that either cursor reaches. Each pair is merged in the same
     * way: a negative value means none, so the other value is returned, and otherwise the smaller
     * one is. For example, 3 and 1 give 1, and -1 and 4 give 4. Full-row cases read offset(), the
     * plain case reads firstIndex(), and the full-column case scales maxValue() by stride.
     */
    public int firstIndex()
    {
        int index;

        if (aFullRows)
        {
            if (bFullCols)
                return 0;

            if ((index = first.offset()) < 0)
                return second.offset();

            if (second.offset() > -1 && second.offset() < index)
                return second.offset();

            return index;
        } // if

        if (bFullRows)
        {
            if (aFullCols)
                return 0;

            if ((index = first.offset()) < 0)
                return second.offset();

            if (second.offset() > -1 && second.offset() < index)
                return second.offset();

            return index;
        } // if

        if (!aFullCols && !bFullCols)
        {
            if ((index = first.firstIndex()) < 0)
                return second.firstIndex();

            if (second.firstIndex() > -1 && second.firstIndex() < index)
                return second.firstIndex();

            return index;
        } // if

        if ((index = first.maxValue()) < 0)
            return second.maxValue() * stride;

        if (second.maxValue() > -1 && second.maxValue() < index)
            return second.maxValue() * stride;

        return index * stride;
    } // firstIndex

    public boolean isReversed()
    {
        return first.isReversed() && second.isReversed();
    } // isReversed

    public int height()
    {
        return (count * stride);
    } // height

    /**
     * Returns the current row; capacity() turns row and col into a linear index, so (2,3) with
     * stride 10 gives 23.
     */
    public int stride()
    {
        return row;
    } // stride

    public int capacity()
    {
        return (row * stride + col);
    } // capacity

    /**
     * When either cursor is closed, a ColumnFilter over this cursor does the shaping; otherwise
     * each cursor is shaped and a MergedCursor joins them. withOffsets, childAt and subset follow
     * the same pattern.
     */
    public Grid withBounds(int offset, int reverse, int stride, int flags)
    {
        if (first.isClosed() || second.isClosed())
            return new ColumnFilter(this, new int[] {offset}, false).withFlags(reverse, stride, true, flags);

        return new MergedCursor(first.withShape(offset, reverse, stride), second.withShape(offset, reverse, stride),
                context, target);
    } // withBounds

    /**
     * Returns the highest linear index. With full rows it is the start of the last row plus the
     * wider cursor's width: count 4, stride 10 and widths 3 and 6 give 36. With full columns it is
     * the end of the later cursor's last row: endValue 2 and stride 10 give 29.
     */
    public int lastIndex()
    {
        if (aFullRows)
        {
            if (bFullCols)
                return 0;

            return ((count - 1) * stride + Math.max(first.width(), second.width()));
        } // if

        if (bFullRows)
        {
            if (aFullCols)
                return 0;

            return ((count - 1) * stride + Math.max(first.width(), second.width()));
        } // if

        if (!aFullCols && !bFullCols)
            return Math.max(first.lastIndex(), second.lastIndex());

        return ((Math.max(first.endValue(), second.endValue())) * stride + stride - 1);
    } // lastIndex

    public Grid withOffsets(int offset, int reverse, int stride, int flags)
    {
        if (first.isFrozen() || second.isFrozen())
            return new ChannelView(this, offset).withFlags(reverse, stride, false, flags);

        return new MergedCursor(first.slice(offset, reverse, stride), second.slice(offset, reverse, stride),
                context, target);
    } // withOffsets

    /**
     * Merges first and second as firstIndex does, and returns 0 when either cursor repeats on
     * every row.
     */
    public int maxValue()
    {
        if (!aFullRows && !bFullRows)
        {
            int value;

            if ((value = first.maxValue()) < 0)
                return second.maxValue();

            if (second.maxValue() > -1 && second.maxValue() < value)
                return second.maxValue();

            return value;
        } // if

        return 0;
    } // maxValue

    /**
     * With full rows, every row up to count - 1 can be reached.
     */
    public int endValue()
    {
        if (aFullRows || bFullRows)
            return count - 1;

        return Math.max(first.endValue(), second.endValue());
    } // lastRow

    /**
     * A frozen cursor cannot be split per child, so a ChannelView over this whole cursor is
     * returned instead.
     */
    public Grid childAt(int index)
    {
        if (first.isFrozen() || second.isFrozen())
            return new ChannelView(this, index);

        return new MergedCursor(first.childAt(index), second.childAt(index), context, target);
    } // childAt

    /**
     * With full columns, every column up to stride - 1 is covered.
     */
    public int width()
    {
        if (aFullCols || bFullCols)
            return stride - 1;

        return Math.max(first.width(), second.width());
    } // width

    /**
     * Returns a copy bound to target and leaves this cursor unchanged.
     */
    public Grid reversed()
    {
        return withFormat(target);
    } // reversed

    public Grid subset(int offset)
    {
        if (first.isClosed() || second.isClosed())
            return new ColumnFilter(this, new int[] {offset}, false);

        return new MergedCursor(first.subset(offset), second.subset(offset), context, target);
    } // subset

    /**
     * Returns at once when already at the requested cell. Otherwise it positions first, then
     * second, and the current position becomes the smaller of the two. firstReset/useFirstValues hold first's
     * result and secondReset/useSecondValues hold second's. Returns true if either cursor lands.
     */
    public boolean isInside(int rowIndex, int colIndex)
    {
        if (rowIndex == row && colIndex == col)
            return true;

        // The cached result is cleared before any move, as in hasIndex and isEmptyRange.
        cachedResult = null;

        // A cursor that misses leaves row and col as they were.
        if (aFullRows)
        {
            if (firstReset = first.hasIndex(colIndex))
            {
                row = rowIndex;

                col = first.limit();
            } // if
        }
        else if (aFullCols)
        {
            if (firstReset = first.hasIndex(rowIndex))
            {
                row = first.stride();

                col = colIndex;
            } // if
        }
        else if (firstReset = first.isInside(rowIndex, colIndex))
        {
            row = first.stride();

            col = first.limit();
        } // if

        useFirstValues = firstReset;

        if (bFullRows)
        {
            if (!(secondReset = second.hasIndex(colIndex)))
            {
                // First landed beyond the requested row, so second restarts and is placed on
                // first's row.
                if (row > rowIndex)
                {
                    second.reset();

                    secondReset = second.isEmptyRange();

                    rowIndex = row;
                }
                else
                {
                    // Second has no such column, so the result depends on first alone.
                    useSecondValues = false;

                    if (useFirstValues)
                        return true;

                    return false;
                } // if
            } // if

            seekRow(rowIndex);
        }
        else if (bFullCols)
        {
            if (secondReset = second.hasIndex(rowIndex))
                seekColumn(colIndex);
            else
            {
                useSecondValues = false;

                if (useFirstValues)
                    return true;

                return false;
            } // if
        }
        else
        {
            // For plain cursors both hold full cells, and advanceBoth keeps the earlier one.
            if (second.isInside(rowIndex, colIndex))
            {
                secondReset = true;

                advanceBoth();
            }
            else
            {
                useSecondValues = secondReset = false;

                if (useFirstValues)
                    return true;

                return false;
            } // if
        } // if

        return true;
    } // isInside

    public boolean hasIndex(int index)
    {
        cachedResult = null;

        // Splits the linear index into row and column: 23 with stride 10 gives row 2, column 3.
        return isInside(index / stride, index % stride);
    } // hasIndex

    public void reset()
    {
        super.reset();

        // (-1, stride) lies before the grid: the next isEmptyRange finds col + 1 past the row
        // width and moves to row 0.
        row = -1;

        col = stride;
    } // reset

    public Grid withFormat(EvalContext mode)
    {
        return new MergedCursor2(this, mode);
    } // withFormat

    public int length2()
    {
        return stride;
    } // length2

    /**
     * The filler is built over this cursor and its fill cache, while the view iterates a separate
     * copy bound to context.
     */
    public Grid withContext(EvalContext context)
    {
        MatrixFiller filler = new MatrixFiller(this, cachedFill);

        return new ElementView(new MergedCursor2(this, context), filler, context);
    } // withContext

    /**
     * Merged like firstIndex; with full columns, the range starts at 0.
     */
    public int offset()
    {
        if (aFullCols || bFullCols)
            return 0;

        int value;

        if ((value = first.offset()) < 0)
            return second.offset();

        if (second.offset() > -1 && second.offset() < value)
            return second.offset();

        return value;
    } // offset

    /**
     * Steps to the next position held by either cursor and returns false once past the end. While
     * fixedHit is set, the current positions are re-checked instead of stepped, and fixedHit is cleared.
     */
    public boolean isEmptyRange()
    {
        if (fixedHit)
        {
            fixedHit = false;

            // First is current, so second's pending cell is applied again through isInside.
            if (useFirstValues)
            {
                if (!bFullRows)
                {
                    if (bFullCols)
                    {
                        if (!secondReset || !isInside(second.stride(), 0))
                            return false;
                    }
                    else if (!secondReset || !isInside(second.stride(), second.limit()))
                    {
                        return false;
                    } // if
                }
                else if (secondReset || ++(row) < count)
                {
                    if (secondReset)
                        ;
                    else
                    {
                        second.reset();

                        if (!second.isEmptyRange())
                            return false;
                    } // if

                    return isInside(row, second.limit());
                }
                else
                    return false;
            }
            else if (aFullRows)
            {
                if (!firstReset)
                {
                    if (++(row) < count)
                    {
                        first.reset();

                        if (!first.isEmptyRange())
                            return false;
                    }
                    else
                        return false;
                } // if

                return isInside(row, first.limit());
            }
            else
            {
                if (aFullCols)
                {
                    if (!firstReset || !isInside(first.stride(), 0))
                        return false;
                }
                else if (!firstReset || !isInside(first.stride(), first.limit()))
                {
                    return false;
                } // if

                return true;
            } // if

            return true;
        } // if

        cachedResult = null;

        // The candidate next cell (r, c) is one column to the right, wrapping to the next row.
        int r = row, c = col + 1;

        if (c >= stride)
        {
            // Past the last of count rows, nothing remains.
            if (++r >= count)
                return false;

            c = 0;

            // On a new row, a FullRows cursor restarts from its first column, and a FullCols
            // cursor is stepped if it was current and counts as current only when its row is r.
            if (!aFullRows)
            {
                if (!aFullCols)
                {
                    if (bFullRows)
                    {
                        second.reset();

                        secondReset = second.isEmptyRange();

                        useSecondValues = false;
                    }
                    else if (bFullCols)
                    {
                        if (useSecondValues)
                        {
                            if (second.isEmptyRange())
                            {
                                secondReset = true;

                                if (second.stride() != r)
                                    useSecondValues = false;
                                else
                                    useSecondValues = true;
                            }
                            else
                                useSecondValues = secondReset = false;
                        }
                        else if (secondReset)
                        {
                            if (second.stride() != r)
                                useSecondValues = false;
                            else
                                useSecondValues = true;
                        } // if
                    } // if
                }
                else
                {
                    if (useFirstValues)
                    {
                        if (!first.isEmptyRange())
                            useFirstValues = firstReset = false;
                        else
                        {
                            firstReset = true;

                            if (first.stride() != r)
                                useFirstValues = false;
                            else
                                useFirstValues = true;
                        }
                    }
                    else if (firstReset)
                    {
                        if (first.stride() != r)
                            useFirstValues = false;
                        else
                            useFirstValues = true;
                    } // if

                    if (bFullRows)
                    {
                        second.reset();

                        secondReset = second.isEmptyRange();

                        useSecondValues = false;
                    } // if
                } // if
            }
            else
            {
                // First restarts for row r and is made current further down through firstReset.
                first.reset();

                firstReset = first.isEmptyRange();

                useFirstValues = false;

                if (bFullCols)
                {
                    if (!useSecondValues)
                    {
                        if (secondReset)
                        {
                            if (second.stride() != r)
                                useSecondValues = false;
                            else
                                useSecondValues = true;
                        } // if
                    }
                    else
                    {
                        if (second.isEmptyRange())
                        {
                            secondReset = true;

                            if (second.stride() != r)
                                useSecondValues = false;
                            else
                                useSecondValues = true;
                        }
                        else
                            useSecondValues = secondReset = false;
                    } // if
                } // if
            } // if
        }
        else
            r = row;

        // This sentinel lies past the last cell, so any cursor position found below comes earlier.
        row = count;

        col = stride;

        if (useFirstValues)
        {
            // First steps within the current row; when it runs out, second decides what comes
            // next.
            if (aFullRows)
            {
                if (!first.isEmptyRange())
                {
                    if (secondReset)
                    {
                        // Second covers the whole of row second.stride(), so the cursor jumps to
                        // column 0 of that row and restarts first there; first is current only if
                        // its first column is 0.
                        if (bFullCols && !useSecondValues)
                        {
                            useSecondValues = true;

                            row = second.stride();

                            col = 0;

                            first.reset();

                            if (first.isEmptyRange())
                            {
                                firstReset = true;

                                useFirstValues = (first.limit() == 0);
                            }
                            else
                                useFirstValues = firstReset = false;

                            return true;
                        }

                        // First is finished on this row, but second still holds positions.
                        firstReset = false;
                    }
                    else
                        return false;
                }
                else
                {
                    useFirstValues = true;

                    row = r;

                    col = first.limit();
                } // if
            }
            else if (aFullCols)
            {
                row = r;
                col = c;
            }
            else if (first.isEmptyRange())
            {
                row = first.stride();

                col = first.limit();

                useFirstValues = true;
                firstReset = useFirstValues;
            }
            else if (secondReset)
                useFirstValues = firstReset = false;
            else
                return false;
        }
        else if (firstReset)
        {
            useFirstValues = true;

            if (!aFullRows)
            {
                row = first.stride();

                if (aFullCols)
                    col = 0;
                else
                    col = first.limit();
            }
            else
            {
                row = r;

                col = first.limit();
            }
        } // if

        if (useSecondValues)
        {
            // Second repeats per row. When it runs out on this row and first lies on a later row,
            // second restarts and is placed on first's row.
            if (bFullRows)
            {
                if (!second.isEmptyRange())
                {
                    // First's cell is on row r, so second simply drops out, unless first is
                    // finished too.
                    if (row <= r)
                    {
                        if (!firstReset)
                            return false;

                        secondReset = useSecondValues = false;

                        return true;
                    } // if

                    second.reset();

                    if (!second.isEmptyRange())
                    {
                        if (!firstReset)
                            return false;

                        secondReset = useSecondValues = false;

                        return true;
                    } // if

                    r = row;
                } // if

                seekRow(r);
            }
            else if (bFullCols)
            {
                // Second covers all of row r, so it yields (r, c) unless first's cell comes
                // earlier.
                if (useFirstValues)
                {
                    if (row <= r)
                    {
                        if (col <= c)
                            return true;

                        useFirstValues = false;
                    }
                    else
                    {
                        row = r;

                        useFirstValues = false;
                    } // if
                }
                else
                    row = r;

                col = c;
            }
            else
            {
                // A plain second steps once; if it lands, advanceBoth keeps the earlier of the two
                // cells.
                if (!second.isEmptyRange())
                {
                    if (!firstReset)
                        return false;

                    secondReset = useSecondValues = false;
                }
                else
                {
                    secondReset = true;

                    advanceBoth();
                }
            } // if
        }
        else if (!secondReset)
        {
            if (!firstReset)
                return false;

            // Second restarts when first has moved on to a later row.
            if (bFullRows && row > r)
            {
                second.reset();

                if (secondReset = second.isEmptyRange())
                    seekRow(row);
            } // if
        }
        else if (bFullRows)
            seekRow(r);
        else if (bFullCols)
            seekColumn(0);
        else
            advanceBoth();

        return true;
    } // isEmptyRange

    public int limit()
    {
        return col;
    } // limit
} // MergedCursor2
