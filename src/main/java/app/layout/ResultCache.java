package app.layout;

/**
 * What a function call keeps of its last result while dependencies are tracked (ArgCache.result):
 * the result range to hand out again as long as nothing it depends on changed.
 */
interface ResultCache {

    /** The kept result for context; null when it has to be computed again. */
    Grid restore(EvalContext context);
}
