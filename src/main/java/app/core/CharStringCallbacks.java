package app.core;

/**
 * Receives what a {@link CharStringInterpreter} meets while it runs a Type 2 charstring: the
 * subroutines called, the path drawn, an accented-character (seac) result and the end.
 */
interface CharStringCallbacks {
    /**
     * A local subroutine was entered; index is the biased index into the local table.
     */
    void onLocalSubr(int index);

    /**
     * A global subroutine was entered; index is the biased index into the global table.
     */
    void onGlobalSubr(int index);

    /**
     * The charstring ended (endchar or the end of its data).
     */
    void onEnd();

    /**
     * The path the drawing operators add to; null when no path is built.
     */
    PathBuilder2 getState();

    /**
     * The charstring describes an accented character made of two other glyphs.
     */
    void applyResult(CharStringResult result);
}
