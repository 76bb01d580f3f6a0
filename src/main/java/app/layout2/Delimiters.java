package app.layout2;

/**
 * Single-character delimiter strings.
 */
final class Delimiters {

    /**
     * Open-parenthesis character {@code '('}.
     */
    static String openParen = Character.toString('(');

    /**
     * Backspace character {@code '\b'}.
     */
    static String backspace = Character.toString('\b');
}
