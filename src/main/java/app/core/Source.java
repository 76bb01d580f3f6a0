package app.core;

/**
 * Supplies the space available for successive lines of a paragraph (the first line may differ
 * from the rest).
 */
interface Source {

    /** The width available for the next line. */
    double nextValue();
}
