package app.layout;

/**
 * The numbers a statistics function collected from its first argument, kept per call site
 * (ArgCache.cache) so later evaluations reuse them sorted. kind says how they are kept, as
 * Operand.findIndex decides it once per call site: 0 not decided yet, 1 one array per column of the
 * formula's range, 2 one per row, 3 one array for every cell; store holds a double[] (kind 3) or
 * a double[][] by column or row (kinds 1 and 2), null until the first numbers are stored.
 */
class MemoCache {
    int kind;

    Object store;
}
