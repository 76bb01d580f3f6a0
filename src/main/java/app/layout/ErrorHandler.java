package app.layout;

/**
 * Receives the problems a reader meets in a file (unsupported format, bad values, names that
 * need fixing ...) and decides per problem whether reading goes on, possibly after correcting
 * the value, or stops with an exception.
 */
interface ErrorHandler {

    void handle(ErrorInfo error);

    /** Same as handle (TextLayout's spelling for a font substitution notice). */
    default void report(ErrorInfo error) {
        handle(error);
    }
}
