/*
 * Rewrites cell styles and shared-string references across the sheets of a workbook model, and
 * gathers per-sheet border information from a byte flag table of styles. The constructor uses the
 * config's record type to switch on up to three features: remapping style indexes above a limit,
 * tracking border flags from the style pool, and compacting shared strings. collectStyleFlags
 * walks the sheets from last to first. For each row it runs loadRowState, then writeCellStyles for
 * each cell, then commitRowStyle, and afterwards it rewrites string indexes once the cache is
 * remapped. matches runs the per-cell step alone and relies on sheet and hasCells, which only
 * collectStyleFlags assigns.
 */
package app.layout;

import app.text.codec.ArrayUtils;
import app.text.codec.ExceptionFormatter;

class SheetStyleWriter implements RowMatcher
{
    /**
     * The row being processed. matches reloads the row state only when a different row object
     * arrives, so consecutive cells of one row share it.
     */
    private ChunkReader currentRow;
    /**
     * Index of the last row passed through loadRowState while row styles are on. A row whose index
     * is one higher counts as adjacent and inherits shifted flags.
     */
    private int rowIndex;
    /**
     * Row default style, filled lazily from CellRef.getIndex or eagerly from the remap table.
     * needsDefault says it has not been read yet for the current row.
     */
    private int defaultStyle;
    private boolean needsDefault;
    /**
     * Four border bits for the current row. Bits 0x1 and 0x2 collect from this row's styles, and
     * moving to an adjacent row shifts them left by two into 0x4 and 0x8, so 0x3 becomes 0xC. When
     * all four bits are set, further style lookups are skipped.
     */
    private int styleFlags;
    /**
     * Cleared by applyColumnStyle when a column style sets 0x1 or 0x4 (left) or 0x2 or 0x8
     * (right). A cleared flag marks the sheet in the returned SheetBorderFlags.
     */
    private boolean leftBorderFree;
    private boolean rightBorderFree;
    private final boolean hasRowStyles;
    private final boolean hasStylePool;
    /**
     * One byte of border flags per style index, taken from the style registry. Index 15 is the
     * fallback style.
     */
    private final byte[] stylePool;
    /**
     * Row bound: 1048575 by default and 65535 for record type 5. The trailing-row step in
     * collectStyleFlags applies only below it.
     */
    private final int styleMask;
    private final boolean hasRemapTable;
    /**
     * Style remap table whose entry 0 holds the limit. Indexes above the limit are replaced by
     * remapTable[index].
     */
    private final int[] remapTable;
    private final int remapLimit;
    /**
     * Maps an original shared-string offset to its current offset. It starts as the identity, is
     * updated when a string resolves to another entry, and is later refilled by the cache's remap.
     */
    private int[] styleRemap;
    private final boolean hasRemap;
    /**
     * Count of cell references per shared-string offset, sized from the cache capacity at
     * construction.
     */
    private final int[] styleUsage;
    private final RefCountedCache sharedStrings;
    private final Registry styleTable;
    private final Context2 context;
    /**
     * Column count of a full row: 16384, or 256 for record type 5. A non-adjacent row holding
     * exactly this many cells starts with no inherited flags.
     */
    private final int styleCount;
    private final int recordType;
    /**
     * Reused holder passed to cellAt, so reading a cell does not allocate on every call.
     */
    private final CellValue3 cellHolder;
    private int columnIndex;
    private CellFactory sheet;
    private ChunkReader previousRow;
    /**
     * Normalized flags of style entry 0, or of entry 15 when entry 0 is zero. These seed
     * styleFlags for each sheet and each non-adjacent row.
     */
    private final int defaultFlags;
    private int cellStyle;
    private boolean hasCells;

    SheetStyleWriter(final Context2 context, final Config config) {
        this.cellHolder = new CellValue3();
        this.needsDefault = true;
        this.context = context;
        final Workbook2 model = context.getSheetModel();
        // Style remapping and the style pool need a Registry. With any other styles object,
        // styleTable stays null and both features stay off.
        final boolean isRegistry = model.getStyles().isRegistry();
        if (isRegistry) {
            this.styleTable = (Registry)context.getSheetModel().getStyles();
        }
        else {
            this.styleTable = null;
        }
        boolean isShared;
        // String compaction needs a RefCountedCache. The record type below can still turn isShared
        // off.
        if (model.sharedStrings.isRefCounted()) {
            this.sharedStrings = (RefCountedCache)model.sharedStrings;
            isShared = true;
        }
        else {
            this.sharedStrings = null;
            isShared = false;
        }
        // Row and column bounds for most record types. Record type 5 narrows them to 65535 and
        // 255.
        int limit = 1048575;
        int lastColumn = 16383;
        boolean hasRemapTable;
        boolean usesStylePool;
        this.recordType = config.getType();
        // The record type decides whether the remap table, the style pool and string remapping apply
        switch (this.recordType) {
            case 1:
            case 11:
            case 13:
            case 20:
            case 21:
            case 28:
            case 30: {
                hasRemapTable = false;
                usesStylePool = false;
                isShared = false;
                break;
            }
            case 5: {
                limit = 65535;
                if (isRegistry) {
                    // The remap table is wanted only when the registry counts at least one
                    // matching option of kind 1.
                    hasRemapTable = (this.styleTable.countOptions(config.getOptions(), 1) > 0);
                    usesStylePool = true;
                }
                else {
                    hasRemapTable = false;
                    usesStylePool = false;
                }
                lastColumn = 255;
                break;
            }
            case 6:
            case 7:
            case 8:
            case 9:
            case 16: {
                if (isRegistry) {
                    hasRemapTable = (this.styleTable.countOptions(config.getOptions(), 1) > 0);
                    usesStylePool = true;
                }
                else {
                    hasRemapTable = false;
                    usesStylePool = false;
                }
                // Replace the 0x15 control character in range names
                for (final ColumnRange columnRange : (Iterable<ColumnRange>)model.getColumnRanges()) {
                    if (columnRange.getName() != null) {
                        columnRange.setName(columnRange.getName().replace('\u0015', '_'));
                    }
                }
                break;
            }
            case 12:
            case 17: {
                hasRemapTable = false;
                usesStylePool = false;
                break;
            }
            default: {
                // Other record types remap styles whenever the styles are a Registry, but never
                // use the style pool.
                hasRemapTable = isRegistry;
                usesStylePool = false;
                break;
            }
        }
        this.styleMask = limit;
        this.styleCount = lastColumn + 1;
        // Strings are compacted when the cache asks for it, or when any sheet has cells, because
        // writeCellStyles can turn those cells into new shared strings.
        boolean remapStrings = false;
        if (isShared) {
            if (this.sharedStrings.needsCompaction()) {
                remapStrings = true;
            }
            else {
                for (int i = context.getSheetModel().getCount() - 1; i > -1; --i) {
                    if (context.getSheetModel().get(i).getSheet().hasCells()) {
                        remapStrings = true;
                        break;
                    }
                }
            }
        }
        // Both arrays are sized from the current capacity. collectStyleFlags reallocates
        // styleRemap if the cache grows in the meantime.
        if (remapStrings) {
            this.hasRemap = true;
            this.styleUsage = new int[this.sharedStrings.capacity()];
            this.styleRemap = new int[this.styleUsage.length];
            for (int j = 0; j < this.styleRemap.length; ++j) {
                this.styleRemap[j] = j;
            }
        }
        else {
            this.styleRemap = null;
            this.styleUsage = null;
            this.hasRemap = false;
        }
        // Without a table the limit stays 32768. With a table, entry 0 becomes the limit: if
        // table[0] is 20, index 25 maps to table[25] while index 20 is kept.
        int limitIndex = 32768;
        if (hasRemapTable) {
            this.remapTable = this.styleTable.getStyleRemap();
            // A registry that returns no table turns remapping off even though it was requested.
            if (this.remapTable == null) {
                this.hasRemapTable = false;
            }
            else {
                this.hasRemapTable = true;
                limitIndex = this.remapTable[0];
            }
            this.remapLimit = limitIndex;
        }
        else {
            this.remapTable = null;
            this.remapLimit = 32768;
            this.hasRemapTable = false;
        }
        boolean hasRowStyles = false;
        if (usesStylePool) {
            this.stylePool = this.styleTable.getStyleFlags();
            if (this.stylePool != null) {
                this.hasStylePool = true;
                byte flags = this.stylePool[0];
                // An empty first entry takes the default flags from entry 15 and enables row styles
                if (flags == 0) {
                    flags = this.stylePool[15];
                    hasRowStyles = true;
                }
                // For example, an entry 0 of 0x1 gives default flags 0xD.
                this.defaultFlags = this.normalizeStyle(flags & 0xFF);
            }
            else {
                this.hasStylePool = false;
                this.defaultFlags = 0;
            }
        }
        else {
            this.stylePool = null;
            this.hasStylePool = false;
            this.defaultFlags = 0;
        }
        this.hasRowStyles = hasRowStyles;
    }

    /**
     * Sets cellStyle for a cell with no style of its own: the row default if one exists, otherwise
     * the style of column n, otherwise 15. Because loadRowState resets needsDefault, the row
     * default is read from CellRef at most once per row.
     */
    private void resolveDefaultStyle(final int n) {
        if (this.needsDefault) {
            this.defaultStyle = CellRef.getIndex(this.currentRow);
            this.needsDefault = false;
        }
        if (this.defaultStyle < 0) {
            if ((this.cellStyle = this.sheet.getColumnStyle(n)) < 0) {
                this.cellStyle = 15;
            }
        }
        else {
            this.cellStyle = this.defaultStyle;
        }
    }

    /**
     * Remaps a column's style index in place, then looks up its pool flags. A style carrying 0x1
     * or 0x4 makes the sheet's left side non-free, and one carrying 0x2 or 0x8 does the same for
     * the right side. Indexes past the end of the pool are only logged, and only in debug mode.
     */
    private void applyColumnStyle(final StyleList styleList) {
        int l = styleList.getStyleIndex();
        if (this.hasRemapTable && l > this.remapLimit) {
            styleList.setStyleIndex(l = this.remapTable[l]);
        }
        // Negative indexes mean no style and are skipped.
        if (this.hasStylePool && l > -1) {
            if (l < this.stylePool.length) {
                final int normalizeStyle = this.normalizeStyle(this.stylePool[l] & 0xFF);
                if (this.leftBorderFree) {
                    this.leftBorderFree = ((normalizeStyle & 0x5) == 0x0);
                }
                if (this.rightBorderFree) {
                    this.rightBorderFree = ((normalizeStyle & 0xA) == 0x0);
                }
            }
            else if (ExceptionFormatter.isDebug()) {
                ExceptionFormatter.logMessage("Column[" + styleList.getColumnIndex() + "].XF(" + l + ") exceeds style pool's size(" + this.stylePool.length + ")");
            }
        }
    }
    
    /**
     * Prepares the per-row state before any cell of the row is visited. With a remap table, the
     * row's own style index is taken as the default at once and remapped in place; otherwise it is
     * read lazily.
     */
    private void loadRowState() {
        this.defaultStyle = -1;
        this.needsDefault = true;
        if (this.hasRemapTable) {
            this.defaultStyle = this.currentRow.getStyleIndex();
            this.needsDefault = false;
            if (this.defaultStyle > this.remapLimit) {
                this.currentRow.setStyleIndex(this.defaultStyle = this.remapTable[this.defaultStyle]);
            }
        }
        if (this.hasRowStyles) {
            // A gap between rows drops previousRow, so commitRowStyle never marks a non-adjacent
            // row, and the flags restart from the upper half of defaultFlags. For example, 0xD
            // keeps 0xC and 0x7 keeps 0x4.
            if (this.currentRow.getIndex() != this.rowIndex + 1) {
                this.rowIndex = this.currentRow.getIndex();
                this.previousRow = null;
                if (this.defaultFlags == 0 || this.currentRow.getCount() == this.styleCount) {
                    this.styleFlags = 0;
                }
                else {
                    this.styleFlags = this.defaultFlags & 0xC;
                    if ((this.defaultFlags & 0x4) == 0x0 && this.rowIndex > 0 && (0x1 & this.defaultFlags) != 0x0) {
                        this.styleFlags |= 0xC;
                    }
                }
            }
            else {
                // Adjacent row: the previous row's 0x1 and 0x2 move up into 0x4 and 0x8 before
                // this row adds its own bits.
                ++this.rowIndex;
                this.styleFlags <<= 2;
            }
            if ((this.styleFlags & 0xF) != 0xF) {
                if (this.needsDefault) {
                    this.defaultStyle = CellRef.getIndex(this.currentRow);
                    this.needsDefault = false;
                }
                if (this.defaultStyle < 0) {
                    // A row without a default style contributes the flags of style 15.
                    this.applyStyle(15);
                }
                else if (this.defaultStyle < this.stylePool.length) {
                    this.applyStyle(this.defaultStyle);
                }
                else if (ExceptionFormatter.isDebug()) {
                    ExceptionFormatter.logMessage("Row[" + this.rowIndex + "].XF(" + this.defaultStyle + ") exceeds style pool's size(" + this.stylePool.length + ")");
                }
            }
        }
    }
    
    /**
     * Merges the raw, unnormalized flags of pool entry n into styleFlags. n must be a valid index
     * into the pool.
     */
    private void applyStyle(final int n) {
        this.styleFlags |= this.stylePool[n];
    }
    
    /**
     * Widens the flags: 0x1 implies 0xC, and otherwise 0x4 implies 0x3. So 0x1 gives 0xD, 0x4
     * gives 0x7, and 0x2 stays 0x2.
     */
    private int normalizeStyle(int n) {
        if ((n & 0x1) != 0x0) {
            n |= 0xC;
        }
        else if ((n & 0x4) != 0x0) {
            n |= 0x3;
        }
        return n;
    }
    
    /**
     * Writes the collected flags into byte 1 of the rows after a row's cells are done. Bit 0x8
     * sets bit 5 on the previous adjacent row, and bits 0x4 and 0x2 set bits 4 and 5 of this row.
     * The current row then becomes previousRow for the next call.
     */
    private void commitRowStyle() {
        if (this.hasStylePool) {
            if ((this.styleFlags & 0x8) != 0x0 && this.previousRow != null) {
                final byte flags = this.previousRow.getByte(1);
                if (!RecordState.isBit5Set(flags)) {
                    this.previousRow.setFlags(1, RecordState.withBit5(flags, true));
                }
            }
            // The cleared byte is stored back only when 0x4 or 0x2 is set.
            byte borderFlags = RecordState.clearBits(this.currentRow.getByte(1));
            if ((this.styleFlags & 0x6) != 0x0) {
                borderFlags = RecordState.withBit4(borderFlags, (this.styleFlags & 0x4) != 0x0);
                borderFlags = RecordState.withBit5(borderFlags, (this.styleFlags & 0x2) != 0x0);
                this.currentRow.setByte(1, borderFlags);
            }
            this.previousRow = this.currentRow;
        }
    }
    
    /**
     * Handles the cell at columnIndex. With compaction on, string cells (kind 4) have their
     * shared-string slot resolved, rewritten if it moved, and counted in styleUsage. Other kinds
     * except 0 and 3, on a sheet with cells, are formatted into new shared strings. Every
     * remaining case goes to writeCellDefault.
     */
    private void writeCellStyles() {
        this.cellStyle = -1;
        if (this.hasRemap) {
            final int type;
            if ((type = this.currentRow.getKind(this.columnIndex)) != 0 && type != 3) {
                int stringIndex = 0;
                CellValue3 cellValue = null;
                if (type == 4) {
                    boolean styleRemapped;
                    // Without remapping or row styles the style is not needed, so only the string
                    // index is read and cellValue stays null.
                    if (!this.hasRemapTable && !this.hasRowStyles) {
                        styleRemapped = false;
                        stringIndex = this.currentRow.getStringIndex(this.columnIndex);
                    }
                    else {
                        // Mode 7 reads the whole cell: index is the style, and value may already
                        // hold the string formula.
                        cellValue = this.currentRow.cellAt(this.columnIndex, this.cellHolder, 7);
                        this.cellStyle = cellValue.index;
                        if (this.hasRemapTable && this.cellStyle > this.remapLimit) {
                            this.cellStyle = this.remapTable[this.cellStyle];
                            cellValue.index = this.cellStyle;
                            styleRemapped = true;
                        }
                        else {
                            styleRemapped = false;
                        }
                        if (this.hasRowStyles && (this.styleFlags & 0xF) != 0xF) {
                            if (this.cellStyle < 0) {
                                this.resolveDefaultStyle(cellValue.code);
                            }
                            if (this.cellStyle < this.stylePool.length) {
                                this.applyStyle(this.cellStyle);
                            }
                            else if (ExceptionFormatter.isDebug()) {
                                ExceptionFormatter.logMessage("Cell[" + this.rowIndex + "," + (int)cellValue.code + "].XF(" + this.cellStyle + ") exceeds style pool's size(" + this.stylePool.length + ")");
                            }
                        }
                        final Object value;
                        if ((value = cellValue.value) == null) {
                            stringIndex = this.currentRow.getStringIndex(this.columnIndex);
                        }
                        else {
                            stringIndex = ((StringFormula)value).offset;
                        }
                    }
                    // The lookup goes through styleRemap, so an index already redirected by an
                    // earlier cell reuses that result.
                    StringFormula stringFormula = this.sharedStrings.slots[this.styleRemap[stringIndex]];
                    if (stringFormula.isOperator()) {
                        final StringOperator stringOperator = (StringOperator)stringFormula;
                        // An operator without data is resolved to a concrete string using the
                        // format pattern of the cell's style. When the cell has no style, it falls
                        // back to the row default, then the column style, then style 15.
                        if (!stringOperator.hasData()) {
                            if (cellValue == null) {
                                this.cellStyle = this.currentRow.getCellStyle(this.columnIndex);
                            }
                            if (this.cellStyle < 0) {
                                if (this.needsDefault) {
                                    this.defaultStyle = CellRef.getIndex(this.currentRow);
                                    this.needsDefault = false;
                                }
                                if (this.defaultStyle < 0) {
                                    this.cellStyle = this.sheet.getColumnStyle((cellValue == null) ? this.currentRow.getColumn(this.columnIndex) : (int)cellValue.code);
                                    if (this.cellStyle < 0) {
                                        this.cellStyle = 15;
                                    }
                                }
                                else {
                                    this.cellStyle = this.defaultStyle;
                                }
                            }
                            stringFormula = this.sharedStrings.resolve(stringOperator, this.styleTable.getStyle(this.cellStyle).getFormat().getPattern(), this.context.getSheetModel(), this.recordType);
                        }
                    }
                    // The slot now sits at another offset. It is written back to the cell and
                    // recorded in styleRemap, so later cells with the same index follow it.
                    if (stringFormula.offset != stringIndex) {
                        if (styleRemapped) {
                            cellValue.value = stringFormula;
                            // Mode 6 also stores the remapped style, so styleRemapped is cleared
                            // below to avoid writing it twice.
                            this.currentRow.putCellWith(this.columnIndex, cellValue, 6);
                        }
                        else {
                            if (this.currentRow.storesObjects()) {
                                if (cellValue != null) {
                                    // cellAt handed out the row's own cell object, so the row
                                    // holds the new value already.
                                    cellValue.value = stringFormula;
                                }
                                else {
                                    this.cellHolder.type = 4;
                                    this.cellHolder.value = stringFormula;
                                    this.currentRow.putCell(this.columnIndex, this.cellHolder);
                                }
                            }
                            else {
                                // Rows that keep plain indexes only need the new offset.
                                this.currentRow.setStringIndex(this.columnIndex, stringFormula.offset);
                            }
                        }
                        this.styleRemap[stringIndex] = stringFormula.offset;
                        styleRemapped = false;
                    }
                    if (styleRemapped) {
                        this.currentRow.setCellStyle(this.columnIndex, cellValue.index);
                    }
                    // Usage is counted at the final offset, which is where the cache's remap later
                    // reads it.
                    final int[] styleUsage = this.styleUsage;
                    final int offset = stringFormula.offset;
                    ++styleUsage[offset];
                    return;
                }
                if (this.hasCells) {
                    // A non-string cell is converted: its value is formatted with its style into a
                    // shared string, and the cell becomes kind 4.
                    final CellValue3 cell = this.currentRow.cellAt(this.columnIndex, this.cellHolder, 7);
                    this.cellStyle = cell.index;
                    boolean styleRemapped = false;
                    if (this.cellStyle < 0) {
                        this.resolveDefaultStyle(cell.code);
                    }
                    else if (this.hasRemapTable) {
                        if (this.cellStyle > this.remapLimit) {
                            this.cellStyle = this.remapTable[this.cellStyle];
                            cell.index = this.cellStyle;
                            styleRemapped = true;
                        }
                    }
                    if (this.hasRowStyles && (this.styleFlags & 0xF) != 0xF) {
                        if (this.cellStyle < this.stylePool.length) {
                            this.applyStyle(this.cellStyle);
                        }
                        else if (ExceptionFormatter.isDebug()) {
                            ExceptionFormatter.logMessage("Cell[" + this.rowIndex + "," + (int)cell.code + "].XF(" + this.cellStyle + ") exceeds style pool's size(" + this.stylePool.length + ")");
                        }
                    }
                    final StringFormula formula = this.sharedStrings.getOrCreate(Cell.formatValue(this.sheet, this.styleTable.getStyle(this.cellStyle), cell));
                    // A string created during this pass can lie beyond the array sized at
                    // construction, and then its use is not counted.
                    if (formula.offset < this.styleUsage.length) {
                        final int[] styleUsage2 = this.styleUsage;
                        final int offset2 = formula.offset;
                        ++styleUsage2[offset2];
                    }
                    // An array-formula cell releases its id in the sheet's array formula table
                    // before its value is overwritten.
                    if (cell.type == 5) {
                        this.sheet.arrayFormulas.release(((ArrayValue2)cell.value).id);
                    }
                    cell.type = 4;
                    cell.value = formula;
                    if (styleRemapped) {
                        this.currentRow.putCellWith(this.columnIndex, cell, 6);
                    }
                    else {
                        this.currentRow.putCell(this.columnIndex, cell);
                    }
                    return;
                }
            }
        }
        this.writeCellDefault();
    }
    
    /**
     * Handles the style without touching the value. With row styles it merges the cell's pool
     * flags, resolving a missing style first; with a remap table it rewrites a style above the
     * limit in place.
     */
    private void writeCellDefault() {
        if (this.hasRowStyles) {
            final CellValue3 cell = this.currentRow.cellAt(this.columnIndex, this.cellHolder, 3);
            this.cellStyle = cell.index;
            if (this.cellStyle < 0) {
                this.resolveDefaultStyle(cell.code);
            }
            else if (this.hasRemapTable && this.cellStyle > this.remapLimit) {
                this.currentRow.setEntryStyle(this.columnIndex, this.cellStyle = this.remapTable[this.cellStyle]);
            }
            if (this.cellStyle < this.stylePool.length) {
                this.applyStyle(this.cellStyle);
            }
            else if (ExceptionFormatter.isDebug()) {
                ExceptionFormatter.logMessage("Cell[" + this.rowIndex + "," + (int)cell.code + "].XF(" + this.cellStyle + ") exceeds style pool's size(" + this.stylePool.length + ")");
            }
        }
        else if (this.hasRemapTable && (this.cellStyle = this.currentRow.getCellStyle(this.columnIndex)) > this.remapLimit) {
            this.currentRow.setEntryStyle(this.columnIndex, this.cellStyle = this.remapTable[this.cellStyle]);
        }
    }
    
    /**
     * Processes one cell as a RowMatcher callback, and a new row object triggers loadRowState. It
     * always returns false, so it never reports a match.
     */
    @Override
    public boolean matches(final ChunkReader currentRow, final int columnIndex) {
        if (this.currentRow != currentRow) {
            this.currentRow = currentRow;
            this.loadRowState();
        }
        this.columnIndex = columnIndex;
        this.writeCellStyles();
        return false;
    }
    
    /**
     * Runs the full pass. It returns null when no feature is on; otherwise it returns the
     * SheetBorderFlags holding every sheet whose left or right side is not free, or null if there
     * are none.
     */
    SheetBorderFlags collectStyleFlags() {
        if (!this.hasRemap && !this.hasRemapTable && !this.hasStylePool) {
            return null;
        }
        SheetBorderFlags exploreBorders = null;
        for (int i = this.context.getSheetModel().getCount() - 1; i > -1; --i) {
            // hasCells decides whether non-string cells on this sheet are converted into strings.
            this.hasCells = (this.sheet = this.context.getSheetModel().get(i).getSheet()).hasCells();
            if (this.hasStylePool) {
                // Border freedom starts from the default flags and can only be cleared by column
                // styles.
                this.leftBorderFree = ((this.defaultFlags & 0x5) == 0x0);
                this.rightBorderFree = ((this.defaultFlags & 0xA) == 0x0);
                this.styleFlags = this.defaultFlags;
            }
            // Column styles are checked only when they may be remapped or carry row-style flags,
            // starting with the default column and then each column from last to first.
            if (this.hasRemapTable || this.hasRowStyles) {
                final StyleSet columns = this.sheet.getColumns();
                if (columns.defaultColumn != null) {
                    this.applyColumnStyle(columns.defaultColumn);
                }
                for (int count = columns.getCount(), j = count - 1; j > -1; --j) {
                    this.applyColumnStyle(columns.getColumn(j));
                }
            }
            if (this.hasStylePool) {
                if (!this.leftBorderFree) {
                    // The array is allocated lazily, sized by the SheetBorderFlags count and
                    // filled with false, so only sheets with non-free borders set their entry.
                    if (exploreBorders == null) {
                        (exploreBorders = new SheetBorderFlags(this.context, this.recordType)).leftBorders = new boolean[exploreBorders.count];
                        ArrayUtils.fillBooleans(exploreBorders.leftBorders, 0, exploreBorders.count, false);
                    }
                    else if (exploreBorders.leftBorders == null) {
                        exploreBorders.leftBorders = new boolean[exploreBorders.count];
                        ArrayUtils.fillBooleans(exploreBorders.leftBorders, 0, exploreBorders.count, false);
                    }
                    exploreBorders.leftBorders[i] = true;
                }
                if (!this.rightBorderFree) {
                    if (exploreBorders == null) {
                        (exploreBorders = new SheetBorderFlags(this.context, this.recordType)).rightBorders = new boolean[exploreBorders.count];
                        ArrayUtils.fillBooleans(exploreBorders.rightBorders, 0, exploreBorders.count, false);
                    }
                    else if (exploreBorders.rightBorders == null) {
                        exploreBorders.rightBorders = new boolean[exploreBorders.count];
                        ArrayUtils.fillBooleans(exploreBorders.rightBorders, 0, exploreBorders.count, false);
                    }
                    exploreBorders.rightBorders[i] = true;
                }
            }
            if (this.hasRemap || this.hasStylePool) {
                // A fresh sparse row index is installed before the rows change, and rebuildIndex
                // runs once all rows are done.
                this.sheet.sparseIndex = new SparseRowIndex(this.sheet, -1, -1);
            }
            final AbstractNodeTree rows = this.sheet.getRowSet();
            final IndexIterator rowKeys = rows.keys();
            // Starting at -1 lets a first row at index 0 count as adjacent, so it shifts the
            // sheet's starting flags instead of resetting them.
            this.rowIndex = -1;
            int rowKey;
            while ((this.columnIndex = rowKey = rowKeys.next()) >= 0) {
                this.currentRow = rows.getChild(rowKey);
                this.loadRowState();
                if (this.currentRow.getCount() > 0) {
                    final IndexIterator cellKeys = this.currentRow.keys();
                    while ((this.columnIndex = cellKeys.next()) >= 0) {
                        this.writeCellStyles();
                    }
                }
                // Rows without cells still commit, so their flags chain into the next row.
                this.commitRowStyle();
            }
            if (this.hasStylePool) {
                this.sheet.rebuildIndex();
                // After the last row, if the default flags have 0x1 and the last row did not set
                // 0x2, bit 5 is set on that row, provided its index lies below styleMask.
                if ((this.styleFlags & 0x2) == 0x0 && (this.defaultFlags & 0x1) != 0x0 && this.rowIndex > -1 && this.rowIndex < this.styleMask) {
                    this.previousRow.setFlags(1, RecordState.withBit5(this.previousRow.getByte(1), true));
                }
            }
            else if (this.hasRemap) {
                this.sheet.rebuildIndex();
            }
        }
        if (!this.hasRemap) {
            return exploreBorders;
        }
        // The cache may have grown while cells were converted, so styleRemap is resized to the
        // cache's capacity.
        if (this.sharedStrings.capacity() != this.styleRemap.length) {
            this.styleRemap = new int[this.sharedStrings.capacity()];
        }
        // remap fills styleRemap from the usage counts. Its result is taken as the number of cell
        // indexes still to rewrite, and zero or less ends the work.
        int remaining = this.sharedStrings.remap(this.styleUsage, this.styleRemap, null);
        if (remaining <= 0) {
            return exploreBorders;
        }
        for (int k = this.context.getSheetModel().getCount() - 1; k > -1; --k) {
            final AbstractNodeTree rows = (this.sheet = this.context.getSheetModel().get(k).getSheet()).getRowSet();
            final IndexIterator rowKeys = rows.keys();
            while (true) {
                final int rowKey = rowKeys.next();
                if (rowKey < 0) {
                    break;
                }
                final ChunkReader chunkReader = rows.getChild(rowKey);
                // Rows with no cells, or that store cell objects, are skipped; only rows of plain
                // string indexes are rewritten here.
                if (chunkReader.getCount() <= 0 || chunkReader.storesObjects()) {
                    continue;
                }
                final IndexIterator cellKeys = chunkReader.keys();
                int columnIndex;
                while ((columnIndex = cellKeys.next()) >= 0) {
                    if (chunkReader.getKind(columnIndex) != 4) {
                        continue;
                    }
                    final int stringIndex = chunkReader.getStringIndex(columnIndex);
                    if (stringIndex == this.styleRemap[stringIndex]) {
                        continue;
                    }
                    chunkReader.setStringIndex(columnIndex, this.styleRemap[stringIndex]);
                    // When the count reaches zero, the row walk of this sheet stops.
                    if (--remaining == 0) {
                        break;
                    }
                }
                if (remaining == 0) {
                    break;
                }
            }
        }
        return exploreBorders;
    }
}
