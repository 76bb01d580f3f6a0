/*
 * Three-part integer key ordered by primary, then secondary, then tertiary. Keys add component by
 * component with saturation. A key with all three parts at Integer.MAX_VALUE is the shared
 * infinite sentinel and prints as "inline".
 */
package app.layout2;

import app.core.IntComparator;

final class SortKey
{
    // A sentinel value for inline elements.
    static SortKey infinite = new SortKey(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    static SortKey zero = new SortKey(0, 0, 0);
    // The primitive position of this element.
    private int primary;
    // Compared when the primary keys are equal.
    private int secondary;
    // The tertiary key will make the last comparison.
    private int tertiary;

    SortKey(int primary, int secondary, int tertiary)
    {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    private static int saturatedAdd(int left, int right)
    {
        // Any negative sum, including overflow past Integer.MAX_VALUE, yields Integer.MAX_VALUE.
        // For example MAX_VALUE + 1 wraps negative and is pinned, so infinite plus any
        // non-negative key stays infinite.
        if (left + right < 0)
            return Integer.MAX_VALUE;
        else
            return left + right;
    }

    final int compareTo(SortKey other)
    {
        // A null key sorts below every key.
        if (other == null)
            return 1;

        int cmp = IntComparator.compare(primary, other.primary);
        if (cmp != 0)
            return cmp;

        int cmpSecondary = IntComparator.compare(secondary, other.secondary);
        if (cmpSecondary != 0)
            return cmpSecondary;

        return IntComparator.compare(tertiary, other.tertiary);
    }

    final SortKey plus(SortKey other)
    {
        return new SortKey(
            saturatedAdd(primary, other.primary),
            saturatedAdd(secondary, other.secondary),
            saturatedAdd(tertiary, other.tertiary));
    }

    @Override
    public final String toString()
    {
        return (primary == Integer.MAX_VALUE && secondary == Integer.MAX_VALUE && tertiary == Integer.MAX_VALUE)
            ? "inline"
            : primary + "." + secondary + "." + tertiary;
    }
}
