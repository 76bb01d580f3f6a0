/*
 * Wraps one row record, read and written through a ChunkReader, together with the CellFactory that
 * owns it and a CellCache that hands out Cell objects for the row's entries. Flags are single bits
 * of the record's first word, and several setters and getters share a bit. The row's style index
 * counts only while bit 7 is set. A size is kept as a 16-bit code equal to the value times 20.
 * createAt, setIndexValueAt, invalidate and the insertions in fillFrom clear the pager, because it
 * holds cells by position. The public cell lookups and the iterator call checkValid first, so a
 * removed row throws.
 */
package app.layout;

import java.util.HashMap;
import java.util.Iterator;

// Representing a Row
public class CellRef implements Iterable {

    /**
     * Cursor onto this row's record; its index is the row number, and all flag, style and entry
     * access goes through it.
     */
    ChunkReader reader;
    /**
     * Cell cache chosen once in the constructor; cleared after entries are inserted or restyled by
     * position.
     */
    CellCache pager;
    /**
     * Owning factory; equals and hashCode compare it by identity.
     */
    CellFactory book;
    RowSet listener;

    /**
     * Two refs are the same row when they share the same CellFactory instance and their readers
     * are the same object or report the same row index; refs from different factories never match,
     * even for equal row numbers.
     */
    public boolean isSameRow(CellRef o) {
        if (o == this) return true;
        if (book == o.book) {
            if (reader == o.reader) return true;
            return reader.getIndex() == o.reader.getIndex();
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CellRef)) return false;
        return isSameRow((CellRef) o);
    }

    @Override
    public int hashCode() {
        // Mixes the factory's identity hash with the row index, matching equals, which compares
        // the factory by identity and the index by value; identity hash h and row 4 give 31 * h +
        // 4.
        return 31 * System.identityHashCode(book) + reader.getIndex();
    }

    /**
     * The A1 text of a range ("$A$1:$C$4", "$A:$C" for whole columns, "$2:$5" for whole rows,
     * one cell alone), against a sheet of maxRow + 1 rows and maxColumn + 1 columns, absolute as
     * Excel shows data consolidation references (BIFF DCONREF).
     */
    static String formatRange(int firstRow, int firstColumn, int lastRow, int lastColumn, int maxRow, int maxColumn) {
        return new CellRange(firstRow, firstColumn, lastRow, lastColumn).format(maxRow, maxColumn, true);
    }

    /**
     * Bit 7 of the first word says whether the row carries a style index of its own; getIndex and
     * getValueObject read the index only when it is set.
     */
    static boolean hasIndex(ChunkReader reader) {
        return RecordState.isBit7(reader.getWord(0));
    }

    static void setIndexFlag(ChunkReader reader, boolean value) {
        reader.setWord(0, RecordState.withBit7(reader.getWord(0), value));
    }

    /**
     * Sets bit 5, the same bit isMarked and isHidden read back.
     */
    public void setBoldFlag(boolean value) {
        reader.setWord(0, RecordState.withBit5(reader.getWord(0), value));
    }

    /**
     * Returns the stored style index, or -1 when bit 7 is clear, regardless of what the index
     * field holds.
     */
    static int getIndex(ChunkReader reader) {
        // The given Row/column does not store formatting info.
        if (!CellRef.hasIndex(reader)) return -1;
        return reader.getStyleIndex();
    }

    /**
     * Reads the record in mode 5 and turns the stored code back into the value by dividing by 20;
     * an unset code reads as 0.0, and a code of 300 gives 15.0.
     */
    static double getDoubleValue(ChunkReader reader) {
        RecordState state = reader.read(new RecordState(), 5);
        if (state.isUnset()) return 0.0;
        return (double) state.code / 20.0;
    }

    /**
     * Same division by 20, applied to a raw value taken from an IndexSet instead of a row record.
     */
    static double getScaledValue(IndexSet indexSet, int index) {
        return (double) indexSet.getValue(index) / 20.0;
    }

    /**
     * Builds a new CellStyle2 on each call. It loads the row's own style when bit 7 is set and the
     * index is below the workbook's style count. Otherwise it copies the workbook default, so an
     * out-of-range index falls back to it.
     */
    static CellStyle2 getValueObject(CellFactory grid2, ChunkReader reader) {
        CellStyle2 s2 = new CellStyle2(grid2.sheet.workbook);
        if (CellRef.hasIndex(reader)) {
            int index = reader.getStyleIndex();
            if (index < grid2.sheet.workbook.getStyles().getCount()) {
                s2.load(grid2.sheet.workbook, index);
                return s2;
            }
        }
        s2.copyFrom(grid2.sheet.workbook.getDefaultStyle());
        return s2;
    }

    static void setDoubleValue(CellFactory grid, ChunkReader reader, double value) {
        RecordState state = reader.read(new RecordState(), 5);
        // Zero or negative values mark the code unset and clear it, which getDoubleValue reads
        // back as 0.0.
        if (value <= 0.0) {
            state.setUnset(true);
            state.code = 0;
        } else {
            // Stored scaled by 20 and rounded half up: 12.76 becomes 255.2 + 0.5, truncated to
            // 255; the short cast keeps 16 bits, so products above 32767 wrap.
            value = value * 20.0;
            state.setUnset(false);
            state.code = (short) (value + 0.5);
        }
        // Both branches clear the auto flag before the record is written back in the mode it was
        // read in.
        state.setAuto(false);
        reader.write(state, 5);
    }

    /**
     * -1 writes style index 15 but leaves bit 7 as it was, so a row whose bit 7 is clear still
     * reports -1 from getIndex; any other value is stored and bit 7 set.
     */
    static void setIndex(ChunkReader reader, int index) {
        if (index == -1) {
            reader.setStyleIndex(15);
        } else {
            reader.setStyleIndex(index);
            CellRef.setIndexFlag(reader, true);
        }
    }

    /**
     * Sets bit 4, the bit also written by setClosedFlag and read by isFlagged and isStrictFlag;
     * setSize uses it for non-positive sizes.
     */
    static void setFlagValue(ChunkReader reader, boolean value) {
        reader.setWord(0, RecordState.withBit4(reader.getWord(0), value));

    }

    /**
     * True when the record read in mode 13 matches the factory and every entry matches key, using
     * the row's status as the cell type; a row with no entries needs only the record check.
     */
    static boolean allMatch(CellFactory grid, ChunkReader reader, MatchContext key) {
        RecordState state = reader.read(new RecordState(), 13);
        if (!state.matches(grid)) return false;
        if (reader.getCount() == 0) return true;
        int iCellType = state.status;
        IndexIterator it = reader.indexes();
        // One CellValue3 is reused as the read buffer for every entry.
        CellValue3 itemkey14 = new CellValue3();
        while (true) {
            // The index iterator signals its end with a negative value.
            int i = it.next();
            if (i < 0) break;
            if (!Cell.matches(reader.cellAt(i, itemkey14, 7), iCellType, key)) {
                return false;
            }
        }
        return true;
    }

    static boolean isFlagged(ChunkReader reader) {
        return RecordState.isBit4(reader.getWord(0));
    }

    /**
     * Returns the raw code of the record at nCol, unscaled, or 0 when unset.
     */
    static int getIntValue(IndexSet indexSet, int nCol) {
        RecordState state = indexSet.getRecord(nCol, new RecordState(), 5);
        return state.isUnset() ? 0 : state.code;
    }

    /**
     * Unlike getValueObject this hands back what the workbook returns rather than a new
     * CellStyle2, and looks the index up without checking it against the style count.
     */
    static CellStyle2 getDefaultValue(CellFactory grid, ChunkReader reader) {
        if (!CellRef.hasIndex(reader))
            return grid.sheet.workbook.getDefaultStyle();
        return grid.sheet.workbook.getStyles().get(reader.getStyleIndex());
    }

    /**
     * True when row accepts every entry position; a row with no entries passes at once.
     */
    static boolean allRowsMatch(ChunkReader reader, NonEmptyFilter row) {
        if (reader.getCount() == 0) return true;
        IndexIterator it = reader.indexes();
        int i;
        while (true) {
            i = it.next();
            if (i < 0) break;
            if (!row.matches(reader, i)) return false;
        }
        return true;
    }

    /**
     * A positive value is written as the record code and marked set; zero or less leaves the code
     * alone and sets bit 4 instead.
     */
    static void setSize(ChunkReader reader, int value) {
        if (value > 0) {
            RecordState state = reader.read(new RecordState(), 5);
            state.setUnset(false);
            state.code = (short) value;
            reader.write(state, 5);
        } else {
            CellRef.setFlagValue(reader, true);
        }
    }

    /**
     * Writes bit 6, the same bit setOpenFlag and setCustomHeight write.
     */
    static void setVisibleFlag(ChunkReader reader, boolean value) {
        reader.setWord(0, RecordState.withBit6(reader.getWord(0), value));
    }

    /**
     * Picks the cell cache once: RangeLayout when the factory uses range layout, else an
     * LruSlotCache built with 5 for compact rows, else a SegmentCache; each is given this ref.
     */
    CellRef(CellFactory grid, RowSet rs, ChunkReader r, boolean compact) {
        book = grid;
        listener = rs;
        reader = r;
        pager = grid.usesRangeLayout()
                ? new RangeLayout(this)
                : compact ?
                (CellCache)new LruSlotCache(5, this)
                : (CellCache)new SegmentCache(this);
    }

    /**
     * The whole row as an area reference (columns 0 to 16383) on the sheet the formula is
     * evaluated in.
     */
    Reference toReference() {
        int row = reader.getIndex();
        return Reference.newArea(row, 0, row, 16383);
    }

    /**
     * Unlike getCellAt this skips both checkColumn and checkValid.
     */
    Cell cellAt(int col) {
        return getCellOrNull(col, false, true);
    }

    /**
     * Drops every cached view of the row: the sheet data cache, the factory's clean state, the
     * pager's cells and the reader cursor, which is set to -1.
     */
    void invalidate() {
        getSheet().getData().clearCache();
        book.markDirty();
        pager.clear();
        reader.setCursor(-1);
    }

    int countAt(int col) {
        return pager.indexOf(col);
    }

    /**
     * Tests the last stored entry with NonEmptyFilter(true) and returns it if it passes; otherwise
     * walks the entries backwards and returns the first that passes, or null when none does or the
     * row has no entries.
     */
    public Cell getLastNonEmptyCell() {
        checkValid();
        if (size() == 0) return null;
        NonEmptyFilter filter = new NonEmptyFilter(true);
        // check the last stored entry first, then walk the remaining ones
        int i = reader.lastPosition(-1, false);
        if (filter.matches(reader, i))
            return new Cell(this, i);
        IndexIterator iterator = reader.reverseIndexes(-1, -1, false);
        // The first index the reverse walk yields is read and dropped before the loop tests any.
        i = iterator.next();
        while (true) {
            i = iterator.next();
            if (i < 0) return null;
            if (filter.matches(reader, i))
                break;
        }
        return new Cell(this, i);
    }

    /**
     * Throws for a removed row before checking the record and entries against the factory's
     * matchContext.
     */
    boolean isValid() {
        checkValid();
        return allMatch(book, reader, book.matchContext);
    }

    public void setDoubleValueOf(double value) {
        CellRef.setDoubleValue(book, reader, value);
    }

    public void setOpenFlag(boolean value) {
        reader.setWord(0, RecordState.withBit6(reader.getWord(0), value));
    }

    /** Sets whether the row has a height of its own (the row record's custom-height bit, fUnsynced: bit 6). */
    public void setCustomHeight(boolean value) {
        this.setOpenFlag(value);
    }

    /** Sets the custom-height bit (bit 6) of the row record the reader is on (as setCustomHeight). */
    static void applyCustomHeight(ChunkReader reader, boolean value) {
        CellRef.setVisibleFlag(reader, value);
    }

    public void setClosedFlag(boolean value) {
        reader.setWord(0, RecordState.withBit4(reader.getWord(0), value));
    }

    /**
     * Sets bit 7 first, then stores the index that the workbook's addStyle returns for style, so
     * getStyleIndex reports it afterwards.
     */
    public void setObjectValue(CellStyle2 style) {
        setEnabled(true);
        setIndexValue(getSheet().workbook.addStyle(style));
    }

    /**
     * Low four bits of the first word, so the result is 0 to 15.
     */
    byte getByteValue() {
        return (byte) RecordState.getLowNibble(reader.getWord(0));
    }

    Sheet getSheet() {
        return book.sheet;
    }

    void setByteValue(byte value) {
        // The byte is widened unsigned (value & 0xff) before it goes to withLowNibble.
        reader.setWord(0, RecordState.withLowNibble(reader.getWord(0), value & 0xff));
    }

    /**
     * True only when bit 7 is set and the stored index is not 0x0f, the same 15 that setIndex(-1)
     * writes.
     */
    public boolean hasNonDefault() {
        return isIndexSet() && reader.getStyleIndex() != 0x0f;
    }

    CellStyle2 getDefaultObject() {
        return getDefaultValue(book, reader);
    }

    /**
     * Delegates to allRowsMatch with NonEmptyFilter(true), so a row with no entries counts as
     * empty.
     */
    public boolean isEmpty() {
        checkValid();
        return allRowsMatch(reader, new NonEmptyFilter(true));
    }

    public boolean isMarked() {
        return RecordState.isBit5(reader.getWord(0));
    }

    /** Whether the row is hidden (its record's hidden bit, as isMarked). */
    public boolean isHidden() {
        return this.isMarked();
    }

    /** Whether the row holds no data (as isEmpty: every cell blank). */
    public boolean isBlank() {
        return this.isEmpty();
    }


    /**
     * Number of stored entries, not the highest column.
     */
    int size() {
        return reader.getCount();
    }

    public boolean isStrictFlag() {
        return RecordState.isBit4(reader.getWord(0));
    }

    /**
     * Maps the column to its entry position before restyling it.
     */
    void setValueAt(int col, int value) {
        int index = reader.positionOf(col);
        setIndexValueAt(index, value);
    }

    /**
     * col here is an entry position, as setValueAt passes reader.positionOf's result; the sheet
     * cache and pager are cleared and the factory marked dirty around the write.
     */
    void setIndexValueAt(int col, int value) {
        getSheet().getData().clearCache();
        reader.setEntryStyle(col, value);
        pager.clear();
        book.markDirty();
    }

    Cell getCellOrNull(int col, boolean strict, boolean cacheAware) {
        return pager.get(col, strict, cacheAware);
    }

    Cell getCellAtIndex(int index) {
        return pager.getAt(index);
    }

    /**
     * Column of the last stored entry; an empty row returns 0, the same as a row whose last entry
     * is column 0.
     */
    int lastIndex() {
        if (size() == 0) return 0;
        return reader.getColumn(reader.lastPosition(-1, true));
    }

    /**
     * The pager is always asked with strict false; strict only decides whether rs also stores the
     * new cell with this row.
     */
    Cell createCell(RowSet rs, int index, int col, boolean strict, boolean cacheAware) {
        Cell value = pager.create(index, col, false, cacheAware);
        if (strict) {
            rs.storeCell(value, this);
        }
        return value;
    }

    /**
     * Applies style over range to this row. For a row with no style of its own, it first fetches
     * cells for gaps between column-style entries and for columns whose style differs from the
     * base style. It then restyles every existing entry and inserts entries for styled columns the
     * row lacks. Last, it merges style into the row's own format.
     */
    void fillFrom(CellStyle2 style, StyleGroups range) {
        checkValid();
        CellFactory grid = book;
        SheetColumns s2 = grid.getColumnStyles();
        boolean isExistedRow = isIndexSet();
        // process row separately
        int pivot = -1;
        // baseStyle is the style of the last column-style entry, taken only when its column is
        // below 0x1fff; -1 and 0x0f leave the pre-pass off.
        int baseStyle = -1;
        if (!isExistedRow) {
            StyleList set2 = s2.tail;
            if (set2 != null && set2.hasStyle()
                    && s2.tail.getColumn() < 0x1fff) {
                baseStyle = s2.tail.getStyleIndex();
            }
            if (baseStyle != -1 && baseStyle != 0x0f) {
                Iterator it = s2.iterator();
                // Example with column entries at 0 and 3 whose styles differ from baseStyle: pivot
                // goes from -1 to 0 (no gap, cell at 0), then to 1, so cells are fetched for 1 and
                // 2 and then 3; entries whose style equals baseStyle get no cell.
                while (it.hasNext()) {
                    StyleList si = (StyleList) it.next();
                    pivot++;
                    if (pivot != si.getColumn()) {
                        for (; pivot < si.getColumn(); pivot++) {
                            getCellOrNull(pivot, false, true);
                        }
                    }
                    if (si.getStyleIndex() != baseStyle) {
                        getCellOrNull(si.getColumn(), false, true);
                    }
                    pivot = si.getColumn();
                }
                StyleList tail = s2.tail;
                if (tail != null) {
                    // The tail continues from the last column walked: after column 3 and a tail at
                    // 5, column 4 is fetched before the tail itself is checked.
                    if (++pivot != tail.getColumn()) {
                        for (; pivot < tail.getColumn(); pivot++) {
                            getCellOrNull(pivot, false, true);
                        }
                    }
                    if (tail.getStyleIndex() != baseStyle) {
                        getCellOrNull(tail.getColumn(), false, true);
                    }
                }
            }
        }

        // handle columns
        IndexIterator indexIter = reader.indexes();
        // A whole-range style replaces the row's own style, and every entry takes that same new
        // index with no per-entry merging.
        if (range.isAll()) {
            setObjectValue(style);
            int index = getIndexValue();
            while (true) {
                int next = indexIter.next();
                if (next < 0) break;
                reader.setEntryStyle(next, index);
            }
            return;
        }
        // reuse merged styles per source style
        HashMap objMap = new HashMap(); // <Integer, Integer>
        while (true) {
            int col = indexIter.next();
            if (col < 0) break;
            int sheetCol = Cell.styleIndexOf(grid, reader, col);
            if (objMap.get(sheetCol) != null) {
                reader.setEntryStyle(col, ((Integer) objMap.get(sheetCol)).intValue());
                continue;
            }
            CellStyle2 newObject;
            newObject = new CellStyle2(book.getStylePool());
            newObject.copyFrom(grid.getStylePool().getStyles().get(sheetCol));
            StyleMerger.merge(style, newObject, range);
            int index = grid.getStylePool().getStyles().add(newObject);

            reader.setEntryStyle(col, index);
            objMap.put(sheetCol, index);
        }

        isIndexSet();
        // index is the row's own style index, -1 when bit 7 is clear.
        int index = getIndexValue();
        // create the value if required
        for (int i = 0; i < s2.getCount(); i++) {
            StyleList set = s2.getAt(i);
            if (set.hasStyle()) {
                int p = reader.positionOf(set.getColumn());
                if (p < 0) {
                    CellValue3 itemkey = new CellValue3();
                    itemkey.code = (short) set.getColumn();
                    int styleKey = index;
                    if (index < 0) {
                        styleKey = set.getStyleIndex();
                    }
                    if (objMap.get(styleKey) != null) {
                        itemkey.index = ((Integer) objMap.get(styleKey)).intValue();
                    } else {
                        CellStyle2 newObject = new CellStyle2(book.getStylePool());
                        newObject.copyFrom(grid.getStylePool().getStyles().get(styleKey));
                        StyleMerger.merge(style, newObject, range);
                        itemkey.index = grid.getStylePool().getStyles()
                                .add(newObject);
                        objMap.put(styleKey, itemkey.index);
                    }
                    // -p - 1 turns positionOf's negative miss value back into the insertion
                    // position.
                    reader.insertCell(-p - 1, itemkey);
                    // Entries after it moved one position on: the cells kept by position are dropped.
                    pager.clear();
                    book.markDirty();
                }
            }
        }
        CellStyle2 newObject;
        // A row with no style of its own starts from baseStyle when one applied; otherwise from a
        // copy of its current format, which is the workbook default when bit 7 is clear.
        if (!isIndexSet() && baseStyle != -1 && baseStyle != 0x0f) {
            newObject = new CellStyle2(book.getStylePool());
            newObject.load(book.getStylePool(), baseStyle);

        } else {
            newObject = getValueCopy();
        }

        StyleMerger.merge(style, newObject, range);
        setObjectValue(newObject);
    }

    public byte getByte() {
        return getByteValue();
    }

    public double getDouble() {
        return getDoubleValue(reader);
    }

    /** The style index of the row itself; -1 when the row has no format of its own. */
    int getStyleIndex() {
        return getIndex(reader);
    }

    public int getRowNumber() {
        return reader.getIndex();
    }

    public CellStyle2 getValueCopy() {
        new CellStyle2(getSheet().workbook);
        return getValueObject(book, reader);
    }


    /** Rejects a column outside the sheet (0 to 16383). */
    private static void checkColumn(int col) {
        if (col < 0 || col > 16383) {
            throw new IllegalArgumentException("Column index out of range: " + col);
        }
    }

    public Cell getCellAt(int col) {
        checkColumn(col);
        checkValid();
        return getCellOrNull(col, false, true);
    }

    /**
     * Returns null rather than creating a cell when the column has no entry.
     */
    public Cell getCellForColumn(int col) {
        checkValid();
        int index = reader.positionOf(col);
        if (index < 0) return null;
        return getCellAtIndex(index);
    }

    /**
     * Looks up with strict true and without the cache, and inserts a new entry through createAt
     * only when that lookup gives null.
     */
    public Cell getCellOrCreate(int col) {
        checkColumn(col);
        checkValid();
        Cell cell = getCellOrNull(col, true, false);
        return cell != null ? cell : createAt(col);
    }


    Cell createAt(int col)
    {
        CellValue3 itemkey = new CellValue3();
        short column = itemkey.code = (short) col;
        // The entry goes in at the column's place among the row's entries (they are kept by column).
        int p = reader.positionOf(col);
        // positionOf gives -(insertion point) - 1 for a missing column, so p = -3 inserts at
        // position 2.
        int index = reader.insertCell(p < 0 ? -p - 1 : p, itemkey);
        // Entries after it moved one position on: the cells kept by position are dropped.
        pager.clear();
        // Raises the factory's recorded max column when the new column exceeds it.
        if (col > book.getMaxColumn()) book.setMaxColumn(column);
        return new Cell(this, index);
    }

    /**
     * Registers the found cell with rs only when exactColumn is set and the cell's value has style
     * index -1; a null cell is returned as is.
     */
    Cell findOrCreate(RowSet rs, int col, boolean strict, boolean exactColumn, boolean outerCached) {
        Cell cell = getCellOrNull(col, strict, outerCached);
        if (exactColumn && cell != null && cell.value.styleIndex == -1) {
            rs.storeCell(cell, this);
        }
        return cell;
    }

    void checkValid() {
        // A negative slot marks a removed row; the FormatException carries code 7 and the row
        // index.
        if (reader.getSlot() < 0) {
            throw new FormatException(7, "Row has been removed: " + reader.getIndex());
        }
    }

    /**
     * Copies other's whole record into this row; read may fill dst or return another object, hence
     * the copy when they differ. Across workbooks the status is replaced with the index of other's
     * format re-added to this workbook.
     */
    void copyTo(CellRef other) {
        RecordState dst = new RecordState();
        RecordState src = other.reader.read(dst, 15);
        if (src != dst) {
            dst.copyFrom(src);
        }
        if (getSheet().workbook != other.getSheet().workbook) {
            dst.status = getSheet().workbook
                    .addStyle(other.getDefaultObject());
        }
        reader.write(dst, 13);
    }

    /**
     * Copies only flags, extFlags and code from other, and sets status to 0x0f whatever other
     * held.
     */
    void copyFlags(CellRef other) {
        RecordState dst = new RecordState();
        RecordState src = other.reader.read(dst, 15);
        if (src != dst) {
            dst.flags = src.flags;
            dst.extFlags = src.extFlags;
            dst.code = src.code;
        }
        dst.status = 0x0f;
        reader.write(dst, 13);
    }

    @Override
    public Iterator iterator() {
        checkValid();
        return new CellIterator(this);
    }

    int getIndexValue() {
        return CellRef.getIndex(reader);
    }

    void setIndexValue(int value) {
        CellRef.setIndex(reader, value);
    }

    boolean isIndexSet() {
        return RecordState.isBit7(reader.getWord(0));
    }

    /**
     * Masks to 16 bits before setSize: -1 becomes 65535, which counts as positive and is stored as
     * the short -1, while 0 sets bit 4.
     */
    void setSizeValue(int value) {
        CellRef.setSize(reader, value & 0xffff);
    }

    /**
     * Only bit 7 changes; the stored index stays, so setting the bit again brings it back.
     */
    void setEnabled(boolean b) {
        CellRef.setIndexFlag(reader, b);
    }

}
