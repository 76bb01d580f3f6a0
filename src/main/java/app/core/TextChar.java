/*
 * Represents one plain pattern character, comparable by its char value and convertible to lower or
 * upper case; of() hands out shared instances for codes below 128 and new ones otherwise.
 */
package app.core;

/**
 * One plain character of a text pattern, without formatting of its own. The ASCII characters are
 * shared instances.
 */
public final class TextChar implements PatternChar {
    private static final TextChar[] ASCII = new TextChar[128];

    static {
        for (int i = 0; i < ASCII.length; i++) {
            ASCII[i] = new TextChar((char) i);
        }
    }

    private final char value;

    private TextChar(char value) {
        this.value = value;
    }

    public static TextChar of(char c) {
        // For example, of('A') (code 65) returns the cached instance each time, while of('é')
        // (code 233) builds a new one per call, so compare with equals, not ==.
        return c < ASCII.length ? ASCII[c] : new TextChar(c);
    }

    public char getValue() {
        return value;
    }

    @Override
    public char charValue() {
        return value;
    }

    @Override
    public PatternChar asLower() {
        return of(Character.toLowerCase(value));
    }

    @Override
    public PatternChar asUpper() {
        return of(Character.toUpperCase(value));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextChar && ((TextChar) o).value == value;
    }

    @Override
    public int hashCode() {
        // The char code itself, matching equals.
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
