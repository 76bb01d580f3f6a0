/*
 * Evaluates the formula cells of a rectangular area. It keeps one result per column, taken from
 * the area's first row, and one result per row, taken from the base column, and publishes them in
 * the render context's table under two keys before each inner cell is resolved and stored. Each
 * calculate call runs inside an EvalStateGuard, which swaps this evaluator's keys, caches and
 * snapshot slots into the shared RenderContext and TransTable and restores them on dispose.
 * ReferenceVisitor walks the area and hands inner formula cells to finishCell. Nested calls work
 * on a copied EvalContext and put the outer context and result back afterwards.
 */
package app.layout;

import java.util.HashMap;
import java.util.Iterator;

import app.layout.ArrayValue2;
import app.text.codec.ExceptionFormatter;

class CellEvaluator extends RenderBase {
    /**
     * Snapshot arrays indexed by sheet, created on the first guard with one slot per sheet in the
     * model. They are installed as runtime.slots while a guard is active and written back to the
     * sheet chunks when the depth counter drops below 1.
     */
    private StateSnapshot[][] cellValues;
    
    /**
     * Parallel arrays holding a copy of the runtime table entries taken when this evaluator first
     * installed its slots. Dispose puts them back at the outermost level; they stay null if the
     * runtime had no table then.
     */
    private Object[] savedKeys;
    private Object[] savedValues;
    /**
     * The runtime's tracking flags as they were when the guard was built. Dispose writes them
     * back, and finishCell uses them to decide whether to clear cache entries for the finished
     * cell.
     */
    private boolean dirtyColumns;
    private boolean dirtyRows;
    /**
     * The runtime's first and second caches as captured by the guard. These are the caches
     * finishCell updates and dispose puts back, not this evaluator's own firstCache and
     * secondCache.
     */
    private HashMap columnCache;
    private HashMap rowCache;
    /**
     * Short counter advanced by bumpPass. The guard saves the runtime's defaultValue and restores
     * it on dispose, so values written here do not outlive a calculate call.
     */
    private short passCounter = 0;
    /**
     * Per-column results from the area's first row, indexed by column minus baseIndex.
     */
    private final Operand[] rowResults;
    /**
     * Result of the base-column cell for the row currently being processed.
     */
    private Operand currentResult;
    private ReferenceVisitor refVisitor;
    /**
     * Result of the area's top-left cell when rows are tracked. finishCell resolves it for every
     * cell, and the visitor copies it into every formula cell once usePending is set.
     */
    private Operand pendingResult;
    
    /**
     * Maps stored in transTable.caches under firstKey and secondKey. Evaluators that share a key
     * reuse the same map instead of creating their own; each is null when its tracking flag is
     * off.
     */
    private final HashMap firstCache;
    private final HashMap secondCache;

    
    CellEvaluator(TextFrame frame, EvalContext evalContext) {
        super(frame, evalContext);
        // One slot for every column up to the cursor's maximum column. Prefilling with EmptyValue3
        // means finishCell never resolves a null even for a column whose first-row cell was never
        // visited.
        this.rowResults = new Operand[1 + evalContext.cells.getSheet().getContext().createCursor().getMaxColumn()];
        java.util.Arrays.fill(this.rowResults, 0, this.rowResults.length, EmptyValue3.INSTANCE);
        this.currentResult = EmptyValue3.INSTANCE;
        this.refVisitor = new ReferenceVisitor(this);
        this.pendingResult = EmptyValue3.INSTANCE;
        TransTable counters = evalContext.renderContext.transTable;
        // The cache registry is created once on the shared TransTable so that later evaluators
        // find the maps registered here.
        if (counters.caches == null) {
            counters.caches = new HashMap();
        }
        if (this.trackFirst) {
            Object cachedFirst = evalContext.renderContext.transTable.caches.get(this.firstKey);
            if (cachedFirst == null) {
                this.firstCache = new HashMap();
                evalContext.renderContext.transTable.caches.put(this.firstKey, this.firstCache);
            }
            else {
                this.firstCache = (HashMap)cachedFirst;
            }
        }
        else {
            this.firstCache = null;
        }
        if (this.trackSecond) {
            final Object cachedSecond = evalContext.renderContext.transTable.caches.get(this.secondKey);
            if (cachedSecond == null) {
                this.secondCache = new HashMap();
                evalContext.renderContext.transTable.caches.put(this.secondKey, this.secondCache);
            }
            else {
                this.secondCache = (HashMap)cachedSecond;
            }
        }
        else {
            this.secondCache = null;
        }
    }
    
    /**
     * Gets the row's base value before finishing the cell. If the visitor is on another row,
     * updateCell reads the base-column cell from that row with bump false, so the pass counter is
     * not advanced. Otherwise the current result is reused and republished under secondKey.
     */
    private void processCell(final ArrayValue2 coordinate) {
        if (this.refVisitor.row != coordinate.row) {
            ChunkReader reader = this.context.cells.getRow(coordinate.row).reader;
            this.updateCell(reader, false);
        }
        else {
            this.currentResult.setReferenced(true);
            this.context.renderContext.putTable(this.secondKey, this.context.resolve(this.currentResult));
        }
        this.finishCell(coordinate);
    }
    
    /**
     * Throws when fewer than five stack slots remain: with limit 100, a stackSize of 96 gives 101
     * > 100 and throws, while 95 passes. The cell's combined sheet and index key is recorded
     * first.
     */
    private void ensureStackSpace(final ArrayValue2 coordinate) {
        if (this.context.renderContext.stackSize + 5 > this.context.renderContext.limit) {
            this.context.renderContext.recordAt(ArrayValue2.getLongValue(this.context.sheetIndex, coordinate.index));
            throw new OverflowException();
        }
    }
    
    @Override
    void calculate(final ArrayValue2 coordinate) {
        // The guard is created before the try block so that the finally block always restores the
        // runtime state it swapped.
        final EvalStateGuard guard = new EvalStateGuard(this);
        this.context.renderContext.recordState(this.context.sheetIndex, coordinate);
        try {
            if (this.pendingLoop) {
                // Visits a copy of the area with the last row and last column each reduced by one,
                // leaving the stored area unchanged.
                final CellRange range = CellRange.copyOf(this.area);
                --range.lastColumn;
                --range.lastRow;
                this.context.cells.visitCells(range, range.lastRow, range.lastColumn, this.refVisitor, false, false);
            }
            else if (this.inEvaluation) {
                // processCell replaces both the context and currentResult, so the outer values are
                // kept here and put back once the nested cell is done.
                final EvalContext outer = this.context;
                final Operand operand = this.currentResult;
                this.context = new EvalContext(outer);
                if (this.pendingLoop) {
                    this.pendingLoop = false;
                    this.currentRow = this.refVisitor.row;
                    this.currentCol = this.refVisitor.column;
                    this.refVisitor = new ReferenceVisitor(this.refVisitor);
                    this.context.cells.visitCells(this.area, this.area.firstRow, this.area.firstColumn, this.refVisitor, true, true);
                }
                else {
                    this.processCell(coordinate);
                    --this.depthCounter;
                }
                this.context = outer;
                this.currentResult = operand;
            }
            else {
                // The flag stays set while the top-level cell resolves, so any calculate call
                // re-entered during resolution takes the nested branch. The depth counter goes
                // down after each processed cell, and dispose writes the snapshots back only once
                // it is below 1.
                this.inEvaluation = true;
                this.processCell(coordinate);
                this.inEvaluation = false;
                --this.depthCounter;
            }
        }
        finally {
            guard.dispose();
        }
    }
    
    Operand resultFor(final int row, final CellValue3 lookup) {
        // Cells that are not formulas (type other than 5) become operands straight from their type
        // code and value. Formula cells are computed under a fresh copy of the context, which the
        // finally block swaps back even if compute throws.
        if (lookup.type != 5) {
            return ArgumentHelper.fromTypeCode(lookup.type, lookup.value);
        }
        final EvalContext outer = this.context;
        this.context = new EvalContext(outer);
        try {
            final ArrayValue2 coordinate = (ArrayValue2)lookup.value;
            this.context.enter(coordinate);
            return coordinate.compute(this.context, true);
        }
        finally {
            this.context = outer;
        }
    }
    
    /**
     * Reads the base-column cell of the reader's row and publishes its result under secondKey when
     * rows or the second key are tracked. The return value tells the caller whether the pass still
     * needs advancing. For example, with bump true, tracking on and a non-error result, the pass
     * is bumped here and false is returned. An error result, or no tracking, returns bump
     * unchanged.
     */
    boolean updateCell(final ChunkReader reader, final boolean bump) {
        final int index = reader.indexOf(this.baseIndex);
        if (index > -1) {
            final CellValue3 lookup = reader.cellAt(index, new CellValue3(), 5);
            this.currentResult = this.resultFor(reader.getIndex(), lookup);
            if (!this.trackRows && !this.trackSecond) {
                return bump;
            }
            boolean pending = bump;
            if (bump && !this.currentResult.isError()) {
                this.bumpPass();
                pending = false;
            }
            this.context.renderContext.putTable(this.secondKey, this.context.resolve(this.currentResult));
            return pending;
        }
        else {
            // A row without a base-column cell publishes the empty value, so the previous row's
            // result does not carry over.
            this.currentResult = EmptyValue3.INSTANCE;
            if (this.trackRows || this.trackSecond) {
                this.context.renderContext.putTable(this.secondKey, this.currentResult);
            }
            return bump;
        }
    }
    
    /**
     * Publishes a new pass value in defaultValue for the runtime to read.
     */
    void bumpPass() {
        // The short counter wraps from 32767 to -32768; runtime.defaultValue receives the incremented
        // value.
        this.context.renderContext.defaultValue = ++this.passCounter;
    }
    
    void finishCell(final ArrayValue2 coordinate) {
        // Tracing turns on only for the one cell whose sheet, row and column match the log
        // settings. After the result is stored, tracing and logging are both switched off, so only
        // that single cell is traced.
        if (this.context.renderContext.options.log.isEnabled() && this.context.renderContext.options.log.sheet == this.context.sheetIndex && this.context.renderContext.options.log.row == coordinate.row && this.context.renderContext.options.log.column == coordinate.column) {
            this.context.renderContext.options.log.setTracing(true);
            ExceptionFormatter.trace("Tracing " + coordinate);
        }
        // The current stack bounds are kept, and base, start and end are set to the current stack
        // size, so this cell resolves in its own region. The saved bounds are put back after the
        // result is stored.
        final int stackStart = this.context.renderContext.transTable.stackStart;
        final int stackEnd = this.context.renderContext.transTable.stackEnd;
        this.context.renderContext.transTable.stackBase = (this.context.renderContext.transTable.stackStart = (this.context.renderContext.transTable.stackEnd = this.context.renderContext.stackSize));
        Operand result;
        // With rows tracked, the column's first-row result goes under firstKey and the top-left
        // result is what gets stored. With only the first key tracked, the row's base result is
        // stored instead. Otherwise the column's first-row result itself is stored. Each operand
        // is marked referenced before it is resolved.
        if (this.trackRows) {
            this.rowResults[coordinate.column - this.baseIndex].setReferenced(true);
            this.context.renderContext.putTable(this.firstKey, this.context.resolve(this.rowResults[coordinate.column - this.baseIndex]));
            this.pendingResult.setReferenced(true);
            this.ensureStackSpace(coordinate);
            result = this.context.resolve(this.pendingResult);
        }
        else if (this.trackFirst) {
            this.context.rowIndex = coordinate.row;
            this.rowResults[coordinate.column - this.baseIndex].setReferenced(true);
            this.context.renderContext.putTable(this.firstKey, this.context.resolve(this.rowResults[coordinate.column - this.baseIndex]));
            this.currentResult.setReferenced(true);
            this.ensureStackSpace(coordinate);
            result = this.context.resolve(this.currentResult);
        }
        else {
            this.context.colIndex = coordinate.column;
            this.rowResults[this.context.colIndex - this.baseIndex].setReferenced(true);
            this.ensureStackSpace(coordinate);
            result = this.context.resolve(this.rowResults[this.context.colIndex - this.baseIndex]);
        }
        coordinate.storeResult(result, this.context);
        if (this.context.renderContext.options.log.isEnabled() && this.context.renderContext.options.log.isTracing()) {
            this.context.renderContext.options.log.setTracing(false);
            this.context.renderContext.options.log.setEnabled(false);
        }
        this.context.renderContext.recordState(this.context.sheetIndex, coordinate);
        this.context.renderContext.transTable.stackStart = stackStart;
        this.context.renderContext.transTable.stackEnd = stackEnd;
        // Applies only in mode 1: an entry that is missing or true for this cell's key is set to
        // false in the captured column and row caches, and an entry that is already false is left
        // as it is.
        if ((this.dirtyColumns || this.dirtyRows) && this.context.renderContext.options.mode == 1) {
            final long key = ArrayValue2.getLongValue(this.context.sheetIndex, coordinate.index);
            if (this.dirtyColumns) {
                final Object value = this.columnCache.get(key);
                if (value == null || (boolean)value) {
                    this.columnCache.put(key, FlagValue.falseValue);
                }
            }
            if (this.dirtyRows) {
                final Object value2 = this.rowCache.get(key);
                if (value2 == null || (boolean)value2) {
                    this.rowCache.put(key, FlagValue.falseValue);
                }
            }
        }
    }
    
    // Visits the cells of the area: the first row and the base column feed the row results, the other cells are evaluated.
    private class ReferenceVisitor implements RowMatcher
    {
        /**
         * Scratch holder reused by every matches call; it is overwritten on each visit.
         */
        private final CellValue3 lookup;
        /**
         * Row of the last cell handled, used to detect row changes; it starts at the area's start
         * row.
         */
        int row;
        int column;
        /**
         * True until the first visited cell has been classified.
         */
        private boolean atStart;
        /**
         * True while visited cells still belong to the area's first row.
         */
        private boolean inFirstRow;
        private final CellEvaluator owner;
        
        /**
         * Copies position and flags but takes a fresh CellValue3, so the two visitors never share the
         * scratch lookup.
         */
        ReferenceVisitor(final ReferenceVisitor other) {
            this.lookup = new CellValue3();
            this.atStart = true;
            this.inFirstRow = true;
            this.owner = other.owner;
            this.row = other.row;
            this.column = other.column;
            this.atStart = other.atStart;
            this.inFirstRow = other.inFirstRow;
        }
        
        ReferenceVisitor(final CellEvaluator owner) {
            this.lookup = new CellValue3();
            this.atStart = true;
            this.inFirstRow = true;
            this.owner = owner;
            this.row = owner.startRow;
        }
        
        @Override
        public boolean matches(final ChunkReader reader, final int index) {
            // Returns true only for the cell at currentRow and currentCol; every other path
            // returns false after handling the cell.
            final CellValue3 found = reader.cellAt(index, this.lookup, 5);
            final int cellRow = reader.getIndex();
            this.column = found.code;
            if (cellRow == this.owner.currentRow && this.column == this.owner.currentCol) {
                return true;
            }
            // The first visited cell decides how the top-left corner is handled. If it lies on the
            // start row at the base column, it is the corner: with rows tracked, its result
            // becomes pendingResult, and usePending is set only if that result is an error. If the
            // first cell lies anywhere else, usePending is set under row tracking.
            if (this.atStart) {
                if (cellRow != this.owner.startRow) {
                    this.atStart = false;
                    this.inFirstRow = false;
                    if (this.owner.trackRows) {
                        final CellEvaluator evaluator = this.owner;
                        evaluator.usePending = true;
                    }
                }
                else if (this.column != this.owner.baseIndex) {
                    this.atStart = false;
                    if (this.owner.trackRows) {
                        final CellEvaluator evaluator2 = this.owner;
                        evaluator2.usePending = true;
                    }
                }
                if (this.atStart) {
                    if (this.owner.trackRows) {
                        this.owner.pendingResult = this.owner.resultFor(cellRow, found);
                        this.owner.usePending = this.owner.pendingResult.isError();
                    }
                    this.atStart = false;
                    return false;
                }
            }
            // Once usePending is set, every later formula cell receives the resolved pending
            // result without being evaluated.
            if (this.owner.usePending) {
                if (found.type == 5) {
                    final ArrayValue2 coordinate = (ArrayValue2)found.value;
                    coordinate.storeResult(this.owner.context.resolve(this.owner.pendingResult), this.owner.context);
                }
                return false;
            }
            // First-row cells fill rowResults by column offset. The first cell found off the start
            // row ends this phase for good.
            if (this.inFirstRow) {
                if (cellRow == this.owner.startRow) {
                    this.owner.rowResults[this.column - this.owner.baseIndex] = this.owner.resultFor(cellRow, found);
                    return false;
                }
                this.inFirstRow = false;
            }
            boolean bump = true;
            // On a new row, a base-column cell gives the row's result and advances the pass unless
            // that result is an error. A new row whose first visited cell is not the base column
            // looks up the base cell through updateCell, and its return value decides whether this
            // cell still bumps the pass.
            if (cellRow != this.row) {
                this.row = cellRow;
                if (this.column == this.owner.baseIndex) {
                    this.owner.currentResult = this.owner.resultFor(cellRow, found);
                    if (this.owner.trackRows || this.owner.trackSecond) {
                        if (!this.owner.currentResult.isError()) {
                            this.owner.bumpPass();
                        }
                        this.owner.context.renderContext.putTable(this.owner.secondKey, this.owner.context.resolve(this.owner.currentResult));
                    }
                    return false;
                }
                if (this.owner.currentRow > -1) {
                    bump = this.owner.updateCell(reader, true);
                }
                else {
                    this.owner.currentResult = EmptyValue3.INSTANCE;
                    if (this.owner.trackRows || this.owner.trackSecond) {
                        this.owner.context.renderContext.putTable(this.owner.secondKey, this.owner.currentResult);
                    }
                }
            }
            // Base-column cells supply row values and are never finished themselves.
            if (this.column == this.owner.baseIndex) {
                return false;
            }
            final CellEvaluator evaluator3 = this.owner;
            // The depth counter goes down for every cell that is not in the base column, before
            // checking whether the cell is a formula.
            --evaluator3.depthCounter;
            if (found.type != 5) {
                return false;
            }
            // bump stays true unless updateCell already advanced the pass for this cell, so each
            // finished cell gets its own pass value. For example, a second formula cell on the
            // same row bumps the pass again.
            if (bump) {
                this.owner.bumpPass();
            }
            final ArrayValue2 coordinate2 = (ArrayValue2)found.value;
            this.owner.finishCell(coordinate2);
            return false;
        }
    }
    
    // Swaps the evaluator's tracking state into the runtime and puts the previous state back on restore.
    private class EvalStateGuard implements ImageAccess
    {
        private final CellEvaluator owner;
        /**
         * Runtime values as they were before the swap; dispose restores them.
         */
        private final StateSnapshot[][] savedSnapshots;
        private final short savedPass;
        private final int savedStackStart;
        private final int savedStackEnd;
        private final long savedFirstKey;
        private final long savedSecondKey;
        
        EvalStateGuard(final CellEvaluator evaluator) {
            this.owner = evaluator;
            final RenderContext runtime = evaluator.context.renderContext;
            final TransTable counters = runtime.transTable;
            this.savedSnapshots = runtime.slots;
            this.savedPass = runtime.defaultValue;
            this.savedStackStart = counters.stackStart;
            this.savedStackEnd = counters.stackEnd;
            this.savedFirstKey = counters.firstKey;
            this.savedSecondKey = counters.secondKey;
            // The runtime's tracking flags and caches go into the evaluator first, and only then
            // are the evaluator's own keys, flags and caches installed. Swapping the order would
            // lose the runtime's values.
            evaluator.dirtyColumns = counters.trackFirst;
            evaluator.dirtyRows = counters.trackSecond;
            evaluator.columnCache = counters.firstCache;
            evaluator.rowCache = counters.secondCache;
            counters.trackFirst = evaluator.trackFirst;
            counters.trackSecond = evaluator.trackSecond;
            counters.firstKey = evaluator.firstKey;
            counters.secondKey = evaluator.secondKey;
            counters.firstCache = evaluator.firstCache;
            counters.secondCache = evaluator.secondCache;
            // Slots are installed only when the runtime is not already using this evaluator's
            // snapshots. The setup inside runs once, when cellValues is first created.
            if (this.savedSnapshots == null || this.savedSnapshots != evaluator.cellValues) {
                if (evaluator.cellValues == null) {
                    evaluator.cellValues = new StateSnapshot[runtime.model.getCount()][];
                    boolean first = evaluator.trackFirst;
                    boolean second = evaluator.trackSecond;
                    // Copies every table entry so it can be put back later, then clears the table
                    // and keeps only the entries under this evaluator's tracked keys. A key that
                    // already had an entry is not given a new reference below.
                    if (runtime.hasTable) {
                        final HashMap overrides = runtime.transTable.entries;
                        evaluator.savedKeys = new Object[overrides.size()];
                        evaluator.savedValues = new Object[evaluator.savedKeys.length];
                        int n = 0;
                        final Iterator<Object> iterator = overrides.keySet().iterator();
                        while (iterator.hasNext()) {
                            final Object key = evaluator.savedKeys[n] = iterator.next();
                            evaluator.savedValues[n] = overrides.get(key);
                            ++n;
                        }
                        Object firstValue = null;
                        Object secondValue = null;
                        if (first) {
                            firstValue = overrides.get(evaluator.firstKey);
                        }
                        if (second) {
                            secondValue = overrides.get(evaluator.secondKey);
                        }
                        overrides.clear();
                        runtime.hasTable = false;
                        if (firstValue != null) {
                            overrides.put(evaluator.firstKey, firstValue);
                            runtime.hasTable = true;
                            first = false;
                        }
                        if (secondValue != null) {
                            overrides.put(evaluator.secondKey, secondValue);
                            runtime.hasTable = true;
                            second = false;
                        }
                    }
                    // For each tracked key left without an entry, adds a reference to the cell
                    // whose sheet, row and column are unpacked from the key, and marks the table
                    // present.
                    if (first) {
                        if (runtime.hasTable) {
                            runtime.hasTable = false;
                        }
                        else if (runtime.transTable.entries == null) {
                            runtime.transTable.entries = new HashMap();
                        }
                        runtime.transTable.entries.put(evaluator.firstKey, ArgumentHelper.createReference(runtime.model.get(Cell.getSheetIndex(evaluator.firstKey)).getData(), Cell.getRow(evaluator.firstKey), Cell.getColumn(evaluator.firstKey), false, evaluator.context));
                        runtime.hasTable = true;
                    }
                    if (second) {
                        if (runtime.hasTable) {
                            runtime.hasTable = false;
                        }
                        else if (runtime.transTable.entries == null) {
                            runtime.transTable.entries = new HashMap();
                        }
                        runtime.transTable.entries.put(evaluator.secondKey, ArgumentHelper.createReference(runtime.model.get(Cell.getSheetIndex(evaluator.secondKey)).getData(), Cell.getRow(evaluator.secondKey), Cell.getColumn(evaluator.secondKey), false, evaluator.context));
                        runtime.hasTable = true;
                    }
                }
                runtime.slots = evaluator.cellValues;
            }
        }
        
        @Override
        public void dispose() {
            final RenderContext runtime = this.owner.context.renderContext;
            final TransTable counters = runtime.transTable;
            // Tracking flags and caches are restored from what the constructor captured into the
            // evaluator, not from fields of this guard.
            runtime.slots = this.savedSnapshots;
            runtime.defaultValue = this.savedPass;
            counters.stackStart = this.savedStackStart;
            counters.stackEnd = this.savedStackEnd;
            counters.firstKey = this.savedFirstKey;
            counters.secondKey = this.savedSecondKey;
            counters.trackFirst = this.owner.dirtyColumns;
            counters.trackSecond = this.owner.dirtyRows;
            counters.firstCache = this.owner.columnCache;
            counters.secondCache = this.owner.rowCache;
            // Only the outermost level, with a depth counter below 1, writes each non-null
            // snapshot to the chunk entry at the same index. It then replaces the table contents
            // with the saved entries, or marks the table absent if none were saved.
            if (this.owner.depthCounter < 1) {
                for (int i = 0; i < this.owner.cellValues.length; ++i) {
                    if (this.owner.cellValues[i] != null) {
                        final Chunk chunk = runtime.model.get(i).getData().chunk;
                        final StateSnapshot[] array = this.owner.cellValues[i];
                        for (int j = 0; j < array.length; ++j) {
                            if (array[j] != null) {
                                array[j].saveTo(chunk.get(j));
                            }
                        }
                    }
                }
                if (runtime.hasTable) {
                    runtime.transTable.entries.clear();
                    if (this.owner.savedKeys == null) {
                        runtime.hasTable = false;
                    }
                    else {
                        final Object[] savedKeys = this.owner.savedKeys;
                        final Object[] savedValues = this.owner.savedValues;
                        final HashMap overrides = runtime.transTable.entries;
                        for (int k = 0; k < savedKeys.length; ++k) {
                            overrides.put(savedKeys[k], savedValues[k]);
                        }
                    }
                }
            }
        }
    }
}
