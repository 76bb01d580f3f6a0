/*
 * Stack operator that pops one fixed-point operand, takes the absolute value of its raw integer
 * form and pushes the result back as a fixed-point value.
 */
package app.core;

/**
 * abs(number) -> (result)
 */
final class AbsLengthOp extends OperatorFactory {
    public static AbsLengthOp INSTANCE = new AbsLengthOp();

    @Override
    public final void apply(CharStringInterpreter interpreter) {
        FixedPoint operand0 = interpreter.popOperand();
        long raw = operand0.getRaw();
        long result = Math.abs(raw);
        interpreter.pushOperand(FixedPoint.fromRaw((int) result));
    }
}
