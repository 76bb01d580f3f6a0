package app.layout;

/**
 * The state of one formula evaluation: the cell being evaluated (row, column), the render context
 * of the sheet, the evaluation mode and the flags the evaluators read and set while they walk a
 * formula -- whether arrays are evaluated element by element, whether dependencies are tracked
 * (and which ones were met, dependencyFlags), whether results may be cached, and so on. The
 * evaluators share one context and change its fields directly.
 */
final class EvalContext extends ValueState {
    /** 100-nanosecond ticks (CalendarDate's unit) in one day. */
    private static final double TICKS_PER_DAY = 864000000000.0;

    /** The render context of the sheet the formula belongs to. */
    RenderContext renderContext;
    /** The workbook the formula is evaluated in. */
    Workbook2 workbook;
    /** The options of the evaluation pass (strictness, caching, tracing). */
    EvalFlags options;

    /** The sheet and the cell whose formula is evaluated, and the cells of that sheet. */
    Sheet sheet;
    Cell cell;
    CellFactory cells;

    /**
     * Lotus-compatible comparisons: text and booleans compared with numbers are converted
     * instead of ranking by type.
     */
    boolean typeCoercion;

    /** The cell being evaluated. */
    int row;
    int column;
    short col;
    /** The last row and column of the sheet. */
    short maxRow;
    int maxCol;
    int sheetIndex;
    /** The cell and sheet a nested step works on (a criteria cell, an element of an array ...). */
    int currentRow;
    int currentColumn;
    int currentIndex;
    int currentSheet;
    int rowIndex;
    int colIndex;
    int editorContext;
    /** The tops of the operand and local stacks of the running formula, and its frame. */
    int stackTop;
    int localTop;
    FrameDefinition frame;

    /** The area the formula applies to (an array formula's range), or null for a single cell. */
    CellRange range;
    /** The area the evaluation is bound to (implicit intersection); ownsBounds says it was set here. */
    CellRange bounds;
    /** The range of the shared or array formula the cell belongs to, and its top-left origin. */
    CellRange formulaRange;
    CellRange origin;
    /** The part of the sheet that is shown (print area or used range). */
    CellRange visibleRange;

    /** The evaluation mode the caller asked for, and the mode of the current step. */
    int mode;
    int evalMode;
    int evaluationMode;
    int stateFlags;
    int conditionBits;
    int callerType;
    /** The object that started the evaluation (a conditional format, a data table ...). */
    Object caller;
    Object current;
    int depth;
    int nesting;
    int savedDepth;

    /**
     * The kinds of dependency met while evaluating (volatile functions, references ...); cleared
     * before an argument is evaluated and merged back afterwards (restoreDependencyFlags).
     */
    int dependencyFlags;
    boolean trackDependencies;

    boolean arrayEvaluation;
    boolean arrayMode;
    boolean scalarMode;
    boolean tableMode;
    boolean transposed;
    boolean autoResolve;
    boolean recording;
    boolean cacheEnabled;
    boolean cacheable;
    boolean skipCache;
    boolean nested;
    boolean evaluatingRoot;
    boolean placing;
    boolean positioned;
    boolean ownsBounds;
    boolean suppressed;
    boolean skipEvaluation;
    boolean fastPath;
    boolean fallbackAllowed;
    boolean keepReferences;
    boolean strict;
    boolean forceCursor;
    boolean cursorAllowed;
    boolean wantsCursor;
    boolean disableOptimization;
    /** Set for a reduced evaluation in which type-96 (array) operands are not compiled to optimized grids. */
    boolean limitedMode;
    /**
     * The extern-sheet position of the current sheet (own book, first = last = the sheet): what a
     * reference without a sheet part reads. Set with the sheet.
     */
    TreeNode2 defaultRef;
    /** Where the decoded formula's extra data (array constants) starts in its bytes. */
    int startOffset;
    /** The record type and owner setKey stored. */
    int keyType;
    Object key;
    /** The token cursor getCursor hands out; not shared with nested contexts. */
    private CodeCursor cursor;
    boolean optimize;
    boolean expandSpan;
    boolean inSharedRange;
    boolean dirty;
    boolean enabled;

    /** The render context was made for this context (the stand-alone constructors), so release clears it. */
    private boolean ownsRenderContext;

    /** The conditional-format rule being evaluated (its formulas are relative to its range); set by setParent. */
    ParentEntry currentParent;

    EvalContext() {
    }

    /**
     * A context evaluating in renderContext (another sheet's or workbook's render state), with its
     * options.
     */
    EvalContext(RenderContext renderContext) {
        this.renderContext = renderContext;
        this.options = renderContext.options;
    }

    /**
     * A stand-alone frame over the workbook host: its own render context in the given mode and
     * with the given options (formula decoding, conditional formats, highlight layers).
     */
    EvalContext(Context2 host, int mode, EvalFlags options) {
        this(new RenderContext(host, mode, options));
        this.workbook = host.getWorkbook();
        this.mode = mode;
        this.ownsRenderContext = true;
    }

    /** A stand-alone frame, as above, positioned on sheet. */
    EvalContext(Sheet sheet, int mode, EvalFlags options) {
        this(sheet.getWorkbook().getContext(), mode, options);
        this.setSheet(sheet);
    }

    /**
     * A context for a nested evaluation (a criteria cell, another sheet, one cell of an area): it
     * starts as a copy of outer's state, which the nested step then changes without touching outer.
     */
    EvalContext(EvalContext outer) {
        this.owner = outer.owner;
        this.renderContext = outer.renderContext;
        this.workbook = outer.workbook;
        this.options = outer.options;
        this.sheet = outer.sheet;
        this.cell = outer.cell;
        this.cells = outer.cells;
        this.typeCoercion = outer.typeCoercion;
        this.row = outer.row;
        this.column = outer.column;
        this.col = outer.col;
        this.maxRow = outer.maxRow;
        this.maxCol = outer.maxCol;
        this.sheetIndex = outer.sheetIndex;
        this.currentRow = outer.currentRow;
        this.currentColumn = outer.currentColumn;
        this.currentIndex = outer.currentIndex;
        this.currentSheet = outer.currentSheet;
        this.rowIndex = outer.rowIndex;
        this.colIndex = outer.colIndex;
        this.editorContext = outer.editorContext;
        this.stackTop = outer.stackTop;
        this.localTop = outer.localTop;
        this.frame = outer.frame;
        this.range = outer.range;
        this.bounds = outer.bounds;
        this.formulaRange = outer.formulaRange;
        this.origin = outer.origin;
        this.visibleRange = outer.visibleRange;
        this.mode = outer.mode;
        this.evalMode = outer.evalMode;
        this.evaluationMode = outer.evaluationMode;
        this.stateFlags = outer.stateFlags;
        this.conditionBits = outer.conditionBits;
        this.callerType = outer.callerType;
        this.caller = outer.caller;
        this.current = outer.current;
        this.depth = outer.depth;
        this.nesting = outer.nesting;
        this.savedDepth = outer.savedDepth;
        this.dependencyFlags = outer.dependencyFlags;
        this.trackDependencies = outer.trackDependencies;
        this.arrayEvaluation = outer.arrayEvaluation;
        this.arrayMode = outer.arrayMode;
        this.scalarMode = outer.scalarMode;
        this.tableMode = outer.tableMode;
        this.transposed = outer.transposed;
        this.autoResolve = outer.autoResolve;
        this.recording = outer.recording;
        this.cacheEnabled = outer.cacheEnabled;
        this.cacheable = outer.cacheable;
        this.skipCache = outer.skipCache;
        this.nested = outer.nested;
        this.evaluatingRoot = outer.evaluatingRoot;
        this.placing = outer.placing;
        this.positioned = outer.positioned;
        this.ownsBounds = outer.ownsBounds;
        this.currentParent = outer.currentParent;
        this.suppressed = outer.suppressed;
        this.skipEvaluation = outer.skipEvaluation;
        this.fastPath = outer.fastPath;
        this.fallbackAllowed = outer.fallbackAllowed;
        this.keepReferences = outer.keepReferences;
        this.strict = outer.strict;
        this.forceCursor = outer.forceCursor;
        this.cursorAllowed = outer.cursorAllowed;
        this.wantsCursor = outer.wantsCursor;
        this.disableOptimization = outer.disableOptimization;
        this.limitedMode = outer.limitedMode;
        this.defaultRef = outer.defaultRef;
        this.optimize = outer.optimize;
        this.expandSpan = outer.expandSpan;
        this.inSharedRange = outer.inSharedRange;
        this.dirty = outer.dirty;
        this.enabled = outer.enabled;
        this.parentContext = outer.parentContext;
        this.clipContext = outer.clipContext;
        this.settings = outer.settings;
        this.textOption.exact = outer.textOption.exact;
    }

    /**
     * Starts collecting the dependencies of one argument; the caller saved dependencyFlags before.
     */
    void clearDependencyFlags() {
        this.dependencyFlags = 0;
    }

    /**
     * Merges the dependencies saved before an argument back into those the argument added, so the
     * caller depends on both.
     */
    void restoreDependencyFlags(int saved) {
        this.dependencyFlags |= saved;
    }

    /**
     * Moves the evaluation to another sheet (a reference into it is being read).
     */
    /**
     * Sets both reuse bits of conditionBits (1 and 2: a buffered criteria result may be reused for
     * the next cells of the formula range); the criteria then clear the bits they cannot keep.
     */
    void initConditionBits() {
        this.conditionBits = 3;
    }

    /** Releases the frame's render context (its tables and pools); the frame is not used after. */
    void close() {
        this.renderContext.clear();
    }

    /**
     * Ends a context made for one job (a conditional-format lookup, a renderer's evaluation): a
     * stand-alone context clears the render context it made; a copy sharing another context's
     * render context leaves it to that context.
     */
    void release() {
        if (this.ownsRenderContext) {
            this.renderContext.clear();
        }
    }

    /**
     * Makes rule the conditional-format rule being evaluated; the shared context is reused for
     * the next rule without copying.
     */
    void setParent(ParentEntry rule) {
        this.currentParent = rule;
    }

    /**
     * Drops what the previous evaluation left in a reused context (its nesting, caller, flags and
     * rule), so the next cell starts as a fresh evaluation on the same sheet and render context.
     */
    void clearState() {
        this.depth = 0;
        this.nesting = 0;
        this.savedDepth = 0;
        this.stateFlags = 0;
        this.conditionBits = 0;
        this.dependencyFlags = 0;
        this.caller = null;
        this.callerType = 0;
        this.current = null;
        this.currentParent = null;
    }

    /**
     * Keys the frame by the record it decodes: the record type and the owner object (kept for the
     * frame's users; no lookup depends on them here).
     */
    void setKey(int recordType, Object key) {
        this.keyType = recordType;
        this.key = key;
    }

    /** A printer of formulas in the plain form (code 0) of the workbook this evaluation runs in. */
    FormulaPrinter formatSettings() {
        return new FormulaPrinter(this.renderContext.host, 0);
    }

    /** Moves the evaluation to the sheet at index of the workbook. */
    void selectSheet(int index) {
        this.setSheet(this.workbook.get(index));
    }

    /**
     * A new cursor over formula tokens in the format of this evaluation: the older binary format
     * when the context is resolved, the newer one otherwise (as FrameAnalyzer picks them).
     */
    CodeCursor newCursor() {
        return this.isResolved() ? new ByteDecoder() : new StreamDecoder();
    }

    /** The frame's own token cursor, made on first use and reloaded by each user. */
    CodeCursor getCursor() {
        if (this.cursor == null) {
            this.cursor = this.newCursor();
        }
        return this.cursor;
    }

    /** Moves the evaluation to sheet (a copied context resolving a block of another sheet). */
    void switchSheet(Sheet sheet) {
        this.setSheet(sheet);
    }

    void setSheet(Sheet sheet) {
        this.sheet = sheet;
        this.sheetIndex = sheet.getIndex();
        this.defaultRef = new TreeNode2(sheet.getWorkbook().getSelfIndex(), this.sheetIndex, this.sheetIndex);
    }

    /**
     * The value of operand in this evaluation: references, names and pending results are read,
     * plain values stay as they are.
     */
    Operand resolve(Operand operand) {
        return operand.resolve(this);
    }

    /** The kind of state: 3, a formula evaluation (the analyzers read the context from it). */
    @Override
    public int countChildren() {
        return 3;
    }

    /** The workbook context the formula is evaluated in. */
    @Override
    public Context2 createRoot() {
        return this.renderContext.host;
    }

    @Override
    public Workbook2 getItems() {
        return this.workbook;
    }

    /**
     * Whether the workbook's formulas are in the older binary format (file format 5): 16-bit rows
     * and 8-bit columns (ArrowMover's 65535/255 limits), the older token cursor (newCursor,
     * FrameAnalyzer) and built-in function ids up to 476 only (FrameAnalyzer).
     */
    @Override
    public boolean isResolved() {
        return createRoot().getFileFormat() == 5;
    }

    boolean allowsTypeCoercion() {
        return this.typeCoercion;
    }

    /**
     * A context for a nested step that must not change this one (an argument compiled on its own):
     * a copy of this state, marked nested.
     */
    EvalContext nested() {
        EvalContext inner = new EvalContext(this);
        inner.nested = true;
        return inner;
    }

    /**
     * Moves the evaluation to the cell of formula (a formula met while reading another cell): its
     * row and column become the cell being evaluated.
     */
    void enter(ArrayValue2 formula) {
        this.row = formula.row;
        this.column = formula.column;
        this.col = (short) formula.column;
        this.current = formula;
    }

    /**
     * Opens a cache scope for a cached call-site plan: the results evaluated from here on belong to
     * the current depth. The caller saved savedDepth before and closes the scope with restore.
     */
    void resetCaches() {
        this.savedDepth = this.depth;
    }

    /** Closes the cache scope opened by resetCaches: savedDepth is the value saved before it. */
    void restore(int savedDepth) {
        this.savedDepth = savedDepth;
    }

    /** Puts back the state flags saved before a recording step cleared some of them. */
    void restoreState(int savedState) {
        this.stateFlags = savedState;
    }

    /**
     * Appends where the evaluation is, " in Sheet1!B3", to a log message (nothing without a sheet).
     */
    void appendLocation(StringBuilder b) {
        if (this.sheet == null) {
            return;
        }
        b.append(" in ").append(this.sheet.getName()).append('!');
        CellReferences.appendCell(b, this.row, this.column);
    }

    /**
     * The serial number of date in the workbook's date system: days since the epoch of the render
     * context (1899-12-30, or 1904-01-01 for a 1904 workbook), the time of day as the fraction.
     */
    double toSerial(CalendarDate date) {
        return (date.getState() - this.renderContext.epoch.getState()) / TICKS_PER_DAY;
    }

    /**
     * Traces a formula read before it was calculated (it then reads as 0): while the options'
     * trace is active, the cell is written to the trace log.
     */
    void trackBlock(Sheet sheet, ArrayValue2 block) {
        StringBuilder b = new StringBuilder("Read before calculation: ");
        b.append(sheet.getName()).append('!');
        CellReferences.appendCell(b, block.row, block.column);
        app.text.codec.ExceptionFormatter.trace(b.toString());
    }

    /** date as a number value: its serial number in the workbook's date system. */
    Operand dateValue(CalendarDate date) {
        return new NumberValue2(toSerial(date));
    }

    /** The date of a serial number (a Double, or any Number) in the workbook's date system. */
    CalendarDate toDate(Object serial) {
        return this.renderContext.epoch.addDays(((Number) serial).doubleValue());
    }

    /**
     * Whether value is a date serial the workbook can hold: 0 (the base date) up to 2958465
     * (9999-12-31).
     */
    boolean isValidIndex(double value) {
        return value >= 0 && value < 2958466;
    }

    /**
     * The context this one was made for (a composite grid's own context takes its caller's), and
     * the area its results are clipped to; neither is set by default.
     */
    EvalContext parentContext;
    CellRange clipContext;

    /**
     * Whether the evaluation started afresh (not resumed after a circular move was met): a fresh
     * frame marks a cycle without asking the options' filter.
     */
    boolean isFresh;

    /**
     * The workbook's text-matching option for lookups: when exact, a text key is always matched
     * exactly, even where the lookup asks for the approximate match.
     */
    final TextOption textOption = new TextOption();

    /**
     * The window an array evaluation moves relative views over (MatrixView reads it as codec,
     * MatrixFiller as span: one window), and the current offsets of the evaluated row (forward)
     * and column (backward) within it.
     */
    final FlagCodec codec = new FlagCodec();
    final FlagCodec span = this.codec;
    int forwardScale;
    int backwardScale;

    /**
     * Before the cursors of a range are built while recording: the pending tokens of the render
     * context that are done, or whose ranges hold nothing any more, are dropped, so the recorded
     * cursors do not wait on them. Tokens still waiting are kept.
     */
    void flushPending() {
        this.renderContext.clearPending(-1);
    }

    /** The settings of the workbook the formula is evaluated in (its styles, options, date system). */
    SectionInfo getSettings() {
        return createRoot().getSettings();
    }

    /** The workbook's date system: 1 for the 1904 system, 0 for the 1900 one. */
    int getDateSystem() {
        return this.renderContext.epoch == FlagValue.date1904Epoch ? 1 : 0;
    }

    /**
     * The value of the cell at row, column of the sheet an extern-sheet entry names (its first
     * sheet, es.row): a table column read at the formula's own row ("this row").
     */
    Operand readCell(TreeNode2 es, int row, int column) {
        return ArgumentHelper.evaluateCell(this.workbook.get(es.row & 0xFFFF).getCells(), row, column, false, this);
    }

    /**
     * Ends one job on a context shared between jobs (a sheet's conditional-format lookups, a pivot
     * layout): the state the job left (nesting, caller, flags, rule) is dropped; the render context
     * stays for the next job.
     */
    void finish() {
        this.clearState();
    }

    /**
     * The criteria-range results kept for the windows of shared and array formulas
     * (FloatPlacement): the placement registry and the result grids it lays windows out over.
     * Contexts copied from this one share them.
     */
    PlacementSettings settings = new PlacementSettings();

    /** The placement registry and kept result grids of an evaluation (see settings). */
    static final class PlacementSettings {
        private final CandidateSet candidates = new CandidateSet();
        final java.util.HashMap<String, Grid> fragments = new java.util.HashMap<String, Grid>();

        CandidateSet getCandidateSet() {
            return this.candidates;
        }
    }

    /** The text-matching option of lookups (see textOption). */
    static final class TextOption {
        /** Text keys always match exactly; off by default, as the lookups' own match mode rules. */
        boolean exact;

        boolean isExact() {
            return this.exact;
        }
    }
}
