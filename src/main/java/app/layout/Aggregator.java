/*
 * Declares an operand reducer contract: a default value, a match test, a counted combine step and
 * a final apply.
 */
package app.layout;

interface Aggregator {
    Operand getDefault();

    boolean matches(Operand value, boolean strict);

    Operand combine(Operand value, EvalContext context, boolean strict, int count);

    Operand apply(Operand value, EvalContext context, boolean strict);
}
