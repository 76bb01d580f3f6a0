/*
 * Static bit tests on an int of style flags.
 */
package app.core;

public final class FontFlags
{
    public static boolean isStyleEligible(final int flags)
    {
        // Needs value 1 or 2 set and value 4 clear; e.g. 2 passes and 6 fails.
        return (flags & 0b11) != 0 && isBitFourClear(flags);
    }

    private static boolean isBitFourClear(final int flags)
    {
        return (flags & 0b0100) == 0;
    }

    public static boolean isBitTwoSet(final int flags)
    {
        return (flags & 0b0010) != 0;
    }

    public static boolean isBitOneSet(final int flags)
    {
        return (flags & 0b0001) != 0;
    }
}
