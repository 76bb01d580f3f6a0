/*
 * Pops five operands into a CharStringResult and hands it to the interpreter.
 */
package app.core;

final class HeaderOperator extends OperatorFactory {

    public static HeaderOperator INSTANCE = new HeaderOperator();

    @Override
    public final void apply(CharStringInterpreter interpreter) {
        CharStringResult result = new CharStringResult();
        // Pops run in reverse push order: the last operand pushed is the accent character and the
        // first the side bearing. All five are popped even if the interpreter has terminated.
        result.setAccentChar(interpreter.popOperand().getInteger());
        result.setBaseChar(interpreter.popOperand().getInteger());
        result.setAdy(interpreter.popOperand().toDouble());
        result.setAdx(interpreter.popOperand().toDouble());
        result.setSideBearing(interpreter.popOperand().toDouble());
        if (!interpreter.isTerminated()) {
            interpreter.applyResult(result);
        }
    }
}
