/*
 * Path operator that turns its operands into line segments, one per (x, y) pair, passed to the
 * interpreter's callback.
 */
package app.core;

import java.util.ArrayList;

final class LinePairPathOp extends MinCountPathOp
{
    public static LinePairPathOp instance = new LinePairPathOp();

    @Override
    protected final int minimumSize()
    {
        return 2;
    }

    @Override
    public final void process(CharStringInterpreter operands, ArrayList<FixedPoint> data)
    {
        // With no callback set, the operands are ignored.
        if (operands.getCallbackState() == null) {
            return;
        }

        int i = 0;
        do
        {
            int index = i + 1;

            // Stops when no complete pair remains, so an odd trailing value is dropped; for
            // example, 5 values draw 2 lines.
            if (index < data.size())
            {
                double x = data.get(i).toDouble();
                i = index + 1;

                double y = data.get((index)).toDouble();

                operands.getCallbackState().lineTo(x, y);
            }
            else
                break;

        }while (true);
    }
}
