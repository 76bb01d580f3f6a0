package app.layout;

/**
 * Each implementation supplies its own default result for a fold.
 */
interface Aggregator {
    Expression2 getDefault();

    boolean matches(Expression2 value, boolean strict);

    Expression2 combine(Expression2 value, EvalContext2 context, boolean strict, int count);

    Expression2 apply(Expression2 value, EvalContext2 context, boolean strict);
}
