package app.layout;

/**
 * The options one cell's formula is calculated with (Cell.calculate): whether the calculation is
 * recursive -- formulas the cell depends on that are not current are calculated as the cell reads
 * them -- and whether invalid input is reported (strict) rather than read leniently.
 */
class CalcOptions {
    private boolean enabled = true;
    private boolean strict;

    /** Whether the formulas the cell depends on are calculated as well (true by default). */
    boolean isEnabled() {
        return this.enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isStrict() {
        return this.strict;
    }

    void setStrict(boolean strict) {
        this.strict = strict;
    }

    /** The evaluation options of the frame a cell is calculated in. */
    EvalFlags toFlags() {
        EvalFlags flags = new EvalFlags();
        flags.enabled = true;
        flags.active = true;
        flags.strict = this.strict;
        // results may be kept in the caches; precedents that are not current are calculated as
        // they are read (the engine's own rule), so isEnabled does not change the frame
        flags.cached = true;
        return flags;
    }
}
