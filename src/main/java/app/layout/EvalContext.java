package app.layout;

/**
 * The state of one formula evaluation: the cell being evaluated (row, column), the render context
 * of the sheet, the evaluation mode and the flags the evaluators read and set while they walk a
 * formula -- whether arrays are evaluated element by element, whether dependencies are tracked
 * (and which ones were met, dependencyFlags), whether results may be cached, and so on. The
 * evaluators share one context and change its fields directly.
 */
final class EvalContext {
    /** The render context of the sheet the formula belongs to. */
    RenderContext renderContext;
    /** The workbook the formula is evaluated in. */
    Workbook2 workbook;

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
    /** The tops of the operand and local stacks of the running formula. */
    int stackTop;
    int localTop;

    /** The area the formula applies to (an array formula's range), or null for a single cell. */
    CellRange range;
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
    boolean optimize;
    boolean expandSpan;
    boolean inSharedRange;
    boolean dirty;
    boolean enabled;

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
}
