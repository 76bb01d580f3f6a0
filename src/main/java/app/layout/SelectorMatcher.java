/*
 * Decides whether a cell's formula reaches one target cell, directly or through names and ranges
 * of other formulas; level, type and kind are compared as that cell's sheet, row and column.
 * Subclasses decide a single cell in matchRule, and matchInFrame runs a formula's tokens through
 * MatchVisitor, which passes every reference to matchCursor. matchCursor checks single cells with
 * matchesAt and walks ranges with visitRange, passing this object as the RowMatcher so matches
 * calls back into matchRule. Range outcomes are cached per sheet and range in entries, and each
 * entry is stored before its range is visited so that a reference cycle finds it and stops. A
 * subclass state is created before a range visit, copied into the cache on a match, and replayed
 * later through applyResult or applyState.
 */
package app.layout;

import java.util.HashMap;
import java.util.Iterator;

abstract class SelectorMatcher implements RowMatcher {

    /**
     * type, kind and level identify the target cell as row, column and sheet in matches and
     * matchCursor.
     */
    protected final int type;
    protected final HashMap counters;
    /**
     * Reused lookup key for matches and matchesAt; matchesAt overwrites its code field on each
     * call.
     */
    protected final CellValue3 scratch = new CellValue3();
    protected final int level;
    protected final int kind;
    /**
     * inRecursion is set while a range containing the target cell is visited, so matches can count
     * the target as found; matched records whether any visited cell matched.
     */
    protected boolean inRecursion = false;
    protected boolean matched = false;
    /**
     * Maps "sheet!" plus keyOf(range) to the CacheEntry of that sheet and range.
     */
    protected final HashMap entries;
    /**
     * Supplies the workbook and current sheet; matchInFrame puts a copy in place for the length of
     * one evaluation.
     */
    EvalContext frame;

    SelectorMatcher(int level, int type, int kind, EvalContext frame, HashMap counters) {
        this.level = level;
        this.type = type;
        this.kind = kind;
        this.frame = frame;
        this.counters = counters;
        // The empty-string key is seeded with 0 only when absent, so matchers sharing one counters
        // map keep any value already stored.
        if (!counters.containsKey("")) {
            counters.put("", 0);
        }

        this.entries = new HashMap();
    }

    // Looks for a cached entry on the same sheet whose range relates to the given one.
    private SelectorMatcher.CacheEntry findEntry(int sheet, CellRange range) {
        // HashMap order is unspecified, so when several entries qualify, the one returned is
        // whichever is iterated first.
        Iterator iterator = this.entries.values().iterator();

        while(iterator.hasNext()) {
            SelectorMatcher.CacheEntry entry = (SelectorMatcher.CacheEntry)iterator.next();
            if (entry.index == sheet) {
                int relation = range.relationTo(entry.node);
                if (relation == 1) {
                    return entry;
                }

                // relationTo result 1 qualifies at once, and result 3 only after the entry's own
                // visit has finished.
                if (relation == 3 && !entry.fresh) {
                    return entry;
                }
            }
        }

        return null;
    }

    // Cache key built from the range bounds.
    static String keyOf(CellRange range) {
        // Carries no sheet; callers put the sheet number and "!" in front.
        return range.toAddress();
    }

    private boolean matchesAt(int sheet, int row, int column) {
        this.scratch.code = (short)column;
        CellValue3 value = this.frame.workbook.get(sheet).getCells().findValue(row, this.scratch, 4);
        // Only a cell value of type 5 reaches matchRule; any other value, or no value, counts as
        // no match.
        return value != null && value.type == 5 && this.matchRule(sheet, (ArrayValue2)value.value);
    }

    @Override
    public boolean matches(ChunkReader reader, int index) {
        // Called back for each cell while visitRange walks a range with this matcher.
        CellValue3 value = reader.getCell(index, this.scratch);
        if (value.type != 5) {
            return false;
        } else if (this.inRecursion && reader.getIndex() == this.type && reader.getColumn(index) == this.kind) {
            this.inRecursion = false;
            this.matched = true;
            return false;
        } else if (this.matchRule(this.frame.sheetIndex, (ArrayValue2)value.value)) {
            this.matched = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * matchCursor creates a state before visiting a new range and caches copyState of it when the
     * visit matched.
     */
    protected abstract Object createState();

    protected abstract Object copyState(Object state);

    void setFrame(EvalContext frame) {
        this.frame = frame;
    }

    protected abstract void applyState(Object state, CellRange range);

    /**
     * applyBits receives the packed sheet and slot keys of a range that a formula resolves to,
     * before its tokens run; finishBits receives the same keys with the outcome.
     */
    protected abstract void applyBits(long[] keys);

    protected abstract void finishBits(long[] keys, boolean found);

    // True if a cached entry on the sheet covers the cell; the first fresh one is skipped.
    protected boolean hasMatchingEntry(int sheet, int row, int column) {
        // A fresh entry is one still being visited; only the first fresh entry covering the cell
        // is ignored, while a finished entry or a second covering entry counts.
        boolean skipped = false;
        Iterator iterator = this.entries.values().iterator();

        while(iterator.hasNext()) {
            SelectorMatcher.CacheEntry entry = (SelectorMatcher.CacheEntry)iterator.next();
            if (entry.index == sheet && entry.node.contains(row, column)) {
                if (skipped || !entry.fresh) {
                    return true;
                }

                skipped = true;
            }
        }

        return false;
    }

    abstract boolean matchRule(int sheet, ArrayValue2 value);

    // Checks whether a reference reaches this matcher's cell, caching results per sheet and range.
    boolean matchCursor(Reference reference) {
        TreeNode2 external = reference.getExternalSheet();
        boolean found = false;
        int sheet;
        // An external sheet other than the frame's default must exist in the workbook; a single
        // sheet yields its number, and a span yields -1 for the per-sheet loops below.
        if (external != null && external != this.frame.defaultRef) {
            if (!this.frame.workbook.hasSheet(external.index & '\uffff')) {
                return false;
            }

            if (external.row == external.column) {
                sheet = external.row & '\uffff';
            } else {
                sheet = -1;
            }
        } else {
            sheet = this.frame.sheetIndex;
        }

        // Range visits switch the frame's sheet, so the current one is saved and put back before
        // the final return.
        int savedSheet = this.frame.sheetIndex;
        int firstSheet;
        int lastSheet;
        SelectorMatcher.CacheEntry entry;
        if (sheet > -1) {
            if (reference.isSingleCell()) {
                // A direct reference to the target cell matches at once.
                if (sheet == this.level && reference.getRow() == this.type && reference.getColumn() == this.kind) {
                    return true;
                } else {
                    found = this.matchesAt(sheet, reference.getRow(), reference.getColumn());
                }
            } else {
                CellRange range = reference.toCellRange();
                // e.g. sheet 2 gives "2!" followed by keyOf(range).
                String key = sheet + "!" + keyOf(range);
                Object cached = this.entries.get(key);
                if (cached != null) {
                    entry =(CacheEntry) cached;
                } else {
                    entry = this.findEntry(sheet, range);
                }

                // A cached hit replays the stored state, directly when the ranges are equal and
                // through applyState otherwise; an entry without a hit, including one an outer
                // call is still visiting, returns false, which ends reference cycles.
                if (entry != null) {
                    if (entry.cached) {
                        this.matched = true;
                        if (entry.result != null) {
                            if (entry.node.isSameRange(range)) {
                                this.applyResult(entry.result);
                            } else {
                                this.applyState(entry.result, range);
                            }
                        }

                        return true;
                    }

                    return false;
                } else {
                    boolean savedRecursion = this.inRecursion;
                    SelectorMatcher.CacheEntry created = new SelectorMatcher.CacheEntry(sheet, range);
                    // Storing the entry before the visit lets a nested reference to the same range
                    // find it fresh and uncached instead of visiting again.
                    this.entries.put(key, created);
                    Object state = this.createState();
                    if (sheet != this.frame.sheetIndex) {
                        this.frame.selectSheet(sheet);
                    }

                    // When the range covers the target cell, the reference counts as found
                    // whatever the visit reports; inRecursion lets matches recognise the target
                    // during the walk.
                    if (sheet == this.level && range.contains(this.type, this.kind)) {
                        this.inRecursion = true;
                        this.frame.cells.visitRange(range, range.firstRow, range.firstColumn, this, false, false);
                        found = true;
                    } else {
                        this.inRecursion = false;
                        // matched is cleared so that it reflects this visit alone, and set again
                        // afterwards so that an earlier match is kept.
                        boolean wasMatched = this.matched;
                        this.matched = false;
                        this.frame.cells.visitRange(range, range.firstRow, range.firstColumn, this, false, false);
                        found = this.matched;
                        if (wasMatched) {
                            this.matched = true;
                        }
                    }

                    this.inRecursion = savedRecursion;
                    // Only a matching visit is cached as a hit; otherwise the entry stays as a
                    // known miss.
                    created.fresh = false;
                    if (found) {
                        created.cached = true;
                        created.result = this.copyState(state);
                    }
                }
            }
        } else {
            // The span runs from the low 16 bits of row to those of column; e.g. 1..3 checks
            // sheets 1, 2 and 3.
            firstSheet = external.row & '\uffff';
            lastSheet = external.column & '\uffff';
            if (reference.isSingleCell()) {
                // When the target cell lies in the span, the target's own sheet counts without a
                // lookup; every sheet in the span is still checked.
                if (reference.getRow() == this.type && reference.getColumn() == this.kind && this.level >= firstSheet && this.level <= lastSheet) {
                    while(firstSheet <= lastSheet) {
                        if (firstSheet == this.level || this.matchesAt(firstSheet, reference.getRow(), reference.getColumn())) {
                            found = true;
                        }

                        ++firstSheet;
                    }
                } else {
                    while(firstSheet <= lastSheet) {
                        if (this.matchesAt(firstSheet, reference.getRow(), reference.getColumn())) {
                            found = true;
                        }

                        ++firstSheet;
                    }
                }
            } else {
                boolean matchedBefore = this.matched;
                this.matched = false;
                this.inRecursion = false;
                CellRange range = reference.toCellRange();
                String rangeKey = keyOf(range);
                // Computed once, since the range is the same on every sheet of the span.
                boolean containsSelf = range.contains(this.type, this.kind) && this.level >= firstSheet && this.level <= lastSheet;

                while(firstSheet <= lastSheet) {
                    String key = firstSheet + "!" + rangeKey;
                    Object cached = this.entries.get(key);
                    if (cached != null) {
                        entry =(CacheEntry) cached;
                    } else {
                        entry = this.findEntry(firstSheet, range);
                    }

                    if (entry == null) {
                        entry = new SelectorMatcher.CacheEntry(firstSheet, range);
                        this.entries.put(key, entry);
                        Object state = this.createState();
                        boolean wasMatched = this.matched;
                        this.matched = false;
                        if (firstSheet != this.frame.sheetIndex) {
                            this.frame.selectSheet(firstSheet);
                        }

                        // On the target's own sheet the visit counts as matched whatever the cells
                        // report.
                        if (containsSelf && firstSheet == this.level) {
                            this.inRecursion = true;
                            this.frame.cells.visitRange(range, range.firstRow, range.firstColumn, this, false, false);
                            this.inRecursion = false;
                            this.matched = true;
                        } else {
                            this.frame.cells.visitRange(range, range.firstRow, range.firstColumn, this, false, false);
                        }

                        entry.fresh = false;
                        // A miss restores any earlier match flag and moves on without caching a
                        // result.
                        if (!this.matched) {
                            if (wasMatched) {
                                this.matched = true;
                            }

                            ++firstSheet;
                            continue;
                        }

                        entry.cached = true;
                        entry.result = this.copyState(state);
                        found = true;
                    } else {
                        // A known miss, or an entry still being visited, is skipped for this
                        // sheet.
                        if (!entry.cached) {
                            ++firstSheet;
                            continue;
                        }

                        if (entry.result != null) {
                            if (entry.node.isSameRange(range)) {
                                this.applyResult(entry.result);
                            } else {
                                this.applyState(entry.result, range);
                            }
                        }

                        found = true;
                    }

                    ++firstSheet;
                }

                // A match flag that was set before this call is put back, since the loop cleared
                // it.
                if (matchedBefore) {
                    this.matched = true;
                }
            }
        }

        if (this.frame.sheetIndex != savedSheet) {
            this.frame.selectSheet(savedSheet);
        }

        if (found) {
            this.matched = true;
        }

        return found;
    }

    public int getType() {
        return this.type;
    }

    protected abstract void applyResult(Object state);

    // Evaluates the formula's tokens in a copied frame positioned on the given sheet.
    protected boolean matchInFrame(int sheet, ArrayValue2 value) {
        CodeCursor cursor = this.frame.newCursor();
        cursor.load(value.bytes, 0, -1);
        // An empty token stream, or one starting with type 2, is no match.
        if (cursor.hasRemaining() && cursor.peekType() != 2) {
            long[] keys = null;
            // A formula made of a single reference (type 1) is resolved to what that reference
            // points to; any token after it makes the check false.
            if (cursor.peekType() == 1) {
                Reference reference = cursor.readRef();
                if (cursor.hasRemaining()) {
                    return false;
                }

                ResolvedValue resolved = value.resolve(this.frame.workbook.get(sheet).getCells(), reference.getRow(), reference.getColumn());
                if (resolved == null || !resolved.isValid()) {
                    return false;
                }

                // For a range result, each slot is packed with the sheet into a key, e.g. 3 rows
                // by 4 columns give 12 keys, and applyBits runs before the resolved code is
                // evaluated.
                if (resolved.isRange()) {
                    CellRange range = resolved.getRange();
                    int count = range.rowCount() * range.columnCount();
                    int[] indices = new int[count];
                    SlotIndexCollector collector = new SlotIndexCollector(indices);
                    this.frame.workbook.get(sheet).getCells().visitRange(range, range.firstRow, range.firstColumn, collector, false, false);
                    keys = new long[count];
                    for (int n = 0; n < count; n++) {
                        keys[n] = ArrayValue2.packKey(sheet, indices[n]);
                    }

                    this.applyBits(keys);
                    value = resolved;
                }

                // The resolved value's own code is evaluated instead of the reference token.
                cursor.load(((CompiledValue) resolved).getCode(), 0, -1);
            }

            // The tokens run on a copy of the frame, so selecting the sheet and entering the value
            // leave the caller's frame unchanged; the original is restored afterwards.
            EvalContext saved = this.frame;
            EvalContext copy = new EvalContext(saved);
            this.frame = copy;
            if (sheet != copy.sheetIndex) {
                copy.selectSheet(sheet);
            }

            this.frame.enter(value);
            boolean found = this.runVisitor(cursor);
            if (keys != null) {
                this.finishBits(keys, found);
            }

            this.frame = saved;
            return found;
        }

        return false;
    }

    /**
     * Nested names call this again with their own cursor, so the caller's found becomes true if
     * any token stream reached the target.
     */
    boolean runVisitor(CodeCursor cursor) {
        SelectorMatcher.MatchVisitor visitor = new SelectorMatcher.MatchVisitor(this, cursor);
        cursor.run(visitor);
        return visitor.found;
    }

    public int getKind() {
        return this.kind;
    }

    /**
     * References of every form go to matchCursor, and names are expanded by running their stored
     * tokens through runVisitor; each visit method returns false and only records hits in found.
     */
    private class MatchVisitor extends ForwardingListener {

        boolean found = false;

        private final SelectorMatcher owner;

        MatchVisitor(SelectorMatcher owner, CodeCursor cursor) {
            super(cursor);
            this.owner = owner;
        }

        @Override
        public boolean visitRef() {
            if (this.owner.matchCursor(this.target.readRef())) {
                this.found = true;
            }

            return false;
        }

        @Override
        public boolean visitName() {
            // Names that do not resolve in the workbook are skipped.
            Key name = this.target.readName(this.owner.frame.createRoot());
            if (name.getRef().isUnresolved(this.owner.frame.workbook)) {
                return false;
            } else {
                CodeCursor cursor = this.owner.frame.newCursor();
                cursor.load(name.getRef().payload, 0, -1);
                if (this.owner.runVisitor(cursor)) {
                    this.found = true;
                }

                return false;
            }
        }

        @Override
        public boolean visitRefN() {
            // Relative tokens use the frame's line and column as their base.
            if (this.owner.matchCursor(this.target.readRelativeRef(this.owner.frame.line, this.owner.frame.column))) {
                this.found = true;
            }

            return false;
        }

        @Override
        public boolean visitAreaN() {
            if (this.owner.matchCursor(this.target.readRelativeArea(this.owner.frame.line, this.owner.frame.column))) {
                this.found = true;
            }

            return false;
        }

        @Override
        public boolean visitArea() {
            if (this.owner.matchCursor(this.target.readArea())) {
                this.found = true;
            }

            return false;
        }

        @Override
        public boolean visitNameX() {
            Key name = this.target.readNameX(this.owner.frame.createRoot());
            // External names are followed only when they are absolute and resolved.
            if (!name.isRelative() && !name.getRef().isUnresolved(this.owner.frame.workbook)) {
                CodeCursor cursor = this.owner.frame.newCursor();
                cursor.load(name.getRef().payload, 0, -1);
                if (this.owner.runVisitor(cursor)) {
                    this.found = true;
                }

                return false;
            } else {
                return false;
            }
        }

        @Override
        public boolean visitRef3d() {
            // 3-D tokens read their sheet part through the frame.
            if (this.owner.matchCursor(this.target.readRef3d(this.owner.frame))) {
                this.found = true;
            }

            return false;
        }

        @Override
        public boolean visitArea3d() {
            if (this.owner.matchCursor(this.target.readArea3d(this.owner.frame))) {
                this.found = true;
            }

            return false;
        }
    }

    private class CacheEntry {
        /**
         * result is the copied state of a matching visit, cached marks that the visit matched,
         * fresh stays true until the entry's own visit ends, node is the range and index the
         * sheet.
         */
        Object result;
        boolean cached = false;
        boolean fresh = true;
        CellRange node;
        int index;

        CacheEntry(int index, CellRange node) {
            this.node = node;
            this.index = index;
        }
    }


}
