/*
 * Orders value spans by end times 1000 plus start times 100, and among equal keys puts the longer
 * span first.
 */
package app.layout2;

import java.util.Comparator;

final class KeyComparator implements Comparator
{
    private static int compareKeys(ValueSpan a, ValueSpan b)
    {
        // Each span's length is added on the other span's side. Example: equal end 1 and start 0
        // with lengths 5 and 2 give 1002 - 1005 = -3, so the length-5 span sorts first.
        return a.getEnd() * 1000 + a.getStart() * 100 + b.getLength()
            - (b.getEnd() * 1000 + b.getStart() * 100 + a.getLength());
    }

    @Override
    public final int compare(Object a, Object b)
    {
        return compareKeys((ValueSpan)a, (ValueSpan)b);
    }
}
