/*
 * Holds a 16.16 fixed-point number as a raw int, with 65536 raw units per 1.0. As an interpreter
 * action it pushes itself onto the operand stack. ZERO and ONE are shared constants.
 */
package app.core;

final class FixedPoint extends ActionHandler {
    public static FixedPoint ZERO;
    public static FixedPoint ONE;
    private int raw;

    static {
        FixedPoint.ZERO = FixedPoint.fromInt(0);
        FixedPoint.ONE = FixedPoint.fromInt(1);
    }

    private FixedPoint(int raw) {
        super();
        this.raw = raw;
    }

    public static FixedPoint fromDouble(double value) {
        int fixed = CoordinateCodec.toFixed(value);
        return new FixedPoint(fixed);
    }

    /**
     * Wraps a value that is already in fixed-point form, without conversion.
     */
    public static FixedPoint fromRaw(int value) {
        return new FixedPoint(value);
    }

    public static FixedPoint fromInt(int value) {
        int fixed = CoordinateCodec.toFixed(value);
        return new FixedPoint(fixed);
    }

    @Override
    public final void apply(CharStringInterpreter stack) {
        stack.pushOperand(this);
    }

    public final int getInteger() {
        // Integer division truncates toward zero: raw 98304 (1.5) gives 1, and raw -98304 gives
        // -1.
        return this.raw / 65536;
    }

    public final boolean isNonZero() {
        return this.raw != 0;
    }

    public final double toDouble() {
        // Raw 98304 gives 1.5.
        return ((double)this.raw) / 65536;
    }

    public final int getRaw() {
        return this.raw;
    }
}
