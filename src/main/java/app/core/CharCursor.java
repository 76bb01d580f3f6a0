package app.core;

/**
 * The replacement text an encoder fallback ({@link CharSourceBase}) offers for one character the
 * encoding cannot write. matches / matchesRange are asked first; when they return true, current()
 * hands out the replacement characters while length() is above 0.
 */
public abstract class CharCursor {

    /** Prepares the replacement for ch; false when ch is to be dropped without replacement. */
    public abstract boolean matches(char ch);

    /** Prepares the replacement for the surrogate pair high, low; false to drop it. */
    public abstract boolean matchesRange(char high, char low);

    /** The next replacement character, or '\0' when none is left. */
    public abstract char current();

    /** Steps back one replacement character; false when already at the start. */
    public abstract boolean isEmpty();

    /** The number of replacement characters not yet handed out. */
    public abstract int length();
}
