package app.layout;

/**
 * A rewrite of formula token bytes that a ReferenceMapper may carry (ReferenceMapper.getRemapper):
 * ContourPoint.transform runs it on a copied formula before the references are mapped. remap
 * tells whether it rewrote the code; the rewritten code is then getResult (null when the formula
 * cannot be carried over).
 */
interface FormulaRemapper {

    /**
     * Rewrites the code in bytes from start; length is the code's length, or -1 when the code
     * begins with its own length header. Returns whether a rewritten code is available.
     */
    boolean remap(byte[] bytes, int start, int length);

    /** The code the last remap produced; null when the formula cannot be carried over. */
    byte[] getResult();
}
