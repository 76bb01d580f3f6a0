package app.core;

import java.util.ArrayList;

/**
 * Operation that adds half of its operands to the stem count.
 */
final class OddIndexFilter extends MinCountPathOp {
    public static OddIndexFilter INSTANCE = new OddIndexFilter();

    /**
     * Adds to stemCount.
     */
    @Override
    public final void process(CharStringInterpreter opStack, ArrayList<FixedPoint> operands) {
        // Each stem takes two operands. Integer division drops an odd remainder, so 5 operands add
        // 2.
        opStack.setStemCount(opStack.getStemCount() + (operands.size() / 2));
    }

    protected final boolean isOdd(int num) {
        // Java's % keeps the sign, so negative odd numbers return false.
        return num % 2 == 1;
    }
}
