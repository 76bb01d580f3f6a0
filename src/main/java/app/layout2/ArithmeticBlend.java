/*
 * Supplies FloatOperation's four operations with fixed formulas: add yields the right operand,
 * subtract the sum of both, multiply left plus half of right, and divide the left operand.
 */
package app.layout2;

final class ArithmeticBlend extends FloatOperation {
    public ArithmeticBlend(boolean isSmall) {
        super(isSmall);
    }

    @Override
    protected final float add(float left, float right) {
        return right;
    }

    @Override
    protected final float subtract(float left, float right) {
        return left + right;
    }

    @Override
    protected final float multiply(float left, float right) {
        return left + right / 2.0f;
    }

    @Override
    protected final float divide(float left, float right) {
        return left;
    }

}
