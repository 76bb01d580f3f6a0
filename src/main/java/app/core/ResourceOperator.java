/*
 * Charstring operator that pops an integer operand and calls that global subroutine; shared
 * through INSTANCE.
 */
package app.core;

final class ResourceOperator extends OperatorFactory {
    public static ResourceOperator INSTANCE = new ResourceOperator();

    @Override
    public final void apply(CharStringInterpreter stack) {
        stack.callGlobalSubr(stack.popOperand().getInteger());
    }
}
