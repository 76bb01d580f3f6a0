package app.layout2;

/**
 * The character sets the plain-text list detection (FormatDetector2) reads numbering markers
 * with: the letters of letter numbering and the digits of roman numbering.
 */
final class ParenChars {
    private ParenChars() {
    }

    /** Lower-case letter numbering: a to z, each followed by the next. */
    static final char[] DEFAULT = "abcdefghijklmnopqrstuvwxyz".toCharArray();

    /** Upper-case letter numbering: A to Z. */
    static final char[] openChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /** The lower-case roman digits of a roman marker closed by a parenthesis, as in "iv)". */
    static final char[] CLOSING = "ivxlcdm".toCharArray();

    /** The upper-case roman digits of a roman marker closed by a dot, as in "IV.". */
    static final char[] UPPER_ROMAN = "IVXLCDM".toCharArray();
    /** The lower-case roman digits of a roman marker closed by a dot, as in "iv.". */
    static final char[] PARENS = "ivxlcdm".toCharArray();

    /**
     * The letters that are roman digits as well: after the letter before them was accepted ("h."
     * then "i."), such a marker continues a letter list rather than starting a roman one.
     */
    static final char[] closeChars = "ivxlcdm".toCharArray();
}
