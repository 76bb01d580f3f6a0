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

    /** The cell being evaluated. */
    int row;
    int column;
    short col;
    /** The last row and column of the sheet. */
    short maxRow;
    int maxCol;
    int sheetIndex;

    /** The area the formula applies to (an array formula's range), or null for a single cell. */
    CellRange range;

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
