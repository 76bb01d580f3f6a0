package app.core;

/**
 * Decides which events of a {@link TokenStream} a filtering reader stops on.
 */
public interface TokenFilter {

    /** Whether the reader's current event is passed on. */
    boolean accept(TokenStream reader);
}
