/*
 * Orders border sort keys in ascending order of one packed number.
 */
package app.layout2;

import java.util.Comparator;

final class SortKeyComparator implements Comparator
{
    private static int compareKeys(BorderSortKey k1, BorderSortKey k2)
    {
        try
        {
            LineFormat p1 = (LineFormat)k1.getFormat();
            LineFormat p2 = (LineFormat)k2.getFormat();

            // Packs level, rank, visibility and order into one number: level 2, rank 1, visible,
            // order 3 gives 2113.
            int last = k1.getLevel() * 1000 + k1.getRank() * 100 + (p1.isVisible() ? 1 : 0) * 10 + k1.getOrder();
            int current = k2.getLevel() * 1000 + k2.getRank() * 100 + (p2.isVisible() ? 1 : 0) * 10 + k2.getOrder();

            return last - current;
        }
        catch (Exception ex)
        {
            // Any exception, such as a failed cast, is rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public final int compare(Object x, Object y)
    {
        BorderSortKey k1 = (BorderSortKey)x;
        BorderSortKey k2 = (BorderSortKey)y;

        return compareKeys(k1, k2);
    }
}
