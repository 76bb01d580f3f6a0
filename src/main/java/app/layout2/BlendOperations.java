/*
 * Overrides the four arithmetic hooks of FloatOperation with other rules: add returns b minus a,
 * subtract returns b, multiply averages both operands, divide returns a.
 */
package app.layout2;

final class BlendOperations extends FloatOperation {
    public BlendOperations(boolean swapOperands) {
        super(swapOperands);
    }

    @Override
    protected final float add(float a, float b) {
        return b - a;
    }

    @Override
    protected final float subtract(float a, float b) {
        return b;
    }

    @Override
    protected final float multiply(float a, float b) {
        return (a + b) / 2.0f;
    }

    @Override
    protected final float divide(float a, float b) {
        return a;
    }
}
