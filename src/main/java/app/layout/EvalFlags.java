package app.layout;

/**
 * The options one evaluation pass runs with (a render context holds them): whether results are
 * computed and cached, the initial stack size, the codec of 8-bit strings, the workbooks external
 * references are bound to, and the tracing of single cells.
 */
class EvalFlags {

    /** Whether the pass evaluates formulas (false for a context that only holds values). */
    boolean enabled;

    /** Whether results may be kept in the caches. */
    boolean cached = true;

    boolean active;

    /** Whether invalid input is reported rather than read leniently. */
    boolean strict = true;

    /**
     * Whether formulas are compiled with operand-class checks: value-class operators over ranges
     * are resolved while the formula is built (FrameAnalyzer). Off unless a caller asks for it.
     */
    boolean typeChecking;

    /** 1: results of data tables met by the pass are marked stale in the enclosing caches. */
    int mode;

    /** Initial size of the evaluation stack; negative for the default of 200 entries. */
    int size = -1;

    /** The codec of 8-bit strings, or null to derive it from the locale. */
    TextDecoder codec;

    /** The open workbooks external references are resolved against, or null. */
    Context2[] books;

    /** The tracing of one cell. */
    final Log log = new Log();

    /** The recording of the blocks a pass reads. */
    final Trace trace = new Trace();

    /**
     * Decides whether a circular chain of evaluations may stand (RenderContext.applyMove); null
     * marks every such chain.
     */
    LoopFilter filter;

    /**
     * The layers a conditional-format pass works on: the primary (the rules' styles) and the
     * secondary (the highlight layers); StyleMerger's pass sets primary only.
     */
    boolean primary;
    boolean secondary;

    /**
     * Database functions over criteria collect the matching row indexes as they are found
     * (IndexCollector) instead of aggregating the values at once.
     */
    boolean streaming;

    boolean isStrict() {
        return this.strict;
    }

    int getSize() {
        return this.size < 0 ? 200 : this.size;
    }

    /**
     * Whether other sets up an evaluation the same way: the same switches, mode and size, and the
     * same decoder, books and loop filter. The log and trace are records of a run, not settings,
     * and are not compared. A context made with these options can then be reused for other.
     */
    boolean matches(EvalFlags other) {
        return other != null && this.enabled == other.enabled && this.cached == other.cached
                && this.active == other.active && this.strict == other.strict
                && this.typeChecking == other.typeChecking && this.mode == other.mode && this.size == other.size
                && this.codec == other.codec && this.books == other.books && this.filter == other.filter
                && this.primary == other.primary && this.secondary == other.secondary
                && this.streaming == other.streaming;
    }

    /**
     * Traces the evaluation of the cell at sheet, row, column: while tracing, buffer holds one '|'
     * per level of the evaluation stack.
     */
    static final class Log {
        int sheet = -1;
        int row = -1;
        int column = -1;
        final StringBuilder buffer = new StringBuilder();
        private boolean enabled;
        private boolean tracing;

        boolean isEnabled() {
            return this.enabled;
        }

        void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        boolean isTracing() {
            return this.tracing;
        }

        void setTracing(boolean tracing) {
            this.tracing = tracing;
        }
    }

    /**
     * While active, the evaluation records the cell blocks it reads (EvalContext.trackBlock).
     */
    static final class Trace {
        boolean active;
    }
}
