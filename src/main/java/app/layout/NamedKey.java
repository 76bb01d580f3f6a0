/*
 * Clips a cell range that moves with a Reference, splitting it into the spans handed to emitSpan.
 * The range is clipped against a clip rectangle and against the width and height bounds. Each
 * position is shifted by a reference row or column less a margin, tested against the rectangle and
 * the bound, and reported back unshifted by subtracting the same offset. The clipHorizontal
 * methods mostly cut rows and the clipVertical methods mostly cut columns, and each restricts the
 * other axis to the rectangle first. The only shared state is the two final bounds; subclasses
 * supply the margins, the isInverted and isSwapped switches and the emitSpan sink, which may be
 * called zero or more times per entry call.
 */
package app.layout;

/**
 * Shifted positions beyond a bound are rebased by subtracting that bound and flagged, so rectangle
 * tests on them are made against the bound plus the rectangle's edge.
 */
abstract class NamedKey {

    /**
     * Bound for shifted rows, where a shifted row is a row plus a reference row less
     * getLeftMargin; rows shifted past it get bit 1.
     */
    protected final int width;
    /**
     * Bound for shifted columns, where a shifted column is a column plus a reference column less
     * getTopMargin; columns shifted past it get bit 2.
     */
    protected final int height;

    protected NamedKey(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // Receives each resulting span; bits 1 and 2 mark spans moved past width
    // or height, bits 4 and 8 mark spans cut at the clip line.
    protected abstract void emitSpan(int flags, int firstRow, int firstColumn,
                                     int lastRow, int lastColumn);

    /**
     * Shifts rows firstRow..lastRow by column less the left margin, drops rows whose shifted value
     * lies below clip, and splits the rest at width; emitted rows are returned to unshifted terms
     * by subtracting the same offset, and columns pass through untouched.
     */
    private void clipHorizontalSegment(
        int column, int firstRow, int lastRow, int clip, int firstColumn,
        int lastColumn, int flags) {
        // A zero clip cuts nothing, so the span goes out as given and the margin is never applied.
        if (clip == 0) {
            emitSpan(flags, firstRow, firstColumn, lastRow, lastColumn);
            return;
        }
        column -= getLeftMargin();
        // r is the shifted last row; if even that lies below clip, every row does, and nothing is
        // emitted.
        int r = lastRow + column;
        if (r < clip) {
            return;
        }
        // The whole shifted range stays within width, so only the start is raised until its
        // shifted value reaches clip.
        if (r <= width) {
            emitSpan(flags, Math.max(clip, firstRow + column) - column,
                     firstColumn, width - column, lastColumn);
            return;
        }
        // q is the shifted first row; when it is past width, the whole range is past width and is
        // tested against clip after subtracting width.
        int q = firstRow + column;
        if (q > width) {
            if (r - width < clip) {
                return;
            }
            // Raises the start so that its rebased value, q - width, is at least clip.
            if (q - width < clip) {
                q = width + clip;
            }
            emitSpan(flags | 1, q - column, firstColumn, r - column,
                     lastColumn);
            return;
        }
        // The range straddles width: the part up to width is emitted first, and the part past
        // width follows with bit 1 when its rebased end reaches clip; e.g. width 10, offset 3,
        // rows 2..9, clip 1 gives rows 2..7, then rows 8..9 with bit 1.
        emitSpan(flags, Math.max(clip, q) - column, firstColumn,
                 width - column, lastColumn);
        if (r - width < clip) {
            return;
        }
        emitSpan(flags | 1, width + (clip - column), firstColumn, lastRow,
                 lastColumn);
    }

    /**
     * When true, column offsets are not followed: clipHorizontal only clips rows, and the vertical
     * methods leave the column-shifting path.
     */
    protected abstract boolean isInverted();

    /**
     * Clips rows for a reference with two row ends; each row r maps to a shifted pair r+row ..
     * r+row+limit, kept whole when the pair starts at or past clip, kept with bit 4 when the pair
     * starts below clip but ends at or past it, and dropped when the pair ends below clip.
     */
    private void clipHorizontalRow(
        Reference reference, CellRange ref, int clip, int firstColumn,
        int lastColumn, int flags) {
        if (clip == 0) {
            emitSpan(flags, ref.firstRow, firstColumn, ref.lastRow, lastColumn);
            return;
        }
        // With the first row end absolute, only the last row end moves, so a single-offset segment
        // clip using getLastRow is enough.
        if (reference.isRowAbsolute()) {
            clipHorizontalSegment(reference.getLastRow(), ref.firstRow,
                                  ref.lastRow, clip, firstColumn, lastColumn,
                                  flags);
            return;
        }
        // With the last row end absolute, getRow alone supplies the offset.
        if (reference.isLastRowAbsolute()) {
            clipHorizontalSegment(reference.getRow(), ref.firstRow,
                                  ref.lastRow, clip, firstColumn, lastColumn,
                                  flags);
            return;
        }
        // row is the offset of the near end and limit the distance to the far end, so last is the
        // shifted far end of ref.lastRow, the largest value any pair reaches.
        int row = reference.getRow() - getLeftMargin();
        int limit = reference.getLastRow() - reference.getRow();
        int last = ref.lastRow + row + limit;
        if (last < clip) {
            return;
        }
        int q = ref.firstRow + row;
        // When the range lies wholly within width or wholly past it, the past case is rebased by
        // width and given bit 1 so the same clip tests serve both.
        if (last <= width || q > width) {
            if (q > width) {
                q -= width;
                flags |= 1;
                last -= width;
                row -= width;
            }
            // Every pair starts at or past clip, so the range is emitted unchanged apart from the
            // flags.
            if (q >= clip) {
                emitSpan(flags, ref.firstRow, firstColumn, ref.lastRow,
                         lastColumn);
                return;
            }
            // Even the last row's pair starts below clip, so every kept row straddles it; starting
            // at max(q, clip - limit) drops rows whose pair ends below clip.
            if (last <= clip - 1 + limit) {
                emitSpan(flags | 4,
                         Math.max(q, clip - limit) - row, firstColumn,
                         ref.lastRow, lastColumn);
                return;
            }
            // Split into straddling rows and rows starting at clip; e.g. width 100, margin 0,
            // reference rows 5 and 8, rows 10..20, clip 17 gives rows 10..11 with bit 4, then rows
            // 12..20.
            emitSpan(flags | 4,
                     Math.max(q, clip - limit) - row, firstColumn,
                     clip - 1 - row, lastColumn);
            emitSpan(flags, clip - row, firstColumn, ref.lastRow, lastColumn);
            return;
        }
        // The range straddles width; the part up to width is marked with bit 4 only when its first
        // pair starts below clip.
        if (q < clip) {
            emitSpan(flags | 4, Math.max(q, clip - limit) - row, firstColumn,
                     width - row, lastColumn);
        } else {
            emitSpan(flags, ref.firstRow, firstColumn, width - row,
                     lastColumn);
        }
        // The part past width is tested in rebased terms; flags 5 combine the past-width bit 1
        // with the cut bit 4.
        if (last - width < clip) {
            return;
        }
        if (last - width <= clip - 1 + limit) {
            emitSpan(flags | 5, Math.max(0, clip - limit) - row + width,
                     firstColumn, ref.lastRow, lastColumn);
            return;
        }
        // As in the unrebased case, rows that straddle clip come first with bit 4, then rows whose
        // pair starts at clip come with bit 1 only.
        emitSpan(flags | 5,
                 Math.max(0, clip - limit) - row + width, firstColumn,
                 clip - 1 - row + width, lastColumn);
        emitSpan(flags | 1, clip - row + width, firstColumn, ref.lastRow,
                 lastColumn);
    }

    /**
     * Restricts columns to rect after shifting them by the reference column less the top margin,
     * then clips rows against rect.firstRow through clipHorizontalSegment, or emits the rows
     * unchanged when rows are not shifted.
     */
    void clipHorizontal(Reference reference, CellRange ref, CellRange rect) {
        // The rectangle spans every column from 0 to height, so no column restriction applies and
        // only rows are clipped.
        if ((rect.firstColumn == 0) && (rect.lastColumn == height)) {
            clipHorizontalSegment(reference.getRow(), ref.firstRow, ref.lastRow,
                                  rect.firstRow, ref.firstColumn,
                                  ref.lastColumn, 0);
            return;
        }
        // Columns do not move here, so the range is either clipped by rows whole, when rect holds
        // the reference column, or dropped.
        if (isInverted() || reference.isColumnAbsolute()) {
            if (rect.containsColumn(reference.getColumn())) {
                clipHorizontalSegment(reference.getRow(), ref.firstRow,
                                      ref.lastRow, rect.firstRow,
                                      ref.firstColumn, ref.lastColumn, 0);
            }
            return;
        }
        // column is the column offset and r the shifted last column; a shifted end before
        // rect.firstColumn means no column can fall inside rect.
        int column = reference.getColumn() - getTopMargin();
        int r = ref.lastColumn + column;
        if (r < rect.firstColumn) {
            return;
        }
        // All shifted columns stay within height, so they are intersected with rect's columns;
        // when swapped or the row is absolute, rows are emitted as they are.
        if (r <= height) {
            if (!isSwapped() && !reference.isRowAbsolute()) {
                clipHorizontalSegment(reference.getRow(), ref.firstRow,
                                      ref.lastRow, rect.firstRow,
                                      Math.max(rect.firstColumn,
                                               ref.firstColumn + column)
                                          - column,
                                      Math.min(rect.lastColumn, r) - column,
                                      0);
            } else {
                emitSpan(0, ref.firstRow,
                         Math.max(rect.firstColumn, ref.firstColumn + column)
                             - column,
                         ref.lastRow, Math.min(rect.lastColumn, r) - column);
            }
            return;
        }
        // t is the shifted first column; when it is past height, the whole range is past height,
        // is tested in rebased terms and is marked with bit 2.
        int t = ref.firstColumn + column;
        if (t > height) {
            if (r - height < rect.firstColumn) {
                return;
            }
            if (t - height < rect.firstColumn) {
                t = rect.firstColumn + height;
            }
            clipHorizontalSegment(reference.getRow(), ref.firstRow, ref.lastRow,
                                  rect.firstRow, t - column, r - column, 2);
            return;
        }
        // The range straddles height: the part up to height is clipped first, then the part past
        // height, starting at the column whose shifted value is rect.firstColumn + height, follows
        // with bit 2.
        clipHorizontalSegment(reference.getRow(), ref.firstRow, ref.lastRow,
                              rect.firstRow,
                              Math.max(rect.firstColumn, t) - column,
                              height - column, 0);
        if (r - height < rect.firstColumn) {
            return;
        }
        clipHorizontalSegment(reference.getRow(), ref.firstRow, ref.lastRow,
                              rect.firstRow,
                              rect.firstColumn - column + height,
                              ref.lastColumn, 2);
    }

    /**
     * Clips a reference with two column ends, keeping only columns whose both shifted ends fall
     * inside rect's columns; rows are cut by clipHorizontalRow when they are relative and not
     * swapped, and are emitted unchanged otherwise.
     */
    void clipHorizontalEdges(Reference reference, CellRange ref, CellRange rect) {
        // With every column covered, only rows matter, and something is emitted only when
        // rect.firstRow is positive and rows are relative and not swapped.
        if ((rect.firstColumn == 0) && (rect.lastColumn == height)) {
            if ((rect.firstRow > 0) && !isSwapped()
                && reference.isRowRelative()) {
                clipHorizontalRow(reference, ref, rect.firstRow,
                                  ref.firstColumn, ref.lastColumn, 0);
            }
            return;
        }
        if (!isInverted() && reference.isColumnRelative()) {
            // When rows will not be clipped here and the reference's last row lies before
            // rect.firstRow, nothing is emitted.
            if ((isSwapped() || !reference.isRowRelative())
                && (reference.getLastRow() < rect.firstRow)) {
                return;
            }
            // With one column end absolute, that end must lie inside rect, and the other, relative
            // end supplies the offset used below.
            if (reference.isColumnAbsolute()
                || reference.isLastColumnAbsolute()) {
                if (rect.containsColumn(reference.isColumnAbsolute()
                                            ? reference.getColumn()
                                            : reference.getLastColumn())) {
                    int row = (reference.isColumnAbsolute()
                               ? reference.getLastColumn()
                               : reference.getColumn())
                              - getTopMargin();
                    int r = ref.lastColumn + row;
                    if (r < rect.firstColumn) {
                        return;
                    }
                    if (r <= height) {
                        if (!isSwapped() && reference.isRowRelative()) {
                            clipHorizontalRow(reference, ref, rect.firstRow,
                                              Math.max(ref.firstColumn + row,
                                                       rect.firstColumn)
                                                  - row,
                                              Math.min(r, rect.lastColumn)
                                                  - row,
                                              0);
                        } else {
                            emitSpan(0, ref.firstRow,
                                     Math.max(ref.firstColumn + row,
                                              rect.firstColumn) - row,
                                     ref.lastRow,
                                     Math.min(r, rect.lastColumn) - row);
                        }
                        return;
                    }
                    int t = ref.firstColumn + row;
                    // Past height, the range is dropped if its rebased columns end before rect or
                    // start after it; otherwise it is clamped to rect plus height and gets bit 2.
                    if (t > height) {
                        if (r - height < rect.firstColumn) {
                            return;
                        }
                        if (t - height > rect.lastColumn) {
                            return;
                        }
                        if (!isSwapped() && reference.isRowRelative()) {
                            clipHorizontalRow(reference, ref, rect.firstRow,
                                              Math.max(t, rect.firstColumn
                                                          + height) - row,
                                              Math.min(r, rect.lastColumn
                                                          + height) - row,
                                              2);
                        } else {
                            emitSpan(2, ref.firstRow,
                                     Math.max(t, rect.firstColumn + height)
                                         - row,
                                     ref.lastRow,
                                     Math.min(r, rect.lastColumn + height)
                                         - row);
                        }
                        return;
                    }
                    // The range straddles height; the part below height is emitted only when its
                    // first shifted column is not past rect.lastColumn.
                    if (t <= rect.lastColumn) {
                        if (!isSwapped() && reference.isRowRelative()) {
                            clipHorizontalRow(reference, ref, rect.firstRow,
                                              Math.max(t, rect.firstColumn)
                                                  - row,
                                              rect.lastColumn - row, 0);
                        } else {
                            emitSpan(0, ref.firstRow,
                                     Math.max(t, rect.firstColumn) - row,
                                     ref.lastRow, rect.lastColumn - row);
                        }
                    }
                    if (r - height < rect.firstColumn) {
                        return;
                    }
                    if (!isSwapped() && reference.isRowRelative()) {
                        clipHorizontalRow(reference, ref, rect.firstRow,
                                          rect.firstColumn + height - row,
                                          Math.min(r, rect.lastColumn + height)
                                              - row,
                                          2);
                    } else {
                        emitSpan(2, ref.firstRow,
                                 rect.firstColumn + height - row, ref.lastRow,
                                 Math.min(r, rect.lastColumn + height) - row);
                    }
                }
                return;
            }
            // With both column ends relative, top offsets the near end and limit is the gap to the
            // far end; e.g. height 50, margin 0, reference columns 4 and 6, columns 0..10, rect
            // columns 5..12 keeps columns 1..6.
            int top = reference.getColumn() - getTopMargin();
            int t = ref.firstColumn + top;
            int limit = reference.getLastColumn() - reference.getColumn();
            // The whole range is past height; it is dropped when even its first pair ends after
            // rect, or its last pair ends before rect, in rebased terms.
            if (t > height) {
                if (t + limit - height > rect.lastColumn) {
                    return;
                }
                int last = ref.lastColumn + top + limit;
                if (last - height < rect.firstColumn) {
                    return;
                }
                // The start makes the near end reach rect.firstColumn + height, and subtracting
                // limit from the end keeps the far end within rect.lastColumn + height.
                if (!isSwapped() && reference.isRowRelative()) {
                    clipHorizontalRow(reference, ref, rect.firstRow,
                                      Math.max(t, rect.firstColumn + height)
                                          - top,
                                      Math.min(
                                          last, rect.lastColumn + height) - top
                                          - limit,
                                      2);
                } else {
                    emitSpan(2, ref.firstRow,
                             Math.max(t, rect.firstColumn + height) - top,
                             ref.lastRow,
                             Math.min(
                                 last, rect.lastColumn + height) - top - limit);
                }
                return;
            }
            int last = ref.lastColumn + top + limit;
            if (last < rect.firstColumn) {
                return;
            }
            // The whole range stays within height; raising t to rect.firstColumn keeps near ends
            // inside rect, and if the far end then exceeds rect.lastColumn, no column fits.
            if (last <= height) {
                if (t < rect.firstColumn) {
                    t = rect.firstColumn;
                }
                if (t + limit > rect.lastColumn) {
                    return;
                }
                if (!isSwapped() && reference.isRowRelative()) {
                    clipHorizontalRow(reference, ref, rect.firstRow, t - top,
                                      Math.min(last, rect.lastColumn) - top
                                          - limit,
                                      0);
                } else {
                    emitSpan(0, ref.firstRow, t - top, ref.lastRow,
                             Math.min(last, rect.lastColumn) - top - limit);
                }
                return;
            }
            // The range straddles height: the part below height is restricted to rect, then the
            // part past height is rebased and marked with bit 2.
            if (t <= rect.lastColumn) {
                if (!isSwapped() && reference.isRowRelative()) {
                    clipHorizontalRow(reference, ref, rect.firstRow,
                                      Math.max(t, rect.firstColumn) - top,
                                      rect.lastColumn - top, 0);
                } else {
                    emitSpan(0, ref.firstRow,
                             Math.max(t, rect.firstColumn) - top, ref.lastRow,
                             rect.lastColumn - top);
                }
            }
            if (last - height < rect.firstColumn) {
                return;
            }
            if (!isSwapped() && reference.isRowRelative()) {
                clipHorizontalRow(reference, ref, rect.firstRow,
                                  rect.firstColumn + height - top,
                                  Math.min(
                                      last, rect.lastColumn + height) - top
                                      - limit,
                                  2);
            } else {
                emitSpan(2, ref.firstRow, rect.firstColumn + height - top,
                         ref.lastRow,
                         Math.min(
                             last, rect.lastColumn + height) - top - limit);
            }
            return;
        }
        // Columns do not shift, so rows are clipped only when the reference's whole column span
        // lies inside rect.
        if (!isSwapped() && reference.isRowRelative()) {
            if ((reference.getColumn() >= rect.firstColumn)
                && (reference.getLastColumn() <= rect.lastColumn)) {
                clipHorizontalRow(reference, ref, rect.firstRow,
                                  ref.firstColumn, ref.lastColumn, 0);
            }
        }
    }

    /**
     * When true, row offsets are not followed: clipVertical only clips columns, and the horizontal
     * methods emit rows unchanged or skip row clipping.
     */
    protected abstract boolean isSwapped();

    /**
     * Mirrors clipHorizontalSegment for columns: shifts by row less the top margin, drops columns
     * below clip, splits at height, marks the part past height with bit 2, and leaves rows
     * untouched.
     */
    private void clipVerticalSegment(
        int row, int firstColumn, int lastColumn, int clip, int firstRow,
        int lastRow, int flags) {
        if (clip == 0) {
            emitSpan(flags, firstRow, firstColumn, lastRow, lastColumn);
            return;
        }
        row -= getTopMargin();
        int t = lastColumn + row;
        if (t < clip) {
            return;
        }
        // The whole shifted range stays within height, so only the start column is raised to clip.
        if (t <= height) {
            emitSpan(flags, firstRow, Math.max(clip, firstColumn + row) - row,
                     lastRow, height - row);
            return;
        }
        // s is the shifted first column; when it is past height, the range is handled in rebased
        // terms and marked with bit 2.
        int s = firstColumn + row;
        if (s > height) {
            if (t - height < clip) {
                return;
            }
            if (s - height < clip) {
                s = height + clip;
            }
            emitSpan(flags | 2, firstRow, s - row, lastRow, t - row);
            return;
        }
        // Straddling height: the part below height is emitted first, then the rebased part,
        // starting at clip + height, when it reaches clip.
        emitSpan(flags, firstRow, Math.max(clip, s) - row, lastRow,
                 height - row);
        if (t - height < clip) {
            return;
        }
        emitSpan(flags | 2, firstRow, clip - row + height, lastRow,
                 lastColumn);
    }

    /**
     * Mirrors clipHorizontalRow for columns: pairs that straddle clip get bit 8, pairs past height
     * get bit 2, and 0xA combines both.
     */
    private void clipVerticalRow(
        Reference reference, CellRange ref, int clip, int firstRow, int lastRow,
        int flags) {
        if (clip == 0) {
            emitSpan(flags, firstRow, ref.firstColumn, lastRow, ref.lastColumn);
            return;
        }
        // With the first column end absolute, getLastColumn alone supplies the offset.
        if (reference.isColumnAbsolute()) {
            clipVerticalSegment(reference.getLastColumn(), ref.firstColumn,
                                ref.lastColumn, clip, firstRow, lastRow, flags);
            return;
        }
        if (reference.isLastColumnAbsolute()) {
            clipVerticalSegment(reference.getColumn(), ref.firstColumn,
                                ref.lastColumn, clip, firstRow, lastRow, flags);
            return;
        }
        // column offsets the near end and limit is the gap to the far end, so last is the largest
        // shifted column any pair reaches.
        int column = reference.getColumn() - getTopMargin();
        int limit = reference.getLastColumn() - reference.getColumn();
        int last = ref.lastColumn + column + limit;
        if (last < clip) {
            return;
        }
        int s = ref.firstColumn + column;
        // Wholly within or wholly past height; the past case is rebased by height and marked with
        // bit 2 before the clip tests.
        if (last <= height || s > height) {
            if (s > height) {
                s -= height;
                flags |= 2;
                last -= height;
                column -= height;
            }
            if (s >= clip) {
                emitSpan(flags, firstRow, ref.firstColumn, lastRow,
                         ref.lastColumn);
                return;
            }
            // Every kept column straddles clip, so one span with bit 8 starts at the first column
            // whose pair reaches clip.
            if (last <= clip - 1 + limit) {
                emitSpan(flags | 8,
                         firstRow, Math.max(s, clip - limit) - column, lastRow,
                         ref.lastColumn);
                return;
            }
            // Columns that straddle clip come first with bit 8, then columns starting at clip come
            // without it.
            emitSpan(flags | 8,
                     firstRow, Math.max(s, clip - limit) - column, lastRow,
                     clip - 1 - column);
            emitSpan(flags, firstRow, clip - column, lastRow, ref.lastColumn);
            return;
        }
        // Straddling height: the part below height gets bit 8 only when its first pair starts
        // below clip.
        if (s < clip) {
            emitSpan(flags | 8, firstRow, Math.max(s, clip - limit) - column,
                     lastRow, height - column);
        } else {
            emitSpan(flags, firstRow, ref.firstColumn, lastRow,
                     height - column);
        }
        // The part past height is tested in rebased terms and split at clip like the lower part.
        if (last - height < clip) {
            return;
        }
        if (last - height <= clip - 1 + limit) {
            emitSpan(flags | 0xA, firstRow,
                     Math.max(0, clip - limit) - column
                         + height, lastRow, ref.lastColumn);
            return;
        }
        emitSpan(flags | 0xA, firstRow,
                 Math.max(0, clip - limit) - column
                     + height, lastRow, clip - 1 - column + height);
        emitSpan(flags | 2, firstRow, clip - column + height, lastRow,
                 ref.lastColumn);
    }

    /**
     * Mirrors clipHorizontal: restricts rows to rect after shifting by the reference row less the
     * left margin, then clips columns against rect.firstColumn.
     */
    void clipVertical(Reference reference, CellRange ref, CellRange rect) {
        // The rectangle spans every row from 0 to width, so only columns are clipped.
        if ((rect.firstRow == 0) && (rect.lastRow == width)) {
            clipVerticalSegment(reference.getColumn(), ref.firstColumn,
                                ref.lastColumn, rect.firstColumn, ref.firstRow,
                                ref.lastRow, 0);
            return;
        }
        // Rows do not move here, so the range is clipped by columns when rect holds the reference
        // row and dropped otherwise.
        if (isSwapped() || reference.isRowAbsolute()) {
            if (rect.containsRow(reference.getRow())) {
                clipVerticalSegment(reference.getColumn(), ref.firstColumn,
                                    ref.lastColumn, rect.firstColumn,
                                    ref.firstRow, ref.lastRow, 0);
            }
            return;
        }
        // row is the row offset and r the shifted last row; an end before rect.firstRow leaves no
        // row inside rect.
        int row = reference.getRow() - getLeftMargin();
        int r = ref.lastRow + row;
        if (r < rect.firstRow) {
            return;
        }
        // Within width, rows are intersected with rect; when inverted or the column is absolute,
        // columns are emitted unchanged.
        if (r <= width) {
            if (!isInverted() && !reference.isColumnAbsolute()) {
                clipVerticalSegment(reference.getColumn(), ref.firstColumn,
                                    ref.lastColumn, rect.firstColumn,
                                    Math.max(rect.firstRow, ref.firstRow + row)
                                        - row,
                                    Math.min(rect.lastRow, r) - row, 0);
            } else {
                emitSpan(0,
                         Math.max(rect.firstRow, ref.firstRow + row) - row,
                         ref.firstColumn, Math.min(rect.lastRow, r) - row,
                         ref.lastColumn);
            }
            return;
        }
        // s is the shifted first row; when it is past width, the range is rebased and marked with
        // bit 1.
        int s = ref.firstRow + row;
        if (s > width) {
            if (r - width < rect.firstRow) {
                return;
            }
            if (s - width < rect.firstRow) {
                s = rect.firstRow + width;
            }
            clipVerticalSegment(reference.getColumn(), ref.firstColumn,
                                ref.lastColumn, rect.firstColumn, s - row,
                                r - row, 1);
            return;
        }
        // Straddling width: the part up to width comes first, then the part past width, from
        // rect.firstRow + width, with bit 1.
        clipVerticalSegment(reference.getColumn(), ref.firstColumn,
                            ref.lastColumn, rect.firstColumn,
                            Math.max(rect.firstRow, s) - row, width - row, 0);
        if (r - width < rect.firstRow) {
            return;
        }
        clipVerticalSegment(reference.getColumn(), ref.firstColumn,
                            ref.lastColumn, rect.firstColumn,
                            rect.firstRow - row + width, ref.lastRow, 1);
    }

    /**
     * Mirrors clipHorizontalEdges for two row ends: keeps rows whose both shifted ends lie in
     * rect's rows, and cuts columns through clipVerticalRow when they are relative and not
     * inverted.
     */
    void clipVerticalEdges(Reference reference, CellRange ref, CellRange rect) {
        // With every row covered, something is emitted only when rect.firstColumn is positive and
        // columns are relative and not inverted.
        if ((rect.firstRow == 0) && (rect.lastRow == width)) {
            if ((rect.firstColumn > 0) && !isInverted()
                && reference.isColumnRelative()) {
                clipVerticalRow(reference, ref, rect.firstColumn, ref.firstRow,
                                ref.lastRow, 0);
            }
            return;
        }
        if (!isSwapped() && reference.isRowRelative()) {
            // When columns will not be clipped here and the reference's last column lies before
            // rect.firstColumn, nothing is emitted.
            if ((isInverted() || !reference.isColumnRelative())
                && (reference.getLastColumn() < rect.firstColumn)) {
                return;
            }
            // With one row end absolute, that end must lie inside rect, and the relative end gives
            // the offset.
            if (reference.isRowAbsolute() || reference.isLastRowAbsolute()) {
                if (rect.containsRow(reference.isRowAbsolute()
                                         ? reference.getRow()
                                         : reference.getLastRow())) {
                    int row = (reference.isRowAbsolute()
                               ? reference.getLastRow()
                               : reference.getRow())
                              - getLeftMargin();
                    int r = ref.lastRow + row;
                    if (r < rect.firstRow) {
                        return;
                    }
                    if (r <= width) {
                        if (!isInverted() && reference.isColumnRelative()) {
                            clipVerticalRow(reference, ref, rect.firstColumn,
                                            Math.max(ref.firstRow + row,
                                                     rect.firstRow) - row,
                                            Math.min(r, rect.lastRow) - row, 0);
                        } else {
                            emitSpan(0,
                                     Math.max(ref.firstRow + row,
                                              rect.firstRow) - row,
                                     ref.firstColumn,
                                     Math.min(r, rect.lastRow) - row,
                                     ref.lastColumn);
                        }
                        return;
                    }
                    int s = ref.firstRow + row;
                    // Past width, the range is dropped if its rebased rows end before rect or
                    // start after it; otherwise it is clamped to rect plus width with bit 1.
                    if (s > width) {
                        if (r - width < rect.firstRow) {
                            return;
                        }
                        if (s - width > rect.lastRow) {
                            return;
                        }
                        if (!isInverted() && reference.isColumnRelative()) {
                            clipVerticalRow(reference, ref, rect.firstColumn,
                                            Math.max(s, rect.firstRow + width)
                                                - row,
                                            Math.min(r, rect.lastRow + width)
                                                - row,
                                            1);
                        } else {
                            emitSpan(1,
                                     Math.max(s, rect.firstRow + width) - row,
                                     ref.firstColumn,
                                     Math.min(r, rect.lastRow + width) - row,
                                     ref.lastColumn);
                        }
                        return;
                    }
                    // The part below width is emitted only when its first shifted row is not past
                    // rect.lastRow.
                    if (s <= rect.lastRow) {
                        if (!isInverted() && reference.isColumnRelative()) {
                            clipVerticalRow(reference, ref, rect.firstColumn,
                                            Math.max(s, rect.firstRow) - row,
                                            rect.lastRow - row, 0);
                        } else {
                            emitSpan(0,
                                     Math.max(s, rect.firstRow) - row,
                                     ref.firstColumn, rect.lastRow - row,
                                     ref.lastColumn);
                        }
                    }
                    if (r - width < rect.firstRow) {
                        return;
                    }
                    if (!isInverted() && reference.isColumnRelative()) {
                        clipVerticalRow(reference, ref, rect.firstColumn,
                                        rect.firstRow + width - row,
                                        Math.min(r, rect.lastRow + width) - row,
                                        1);
                    } else {
                        emitSpan(1,
                                 rect.firstRow + width - row, ref.firstColumn,
                                 Math.min(r, rect.lastRow + width) - row,
                                 ref.lastColumn);
                    }
                }
                return;
            }
            // Both row ends are relative; e.g. width 20, margin 0, reference rows 18 and 19, rows
            // 5..9, rect rows 2..6: s is 23, past width, and rows 5..7 are kept with bit 1.
            int left = reference.getRow() - getLeftMargin();
            int s = ref.firstRow + left;
            int limit = reference.getLastRow() - reference.getRow();
            // Past width, the start makes the near end reach rect.firstRow + width, and
            // subtracting limit from the end keeps the far end within rect.lastRow + width.
            if (s > width) {
                if (s + limit - width > rect.lastRow) {
                    return;
                }
                int last = ref.lastRow + left + limit;
                if (last - width < rect.firstRow) {
                    return;
                }
                if (!isInverted() && reference.isColumnRelative()) {
                    clipVerticalRow(reference, ref, rect.firstColumn,
                                    Math.max(s, rect.firstRow + width) - left,
                                    Math.min(
                                        last, rect.lastRow + width) - left
                                        - limit, 1);
                } else {
                    emitSpan(1,
                             Math.max(s, rect.firstRow + width) - left,
                             ref.firstColumn,
                             Math.min(
                                 last, rect.lastRow + width) - left - limit,
                             ref.lastColumn);
                }
                return;
            }
            int last = ref.lastRow + left + limit;
            if (last < rect.firstRow) {
                return;
            }
            // Within width, raising s to rect.firstRow keeps near ends inside rect, and if the far
            // end then passes rect.lastRow, no row fits.
            if (last <= width) {
                if (s < rect.firstRow) {
                    s = rect.firstRow;
                }
                if (s + limit > rect.lastRow) {
                    return;
                }
                if (!isInverted() && reference.isColumnRelative()) {
                    clipVerticalRow(reference, ref, rect.firstColumn, s - left,
                                    Math.min(last, rect.lastRow) - left - limit,
                                    0);
                } else {
                    emitSpan(0,
                             s - left, ref.firstColumn,
                             Math.min(last, rect.lastRow) - left - limit,
                             ref.lastColumn);
                }
                return;
            }
            // Straddling width: the part below width is restricted to rect, then the rebased part
            // past width follows with bit 1.
            if (s <= rect.lastRow) {
                if (!isInverted() && reference.isColumnRelative()) {
                    clipVerticalRow(reference, ref, rect.firstColumn,
                                    Math.max(s, rect.firstRow) - left,
                                    rect.lastRow - left, 0);
                } else {
                    emitSpan(0,
                             Math.max(s, rect.firstRow) - left,
                             ref.firstColumn, rect.lastRow - left,
                             ref.lastColumn);
                }
            }
            if (last - width < rect.firstRow) {
                return;
            }
            if (!isInverted() && reference.isColumnRelative()) {
                clipVerticalRow(reference, ref, rect.firstColumn,
                                rect.firstRow + width - left,
                                Math.min(
                                    last, rect.lastRow + width) - left - limit,
                                1);
            } else {
                emitSpan(1,
                         rect.firstRow + width - left, ref.firstColumn,
                         Math.min(
                             last, rect.lastRow + width) - left - limit,
                         ref.lastColumn);
            }
            return;
        }
        // Rows do not shift, so columns are clipped only when the reference's whole row span lies
        // inside rect.
        if (!isInverted() && reference.isColumnRelative()) {
            if ((reference.getRow() >= rect.firstRow)
                && (reference.getLastRow() <= rect.lastRow)) {
                clipVerticalRow(reference, ref, rect.firstColumn, ref.firstRow,
                                ref.lastRow, 0);
            }
        }
    }

    /**
     * Subtracted from reference rows before shifted rows are compared with width and rect rows.
     */
    protected abstract int getLeftMargin();

    /**
     * Subtracted from reference columns before shifted columns are compared with height and rect
     * columns.
     */
    protected abstract int getTopMargin();

}
