package app.core;

final class HeaderOperator extends OperatorFactory {

    public static HeaderOperator INSTANCE = new HeaderOperator();

    @Override
    public final void apply(CharStringInterpreter interpreter) {
        // Pops five operands in this order: two integers, then three doubles. They are popped even
        // when the interpreter is terminated, but the result is then not applied.
        Result result = new Result();
        result.setOperand1(interpreter.popOperand().getInteger());
        result.setOperand2(interpreter.popOperand().getInteger());
        result.setOperand3(interpreter.popOperand().toDouble());
        result.setOperand4(interpreter.popOperand().toDouble());
        result.setOperand5(interpreter.popOperand().toDouble());
        if (!interpreter.isTerminated()) {
            interpreter.applyResult(result);
        }
    }
}
