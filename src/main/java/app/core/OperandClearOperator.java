/*
 * When at least two operands are given, they are passed to OddIndexFilter. One byte per 8 stems,
 * rounded up, is then read from the charstring and discarded; 9 stems skip 2 bytes.
 */
package app.core;

import java.util.ArrayList;

final class OperandClearOperator extends MinCountPathOp
{
    public static OperandClearOperator INSTANCE;
    
    @Override
    public final void process(final CharStringInterpreter charStringInterpreter, final ArrayList<FixedPoint> list) {
        if (list.size() >= 2) {
            OddIndexFilter.INSTANCE.process(charStringInterpreter, list);
        }
        for (int i = 0; i < MathUtil.ceilDiv(charStringInterpreter.getStemCount(), 8); ++i) {
            charStringInterpreter.readByte();
        }
    }
    
    static {
        OperandClearOperator.INSTANCE = new OperandClearOperator();
    }
}
