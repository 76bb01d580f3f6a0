package app.core;

/**
 * One character of a text pattern, with its lower- and upper-case forms.
 */
public interface PatternChar {

    char charValue();

    /** This character in lower case. */
    PatternChar asLower();

    /** This character in upper case. */
    PatternChar asUpper();

    /** The character as a one-character string. */
    default String textValue() {
        return String.valueOf(charValue());
    }
}
