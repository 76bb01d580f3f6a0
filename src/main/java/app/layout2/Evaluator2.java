package app.layout2;

/**
 * Computes one value from the given stack.
 */
interface Evaluator2
{
    AbstractValue evaluate(ObjectStack2 stack);
}
