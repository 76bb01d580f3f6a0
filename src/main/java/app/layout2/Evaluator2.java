/*
 * A single-method contract that computes an AbstractEncoding from an ObjectStack2.
 */
package app.layout2;

interface Evaluator2
{
    AbstractEncoding evaluate(ObjectStack2 stack);
}
