/*
 * Rewrites the cell and area references inside encoded formula tokens, in place, when the
 * rectangle bounds is moved by dx and dy on the sheet that the extern-sheet index tag identifies.
 * Each visit method does one of two things. It either hands the token unchanged to the inherited
 * target, or, for a reference to the moved sheet, it reads the coordinates, rewinds and overwrites
 * them through writeCell, writeArea, shiftCell or shiftArea. When the moved reference would fall
 * outside rows 0..maxX or columns 0..maxY, it alters the token byte instead. moveTo and adjustBox
 * handle absolute cells and areas; stepAlong and adjustLine handle relative forms read against the
 * formula's own cell in target2. attach must run for each sheet before its tokens are visited, and
 * refreshEdge for each formula cell, because active and atBoundary steer nearly every branch.
 */
package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Shifts the cell and area references of formula tokens by {@code dx} rows and {@code dy} columns.
 */
class ArrowMover extends ForwardingListener {

    /**
     * When false, relative offsets are never shifted, and several branches of stepAlong and
     * adjustLine return early. It also stops adjustLine from reporting a relative end that passes
     * the limit. Absolute coordinates are still rewritten either way.
     */
    boolean canExpand = true;

    /**
     * Inside the constructor, target names the ValueState parameter. It is not the inherited field
     * target that every other method reads and writes bytes through.
     */
    ArrowMover(CodeCursor cursor, ValueState target, CellRange bounds, int dx, int dy, int tag) {
        super(cursor);
        this.target2 = target;
        this.bounds = bounds;
        this.dx = dx;
        this.dy = dy;
        this.tag = tag;
        // maxX limits rows and maxY limits columns in every range check below. A shifted
        // coordinate is accepted only within 0..max inclusive.
        if (target.isResolved()) {
            maxX = 0xffff;
            maxY = 0xff;
        } else {
            maxX = 0xfffff;
            maxY = 0x3fff;
        }
    }

    /**
     * Supplies the formula's own cell (line, column) for relative reads and for refreshEdge. It
     * also carries the complete flag that picks how 3-D tokens are read, and the workbook items
     * that visitNameX searches. attach sets its owner.
     */
    protected final ValueState target2;
    private final CellRange bounds;
    /**
     * Either offset may be zero or negative. A zero offset leaves that axis alone, and several
     * branches test for it to skip a whole axis.
     */
    protected final int dx, dy;
    /**
     * Extern-sheet index of the moved sheet. 3-D tokens and external names are adjusted only when
     * their stored index equals it, and attach resolves the sheet through it.
     */
    protected final int tag;
    /**
     * Set by attach. Only while it is true are the sheet-local tokens (Exp, Ref, Table, RefN,
     * AreaN, Area) rewritten; otherwise they are forwarded to target untouched.
     */
    protected boolean active;
    /**
     * True while the formula being visited lies inside bounds, as set by refreshEdge. A relative
     * reference needs new offsets only when the formula cell and the referenced cell are on
     * different sides of bounds, and this flag tells which side the formula is on.
     */
    protected boolean atBoundary;
    protected final int maxX;
    protected final int maxY;

    @Override
    public boolean visitExp() {
        // Steps over the token byte so that moveTo reads the row and column operand. Unlike
        // visitRef, an out-of-range result is ignored here, so the operand bytes stay as they
        // were.
        if (active) {
            target.skip(1);
            moveTo(-1, -1);
        } else target.visitExp();
        return false;
    }

    @Override
    public boolean visitRef() {
        if (active) {
            target.skip(1);
            // moveTo returns true only after it has read both coordinates, so the cursor is just
            // past the operand. position - refSize - 1 is then the token byte skipped above, and
            // it gets 6 added.
            if (moveTo(-1, -1)) {
                int idx = target.getPosition() - target.getRefSize() - 1;
                target.getBytes()[idx] = (byte) ((target.getBytes()[idx] & 0xff) + 6);
            }
        } else target.visitRef();
        return false;
    }

    @Override
    public boolean visitTable() {
        if (active) {
            target.skip(1);
            moveTo(-1, -1);
        } else target.visitTable();
        return false;
    }

    /**
     * Must run before a sheet's formulas are visited. It rebinds target2 to the sheet and
     * recomputes active from the low 16 bits of the row field of the extern-sheet entry for tag.
     * It also clears atBoundary, so refreshEdge must follow for each formula cell.
     */
    void attach(Sheet target) {
        target2.owner = target;
        active = (target.workbook.getExternSheetTable().getEntry(tag).row & 0xffff) == target.getIndex();
        atBoundary = false;
    }

    /**
     * Moves one absolute cell by (dx, dy) if it lies inside bounds; a negative x or y means read
     * that coordinate from the cursor. It returns true, without writing, when a shifted coordinate
     * would leave 0..max. Example: row 10, column 4, dx = 3, dy = 0 gives writeCell(13, -1), with
     * -1 for the column that has no offset. Row 65534 with dx = 3 and maxX 0xffff gives 65537, so
     * it returns true.
     */
    protected boolean moveTo(int x, int y) {
        if (x < 0) x = target.readRow();
        if (!bounds.containsRow(x)) {
            // the column has not been read yet, step over it
            if (y < 0) target.skip(2);
            return false;
        }
        if (y < 0) y = target.readColumn();
        // A column outside bounds returns with the cursor already past both coordinates, so no
        // skip is needed, unlike the row case above.
        if (!bounds.containsColumn(y)) return false;
        int a, b;
        if (dx != 0) {
            a = x + dx;
            if (a < 0 || a > maxX) return true;
            if (dy != 0) {
                b = y + dy;
                if (b < 0 || b > maxY) return true;
            } else b = -1;
        } else {
            a = -1;
            b = y + dy;
            if (b < 0 || b > maxY) return true;
        }
        // The operand has already been read, so the cursor rewinds by its size before writeCell
        // overwrites it in place.
        target.skip(-target.getRefSize());
        target.writeCell(a, b);
        return false;
    }

    /**
     * Adjusts a relative cell reference, read against the formula's cell, for RefN and same-sheet
     * Ref3d tokens. Absolute parts of a referenced cell inside bounds are rewritten with writeCell
     * and range-checked. Relative parts are shifted only when canExpand holds and exactly one of
     * the two cells is inside bounds. The shift is +dx/+dy when only the formula is inside, and
     * -dx/-dy when only the referenced cell is. Returns true when an absolute part would leave
     * 0..max.
     */
    protected boolean stepAlong(final Reference ref) {
        if (!(bounds.containsRow(ref.getRow()) && bounds.containsColumn(ref.getColumn()))) {
            // Referenced cell outside bounds, formula inside: only the relative components are
            // shifted; absolute ones keep their values.
            if (canExpand && atBoundary) {
                if (dx == 0 || ref.isRowAbsolute()) {
                    if (dy != 0 && !ref.isColumnAbsolute()) {
                        target.skip(-target.getRefSize());
                        target.shiftCell(0, dy);
                    }
                } else {
                    target.skip(-target.getRefSize());
                    target.shiftCell(dx, dy == 0 || ref.isColumnAbsolute() ? 0 : dy);
                }
            }
        } else if (dx == 0) {
            if (ref.isColumnAbsolute()) {
                int y = ref.getColumn() + dy;
                if (y < 0 || y > maxY) return true;
                target.skip(-target.getRefSize());
                target.writeCell(-1, y);
            } else if (atBoundary || !canExpand) return false;
            else {
                target.skip(-target.getRefSize());
                target.shiftCell(0, -dy);
            }
        } else if (ref.isRowAbsolute()) {
            int x = ref.getRow() + dx;
            if (x < 0 || x > maxX) return true;
            if (dy == 0) {
                target.skip(-target.getRefSize());
                target.writeCell(x, -1);
            } else if (ref.isColumnAbsolute()) {
                int y = ref.getColumn() + dy;
                if (y < 0 || y > maxY) return true;
                target.skip(-target.getRefSize());
                target.writeCell(x, y);
            } else {
                // writeCell leaves the cursor past the operand, so a second rewind is needed
                // before the relative column is shifted by -dy for a formula outside bounds.
                target.skip(-target.getRefSize());
                target.writeCell(x, -1);
                if (canExpand && !atBoundary) {
                    target.skip(-target.getRefSize());
                    target.shiftCell(0, -dy);
                }
            }
        } else if (atBoundary) {
            if (dy == 0 || !ref.isColumnAbsolute()) return false;
            int y = ref.getColumn() + dy;
            if (y < 0 || y > maxY) return true;
            target.skip(-target.getRefSize());
            target.writeCell(-1, y);
        } else if (!canExpand) return false;
        else if (dy == 0) {
            target.skip(-target.getRefSize());
            target.shiftCell(-dx, 0);
        } else if (ref.isColumnAbsolute()) {
            int y = ref.getColumn() + dy;
            if (y < 0 || y > maxY) return true;
            target.skip(-target.getRefSize());
            target.shiftCell(-dx, 0);
            target.skip(-target.getRefSize());
            target.writeCell(-1, y);
        } else {
            target.skip(-target.getRefSize());
            target.shiftCell(-dx, -dy);
        }
        return false;
    }

    /**
     * Call once per formula cell after attach. atBoundary then records whether that cell
     * (target2.line, target2.column) is inside bounds. On an inactive sheet it keeps the false
     * left by attach.
     */
    void refreshEdge() {
        if (active) atBoundary = bounds.contains(target2.line, target2.column);
    }

    /**
     * Peeks at the byte after the token byte before anything is consumed; unless it is 0x19, the
     * whole token is forwarded unchanged. A positive row move with no column move leaves the name
     * alone. Otherwise the name is examined only if it belongs to sheet tag and resolves to a
     * frozen operand.
     */
    @Override
    public boolean visitNameX() {
        if (target.getBytes()[target.getPosition() + 1] != 0x19) {
            target.forwardToken();
            return false;
        }
        if (dx > 0 && dy == 0) {
            target.visitNameX();
            return false;
        }
        // Built from the byte array and the token's start position before target.visitNameX moves
        // the cursor past the token. Its setters below are the only changes made to the name.
        final CachedRefPtg slot = new CachedRefPtg(target.getBytes(), target.getPosition());
        target.visitNameX();
        if (slot.getExternSheetIndex() != tag) return false;
        final Operand node = slot.resolveRef(target2);
        if (!node.isFrozen()) return false;
        // The local bounds, the resolved name's range, shadows the field, so the moved range is
        // written this.bounds from here on. A name range whose last column lies left of the moved
        // range's first column is skipped.
        final CellRange bounds;
        if (this.bounds.firstColumn > (bounds = ((RangeValue) node).getBounds().toCellRange()).lastColumn)
            return false;
        // area is the table, found by the name index, on the sheet that the extern-sheet entry for
        // tag points to.
        final ByteUtils area = target2.getItems().get(target2.getItems().getExternSheetTable().getEntry(tag).row & 0xffff).getTables().getById(slot.getNameIndex());
        // Both rules below need the moved range to reach area's top-left corner: its last row and
        // last column at or past area's first row and first column.
        if (this.bounds.lastRow >= area.getFirstRow() && this.bounds.lastColumn >= area.getFirstColumn()) {
            // This test is false only when dx < 0, the moved range starts below area's first row
            // and reaches or passes it after the shift, and it spans all of area's columns. That
            // case goes to setRelativeFlags at the end. All other cases go through the two column
            // rules inside.
            if (dx >= 0 || this.bounds.firstRow <= area.getFirstRow() || this.bounds.firstRow + dx > area.getFirstRow() || this.bounds.firstColumn > area.getFirstColumn() || this.bounds.lastColumn < area.getLastColumn()) {
                // A negative dy that carries the moved range's first column onto or past the
                // name's first column, while the moved range covers all of area's rows, also ends
                // in setRelativeFlags.
                if (dy < 0 && (this.bounds.firstColumn > bounds.firstColumn && this.bounds.firstColumn + dy <= bounds.firstColumn && this.bounds.firstRow <= area.getFirstRow() && this.bounds.lastRow >= area.getLastRow())) {
                    slot.setRelativeFlags();
                    return false;
                }
                // The stored range is rewritten relative to area's first column. Example: area
                // first column 2, name columns 5..8, moved range from column 4, dy = 2 gives
                // setRefRange(7 - 2, 10 - 2) = (5, 8). If the moved range started at column 6
                // instead, the first column stays 5 and the result is (3, 8).
                if (dy != 0 && this.bounds.firstColumn > area.getFirstColumn() && this.bounds.firstRow <= area.getFirstRow() && this.bounds.lastRow >= area.getLastRow() && (bounds.firstColumn != area.getFirstColumn() || bounds.lastColumn != area.getLastColumn())) {
                    slot.setRefRange((this.bounds.firstColumn <= bounds.firstColumn ? bounds.firstColumn + dy : bounds.firstColumn) - area.getFirstColumn(), bounds.lastColumn + dy - area.getFirstColumn());
                    return false;
                }
                return false;
            }
            slot.setRelativeFlags();
        }
        return false;
    }

    /**
     * Moves an absolute area, used for Area tokens and, when target2 is not complete, same-sheet
     * Area3d tokens. An area wholly inside bounds moves on each axis with an offset. If its rows
     * are inside but only one column end is (or the reverse), just that end moves, stretching or
     * shrinking the area; other areas are untouched. Returns true only when both ends of a moved
     * axis fall off the same side of 0..max.
     */
    protected boolean adjustBox(final Reference ref) {
        if (bounds.containsRow(ref.getRow())) {
            if (bounds.containsRow(ref.getLastRow())) {
                if (bounds.containsColumn(ref.getColumn())) {
                    if (bounds.containsColumn(ref.getLastColumn())) {
                        // An area spanning rows 0..maxX counts as whole columns, so a row shift
                        // does not apply to it; 0..maxY plays the same role for columns.
                        if (dx == 0 || (ref.getRow() == 0 && ref.getLastRow() == maxX)) {
                            int x = ref.getColumn() + dy;
                            int b = ref.getLastColumn() + dy;
                            // Clamping: both ends off the same side means the area is gone, so
                            // return true; one end off is pinned to the edge. Example with maxY
                            // 0xff: columns 3..10 with dy = -5 give -2..5, written as 0..5.
                            // Columns 250..254 with dy = 10 give 260..264 and return true.
                            if (x < 0)
                                if (b < 0) return true;
                                else x = 0;
                            else if (b < 0)
                                b = 0;
                            else if (x > maxY)
                                if (b > maxY) return true;
                                else x = maxY;
                            else if (b > maxY)
                                b = maxY;
                            target.skip(-target.getAreaSize());
                            // An end that kept its value is passed as -1, so only the changed
                            // coordinates are written.
                            target.writeArea(-1, x == ref.getColumn() ? -1 : x, -1, b == ref.getLastColumn() ? -1 : b);
                        } else if (dy == 0 || (ref.getColumn() == 0 && ref.getLastColumn() == maxY)) {
                            int x = ref.getRow() + dx;
                            int b = ref.getLastRow() + dx;
                            if (x < 0)
                                if (b < 0) return true;
                                else x = 0;
                            else if (b < 0)
                                b = 0;
                            else if (x > maxX)
                                if (b > maxX) return true;
                                else x = maxX;
                            else if (b > maxX)
                                b = maxX;
                            target.skip(-target.getAreaSize());
                            target.writeArea(x == ref.getRow() ? -1 : x, -1, b == ref.getLastRow() ? -1 : b, -1);
                        } else {
                            int x = ref.getRow() + dx;
                            int b = ref.getLastRow() + dx;
                            if (x < 0)
                                if (b < 0) return true;
                                else x = 0;
                            else if (b < 0)
                                b = 0;
                            else if (x > maxX)
                                if (b > maxX) return true;
                                else x = maxX;
                            else if (b > maxX)
                                b = maxX;
                            // a and lastRow keep the clamped rows so that x and b can be reused
                            // for the columns. A column overflow still returns true before any
                            // byte is written.
                            final int a = x, lastRow = b;
                            x = ref.getColumn() + dy;
                            b = ref.getLastColumn() + dy;
                            if (x < 0)
                                if (b < 0) return true;
                                else x = 0;
                            else if (b < 0)
                                b = 0;
                            else if (x > maxY)
                                if (b > maxY) return true;
                                else x = maxY;
                            else if (b > maxY)
                                b = maxY;
                            target.skip(-target.getAreaSize());
                            target.writeArea(a == ref.getRow() ? -1 : a, x == ref.getColumn() ? -1 : x, lastRow == ref.getLastRow() ? -1 : lastRow, b == ref.getLastColumn() ? -1 : b);
                        }
                    } else if (dy == 0 || (ref.getColumn() == 0 && ref.getLastColumn() == maxY)) return false;
                    else {
                        // First column inside, last outside: the first column moves by dy, clamped
                        // to 0..maxY rather than failing, and is written only if it changed.
                        int x = ref.getColumn() + dy;
                        if (x < 0) x = 0;
                        else if (x > maxY)
                            x = maxY;
                        if (x != ref.getColumn()) {
                            target.skip(-target.getAreaSize());
                            target.writeArea(-1, x, -1, -1);
                        }
                    }
                } else if (dy == 0 || !bounds.containsColumn(ref.getLastColumn()) || (ref.getColumn() == 0 && ref.getLastColumn() == maxY)) return false;
                else {
                    // Last column inside, first outside: only the last column moves, clamped the
                    // same way.
                    int b = ref.getLastColumn() + dy;
                    if (b < 0) b = 0;
                    else if (b > maxY)
                        b = maxY;
                    if (b != ref.getLastColumn()) {
                        target.skip(-target.getAreaSize());
                        target.writeArea(-1, -1, -1, b);
                    }
                }
            } else if (dx == 0 || (ref.getRow() == 0 && ref.getLastRow() == maxX) || !bounds.containsColumn(ref.getColumn()) || !bounds.containsColumn(ref.getLastColumn())) return false;
            else {
                // First row inside, last row outside, both columns inside: only the first row
                // moves, clamped to 0..maxX.
                int x = ref.getRow() + dx;
                if (x < 0) x = 0;
                else if (x > maxX)
                    x = maxX;
                if (x != ref.getRow()) {
                    target.skip(-target.getAreaSize());
                    target.writeArea(x, -1, -1, -1);
                }
            }
        } else if (dx == 0 || (ref.getRow() == 0 && ref.getLastRow() == maxX) || !bounds.containsRow(ref.getLastRow()) || !bounds.containsColumn(ref.getColumn()) || !bounds.containsColumn(ref.getLastColumn())) return false;
        else {
            // First row outside, last row and both columns inside: only the last row moves.
            int b = ref.getLastRow() + dx;
            if (b < 0) b = 0;
            else if (b > maxX)
                b = maxX;
            if (b != ref.getLastRow()) {
                target.skip(-target.getAreaSize());
                target.writeArea(-1, -1, b, -1);
            }
        }
        return false;
    }

    /**
     * Counterpart of adjustBox for relative areas: AreaN tokens, and Area3d tokens when target2 is
     * complete, read against the formula's cell. Absolute ends are clamped and written as in
     * adjustBox. Relative ends are shifted only when canExpand holds: by -dx/-dy when the formula
     * is outside bounds, and by +dx/+dy at the boundary when the referenced end is not moved.
     * Returns true when the moved area would leave the sheet.
     */
    protected boolean adjustLine(final Reference ref) {
        if (bounds.containsRow(ref.getRow())) {
            if (bounds.containsRow(ref.getLastRow())) {
                if (bounds.containsColumn(ref.getColumn())) {
                    if (bounds.containsColumn(ref.getLastColumn())) {
                        // Area wholly inside bounds: the row pass runs here, then the column pass
                        // below, so one reference may get both.
                        if (dx != 0 && (ref.getRow() != 0 || ref.getLastRow() != maxX)) {
                            int x = ref.getRow() + dx;
                            int b;
                            if (ref.isRowAbsolute()) {
                                if (ref.isLastRowAbsolute()) {
                                    b = ref.getLastRow() + dx;
                                    if (x < 0)
                                        if (b < 0) return true;
                                        else x = 0;
                                    else if (b < 0)
                                        b = 0;
                                    else if (x > maxX)
                                        if (b > maxX) return true;
                                        else x = maxX;
                                    else if (b > maxX)
                                        b = maxX;
                                    target.skip(-target.getAreaSize());
                                    target.writeArea(x == ref.getRow() ? -1 : x, -1, b == ref.getLastRow() ? -1 : b, -1);
                                } else {
                                    // Absolute first row with a relative last row: the first row
                                    // is clamped. When canExpand holds and the last row would also
                                    // pass maxX, the area counts as gone.
                                    if (x < 0) x = 0;
                                    else if (x > maxX) {
                                        if (canExpand && ref.getLastRow() + dx > maxX) return true;
                                        x = maxX;
                                    }
                                    if (x != ref.getRow()) {
                                        target.skip(-target.getAreaSize());
                                        target.writeArea(x, -1, -1, -1);
                                    }
                                    if (canExpand) {
                                        if (!atBoundary) {
                                            target.skip(-target.getAreaSize());
                                            b = ref.getLastRow() + dx;
                                            // The relative last row of a formula outside bounds
                                            // gets -dx, reduced by any overflow past maxX.
                                            // Example: maxX 0xffff, last row 65530, dx = 10: the
                                            // shift is 65530 - 65535 = -5, not -10. A formula at
                                            // the boundary gets only that overflow back, +5, in
                                            // the next branch.
                                            target.shiftArea(0, 0, b > maxX ? ref.getLastRow() - maxX : -dx, 0);
                                        } else if (ref.getLastRow() + dx > maxX) {
                                            target.skip(-target.getAreaSize());
                                            target.shiftArea(0, 0, ref.getLastRow() + dx - maxX, 0);
                                        }
                                    }
                                }
                            } else if (ref.isLastRowAbsolute()) {
                                b = ref.getLastRow() + dx;
                                if (b < 0) b = 0;
                                else if (b > maxX) {
                                    if (canExpand && x > maxX) return true;
                                    b = maxX;
                                }
                                if (b != ref.getLastRow()) {
                                    target.skip(-target.getAreaSize());
                                    target.writeArea(-1, -1, b, -1);
                                }
                                if (canExpand && !atBoundary) {
                                    target.skip(-target.getAreaSize());
                                    // The relative first row of a formula outside bounds is
                                    // shifted by -dx, after the absolute last row was written.
                                    target.shiftArea(-dx, 0, 0, 0);
                                }
                            } else {
                                // By Java's dangling-else rule, the else branches below pair with
                                // the inner if (x > maxX), so nothing here happens when canExpand
                                // is false.
                                if (canExpand) if (x > maxX) return true;
                                else if (!atBoundary) {
                                    target.skip(-target.getAreaSize());
                                    b = ref.getLastRow() + dx;
                                    target.shiftArea(-dx, 0, b > maxX ? ref.getLastRow() - maxX : -dx, 0);
                                } else if (ref.getLastRow() + dx > maxX) {
                                    target.skip(-target.getAreaSize());
                                    target.shiftArea(0, 0, ref.getLastRow() + dx - maxX, 0);
                                }
                            }
                        }
                        // Column pass of the wholly inside case, mirroring the row pass with dy
                        // and maxY. The method returns after it whatever branch ran.
                        if (dy != 0 && (ref.getColumn() != 0 || ref.getLastColumn() != maxY))
                            if (ref.isColumnAbsolute()) {
                                int x = ref.getColumn() + dy;
                                int b;
                                if (ref.isLastColumnAbsolute()) {
                                    b = ref.getLastColumn() + dy;
                                    if (x < 0)
                                        if (b < 0) return true;
                                        else x = 0;
                                    else if (b < 0)
                                        b = 0;
                                    else if (x > maxY)
                                        if (b > maxY) return true;
                                        else x = maxY;
                                    else if (b > maxY)
                                        b = maxY;
                                    target.skip(-target.getAreaSize());
                                    target.writeArea(-1, x == ref.getColumn() ? -1 : x, -1, b == ref.getLastColumn() ? -1 : b);
                                } else {
                                    if (x < 0) x = 0;
                                    else if (x > maxY) {
                                        if (canExpand && ref.getLastColumn() + dy > maxY) return true;
                                        x = maxY;
                                    }
                                    if (x != ref.getColumn()) {
                                        target.skip(-target.getAreaSize());
                                        target.writeArea(-1, x, -1, -1);
                                    }
                                    // With canExpand false the relative last column is left as it
                                    // is, but the row pass above has already been applied.
                                    if (!canExpand) return false;
                                    b = ref.getLastColumn() + dy;
                                    if (!atBoundary) {
                                        target.skip(-target.getAreaSize());
                                        target.shiftArea(0, 0, 0, b > maxY ? ref.getLastColumn() - maxY : -dy);
                                    } else if (b > maxY) {
                                        target.skip(-target.getAreaSize());
                                        target.shiftArea(0, 0, 0, b - maxY);
                                    }
                                }
                            } else if (ref.isLastColumnAbsolute()) {
                                int b = ref.getLastColumn() + dy;
                                if (b < 0) b = 0;
                                else if (b > maxY) {
                                    if (canExpand && ref.getColumn() + dy > maxY) return true;
                                    b = maxY;
                                }
                                if (b != ref.getLastColumn()) {
                                    target.skip(-target.getAreaSize());
                                    target.writeArea(-1, -1, -1, b);
                                }
                                if (!canExpand || atBoundary) return false;
                                target.skip(-target.getAreaSize());
                                target.shiftArea(0, -dy, 0, 0);
                            } else {
                                if (!canExpand) return false;
                                if (ref.getColumn() + dy > maxY) return true;
                                int b = ref.getLastColumn() + dy;
                                if (!atBoundary) {
                                    target.skip(-target.getAreaSize());
                                    target.shiftArea(0, -dy, 0, b > maxY ? ref.getLastColumn() - maxY : -dy);
                                } else if (b > maxY) {
                                    target.skip(-target.getAreaSize());
                                    target.shiftArea(0, 0, 0, b - maxY);
                                }
                            }
                        return false;
                    }
                    // Rows inside, first column inside, last outside: the first column moves with
                    // the range. For a formula at the boundary, a relative last column is also
                    // shifted by dy.
                    if (dy != 0 && (ref.getColumn() != 0 || ref.getLastColumn() != maxY)) {
                        if (ref.isColumnAbsolute()) {
                            int x = ref.getColumn() + dy;
                            if (x < 0) x = 0;
                            else if (x > maxY) x = maxY;
                            if (x != ref.getColumn()) {
                                target.skip(-target.getAreaSize());
                                target.writeArea(-1, x, -1, -1);
                            }
                        } else if (canExpand) {
                            final int b = ref.getColumn() + dy;
                            if (!atBoundary) {
                                target.skip(-target.getAreaSize());
                                target.shiftArea(0, b > maxY ? ref.getColumn() - maxY : -dy, 0, 0);
                            } else if (b > maxY) {
                                target.skip(-target.getAreaSize());
                                target.shiftArea(0, b - maxY, 0, 0);
                            }
                        }
                        if (canExpand && atBoundary && !ref.isLastColumnAbsolute()) {
                            target.skip(-target.getAreaSize());
                            target.shiftArea(0, 0, 0, dy);
                        }
                    }
                } else {
                    // Rows inside, first column outside: the last column moves if it is inside.
                    // For a formula at the boundary, each relative column end is shifted by dy.
                    if (dy != 0 && (ref.getColumn() != 0 || ref.getLastColumn() != maxY)) {
                        if (bounds.containsColumn(ref.getLastColumn())) {
                            if (ref.isLastColumnAbsolute()) {
                                int b = ref.getLastColumn() + dy;
                                if (b < 0) b = 0;
                                else if (b > maxY) b = maxY;
                                if (b != ref.getLastColumn()) {
                                    target.skip(-target.getAreaSize());
                                    target.writeArea(-1, -1, -1, b);
                                }
                            } else if (canExpand) {
                                final int b = ref.getLastColumn() + dy;
                                if (!atBoundary) {
                                    target.skip(-target.getAreaSize());
                                    target.shiftArea(0, 0, 0, b > maxY ? ref.getLastColumn() - maxY : -dy);
                                } else if (b > maxY) {
                                    target.skip(-target.getAreaSize());
                                    target.shiftArea(0, 0, 0, b - maxY);
                                }
                            }
                        } else if (canExpand && atBoundary && !ref.isLastColumnAbsolute()) {
                            target.skip(-target.getAreaSize());
                            target.shiftArea(0, 0, 0, dy);
                        }
                        if (canExpand && atBoundary && !ref.isColumnAbsolute()) {
                            target.skip(-target.getAreaSize());
                            target.shiftArea(0, dy, 0, 0);
                        }
                    }
                }
                // Reached when both rows are inside but the columns are not. For a formula at the
                // boundary, each relative row end is shifted by dx, and absolute rows stay.
                if (!canExpand || !atBoundary || dx == 0 || (ref.getRow() == 0 && ref.getLastRow() == maxX)) return false;
                final boolean a = ref.isRowAbsolute(), b = ref.isLastRowAbsolute();
                if (a) {
                    if (b) return false;
                    target.skip(-target.getAreaSize());
                    target.shiftArea(0, 0, dx, 0);
                } else if (b) {
                    target.skip(-target.getAreaSize());
                    target.shiftArea(dx, 0, 0, 0);
                } else {
                    target.skip(-target.getAreaSize());
                    target.shiftArea(dx, 0, dx, 0);
                }
                return false;
            }
            // First row inside, last row outside: with both columns inside, only the first row
            // moves. In every sub-case, a boundary formula's relative last row is shifted by dx.
            if (dx != 0 && (ref.getRow() != 0 || ref.getLastRow() != maxX)) {
                if (bounds.firstColumn > ref.getColumn() || bounds.lastColumn < ref.getLastColumn()) {
                    if (canExpand && atBoundary && !ref.isRowAbsolute()) {
                        target.skip(-target.getAreaSize());
                        target.shiftArea(dx, 0, 0, 0);
                    }
                } else if (ref.isRowAbsolute()) {
                    int x = ref.getRow() + dx;
                    if (x < 0) x = 0;
                    else if (x > maxX) x = maxX;
                    if (x != ref.getRow()) {
                        target.skip(-target.getAreaSize());
                        target.writeArea(x, -1, -1, -1);
                    }
                } else if (canExpand) {
                    final int b = ref.getRow() + dx;
                    if (!atBoundary) {
                        target.skip(-target.getAreaSize());
                        target.shiftArea(b > maxX ? ref.getRow() - maxX : -dx, 0, 0, 0);
                    } else if (b > maxX) {
                        target.skip(-target.getAreaSize());
                        target.shiftArea(b - maxX, 0, 0, 0);
                    }
                }
                if (canExpand && atBoundary && !ref.isLastRowAbsolute()) {
                    target.skip(-target.getAreaSize());
                    target.shiftArea(0, 0, dx, 0);
                }
            }
        } else {
            // First row outside: the mirror case, moving only the last row when it and both
            // columns are inside.
            if (dx != 0 && (ref.getRow() != 0 || ref.getLastRow() != maxX)) {
                if (!bounds.containsRow(ref.getLastRow()) || bounds.firstColumn > ref.getColumn() || bounds.lastColumn < ref.getLastColumn()) {
                    if (canExpand && atBoundary && !ref.isLastRowAbsolute()) {
                        target.skip(-target.getAreaSize());
                        target.shiftArea(0, 0, dx, 0);
                    }
                } else if (ref.isLastRowAbsolute()) {
                    int b = ref.getLastRow() + dx;
                    if (b < 0) b = 0;
                    else if (b > maxX) b = maxX;
                    if (b != ref.getLastRow()) {
                        target.skip(-target.getAreaSize());
                        target.writeArea(-1, -1, b, -1);
                    }
                } else if (canExpand) {
                    final int b = ref.getLastRow() + dx;
                    if (!atBoundary) {
                        target.skip(-target.getAreaSize());
                        target.shiftArea(0, 0, b > maxX ? ref.getLastRow() - maxX : -dx, 0);
                    } else if (b > maxX) {
                        target.skip(-target.getAreaSize());
                        target.shiftArea(0, 0, b - maxX, 0);
                    }
                }
                if (canExpand && atBoundary && !ref.isRowAbsolute()) {
                    target.skip(-target.getAreaSize());
                    target.shiftArea(dx, 0, 0, 0);
                }
            }
        }
        // Column counterpart of the boundary row shift, reached when the area's rows are not both
        // inside bounds: relative column ends of a formula at the boundary are shifted by dy.
        if (!canExpand || !atBoundary || dy == 0 || (ref.getColumn() == 0 && ref.getLastColumn() == maxY)) return false;
        final boolean a = ref.isColumnAbsolute(), b = ref.isLastColumnAbsolute();
        if (a) {
            if (b) return false;
            target.skip(-target.getAreaSize());
            target.shiftArea(0, 0, 0, dy);
        } else if (b) {
            target.skip(-target.getAreaSize());
            target.shiftArea(0, dy, 0, 0);
        } else {
            target.skip(-target.getAreaSize());
            target.shiftArea(0, dy, 0, dy);
        }
        return false;
    }

    @Override
    public boolean visitRefN() {
        if (active) {
            // RefN offsets are relative to the formula's own cell. When stepAlong reports an
            // overflow, the token byte before the operand is lowered by 2.
            if (stepAlong(target.readRelativeRef(target2.line, target2.column))) {
                int idx = target.getPosition() - target.getRefSize() - 1;
                target.getBytes()[idx] = (byte) ((target.getBytes()[idx] & 0xff) - 2);
            }
        } else target.visitRefN();
        return false;
    }

    @Override
    public boolean visitAreaN() {
        if (active) {
            // Same scheme as visitRefN, using adjustLine and the area operand size to find the
            // token byte.
            if (adjustLine(target.readRelativeArea(target2.line, target2.column))) {
                int idx = target.getPosition() - target.getAreaSize() - 1;
                target.getBytes()[idx] = (byte) ((target.getBytes()[idx] & 0xff) - 2);
            }
        } else target.visitAreaN();
        return false;
    }

    @Override
    public boolean visitArea() {
        if (active) {
            // Absolute area on the attached sheet. When adjustBox reports the area gone, 6 is
            // added to the token byte, as in visitRef.
            if (adjustBox(target.readArea())) {
                int idx = target.getPosition() - target.getAreaSize() - 1;
                target.getBytes()[idx] = (byte) ((target.getBytes()[idx] & 0xff) + 6);
            }
        } else target.visitArea();
        return false;
    }

    @Override
    public boolean visitArea3d() {
        // The two-byte extern-sheet index after the token byte is read without moving the cursor
        // and compared with tag. With target2 complete, same-sheet areas go through adjustLine,
        // and areas on other sheets change only for a formula at the boundary. Otherwise,
        // same-sheet areas go through adjustBox. An overflow adds 2 to the byte three before the
        // area operand.
        if (target2.complete) {
            if ((ByteEncoder.readShort(target.getBytes(), target.getPosition() + 1) & 0xffff) == tag) {
                target.skip(2);
                if (adjustLine(target.readRelativeArea(target2.line, target2.column))) {
                    int idx = target.getPosition() - target.getAreaSize() - 3;
                    target.getBytes()[idx] = (byte) ((target.getBytes()[idx] & 0xff) + 2);
                }
                return false;
            }
            // Area on another sheet read from a formula inside bounds: each relative end is
            // shifted by dx or dy unless its own flag is absolute. Whole-row or whole-column spans
            // are left unchanged on that axis.
            if (canExpand && atBoundary) {
                target.skip(2);
                final Reference ref = target.readRelativeArea(target2.line, target2.column);
                if (dx != 0 && ref.isRowRelative() && (ref.getRow() != 0 || ref.getLastRow() != maxX)) {
                    target.skip(-target.getAreaSize());
                    if (ref.isRowAbsolute()) {
                        if (dy == 0 || !ref.isColumnRelative() || (ref.getColumn() == 0 && ref.getLastColumn() == maxY))
                            target.shiftArea(0, 0, dx, 0);
                        else
                            target.shiftArea(0, ref.isColumnAbsolute() ? 0 : dy, dx, ref.isLastColumnAbsolute() ? 0 : dy);
                    } else {
                        if (dy == 0 || !ref.isColumnRelative() || (ref.getColumn() == 0 && ref.getLastColumn() == maxY))
                            target.shiftArea(dx, 0, ref.isLastRowAbsolute() ? 0 : dx, 0);
                        else
                            target.shiftArea(dx, ref.isColumnAbsolute() ? 0 : dy, ref.isLastRowAbsolute() ? 0 : dx, ref.isLastColumnAbsolute() ? 0 : dy);
                    }
                } else if (dy == 0 || !ref.isColumnRelative() || (ref.getColumn() == 0 && ref.getLastColumn() == maxY))
                    return false;
                else {
                    target.skip(-target.getAreaSize());
                    if (ref.isColumnAbsolute()) target.shiftArea(0, 0, 0, dy);
                    else target.shiftArea(0, dy, 0, ref.isLastColumnAbsolute() ? 0 : dy);
                }
                return false;
            }
        } else if ((ByteEncoder.readShort(target.getBytes(), target.getPosition() + 1) & 0xffff) == tag) {
            target.skip(2);
            if (adjustBox(target.readArea())) {
                int idx = target.getPosition() - target.getAreaSize() - 3;
                target.getBytes()[idx] = (byte) ((target.getBytes()[idx] & 0xff) + 2);
            }
            return false;
        }
        // Tokens none of the branches above rewrote are forwarded unchanged.
        target.visitArea3d();
        return false;
    }

    @Override
    public boolean visitRef3d() {
        // Same tag test as visitArea3d. With target2 complete, same-sheet references go through
        // stepAlong. For another sheet at the boundary, flag bits decide the shift; if neither
        // applies, the cursor steps over the operand. When not complete, same-sheet references go
        // through moveTo.
        if (target2.complete) {
            if ((ByteEncoder.readShort(target.getBytes(), target.getPosition() + 1) & 0xffff) == tag) {
                target.skip(2);
                if (stepAlong(target.readRelativeRef(target2.line, target2.column))) {
                    int idx = target.getPosition() - target.getRefSize() - 3;
                    target.getBytes()[idx] = (byte) ((target.getBytes()[idx] & 0xff) + 2);
                }
                return false;
            }
            if (canExpand && atBoundary) {
                target.skip(3);
                final byte pos = target.getRefFlags();
                if (dx != 0) {
                    int a;
                    // Flag bit 0x80 set: rows are shifted by dx, and columns by dy only when bit
                    // 0x40 is also set.
                    if (((a = pos & 0xff) & 0x80) != 0) {
                        int b;
                        if (dy == 0 || (a & 0x40) == 0) b = 0;
                        else b = dy;
                        target.shiftCell(dx, b);
                        return false;
                    }
                }
                // Only bit 0x40 set: columns alone are shifted by dy.
                if (dy != 0 && (pos & 0xff & 0x40) != 0) {
                    target.shiftCell(0, dy);
                    return false;
                }
                target.skip(target.getRefSize());
                return false;
            }
        } else if ((ByteEncoder.readShort(target.getBytes(), target.getPosition() + 1) & 0xffff) == tag) {
            target.skip(3);
            // On overflow, 2 is added to the byte three before the reference operand, as in
            // visitArea3d.
            if (moveTo(-1, -1)) {
                int idx = target.getPosition() - target.getRefSize() - 3;
                target.getBytes()[idx] = (byte) ((target.getBytes()[idx] & 0xff) + 2);
            }
            return false;
        }
        target.visitRef3d();
        return false;
    }
}
