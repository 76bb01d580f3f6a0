/*
 * Char string operator handler that reads its arguments from the top of the operand list. It turns
 * the last four operands into a CharStringResult, the first two as double offsets and the last two
 * as integer base and accent codes, with side bearing zero. The interpreter then applies that
 * result. The shared instance serves every use.
 */
package app.core;

import java.util.ArrayList;

final class CubicSegmentFactory extends MinCountPathOp {
    public static CubicSegmentFactory instance = new CubicSegmentFactory();

    @Override
    public final void process(CharStringInterpreter stack, ArrayList<FixedPoint> operands) {
        // Uses the last four operands; with fewer the char string just ends.
        if (operands.size() < 4) {
            stack.endCharString();
            return;
        }
        CharStringResult result = new CharStringResult();
        result.setAdx(operands.get(operands.size() - 4).toDouble());
        result.setAdy(operands.get(operands.size() - 3).toDouble());
        result.setBaseChar(operands.get(operands.size() - 2).getInteger());
        result.setAccentChar(operands.get(operands.size() - 1).getInteger());
        result.setSideBearing(0.0d);
        stack.applyResult(result);
    }

    protected final boolean isCubic(int i) {
        // True only for 1 and 5; every other value, including 0, gives false.
        return i != 1 ? i == 5 : true;
    }
}
