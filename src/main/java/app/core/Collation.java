package app.core;

import java.text.Collator;
import java.util.Comparator;

/**
 * Culture-aware string ordering by the collator of the current default locale. The case-blind
 * comparers use secondary strength, which tells accents apart but not case.
 */
public final class Collation
{
    private Collation()
    {
    }

    /** A new collator for the current default locale, with tertiary strength. */
    public static Collator getCollator()
    {
        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.TERTIARY);
        return collator;
    }

    /** Compares by {@link #getCollator()}. */
    public static Comparator<String> collatedComparer()
    {
        final Collator collator = getCollator();
        return (a, b) -> collator.compare(a, b);
    }

    /** Compares by the current locale's collator, ignoring case. */
    public static Comparator<String> collatedIgnoreCaseComparer()
    {
        final Collator collator = Collator.getInstance();
        collator.setStrength(Collator.SECONDARY);
        return (a, b) -> collator.compare(a, b);
    }

    /** Same as {@link #collatedComparer()}. */
    public static Comparator<String> defaultComparer()
    {
        return collatedComparer();
    }

    /** Same as {@link #collatedIgnoreCaseComparer()}. */
    public static Comparator<String> defaultIgnoreCaseComparer()
    {
        return collatedIgnoreCaseComparer();
    }
}
