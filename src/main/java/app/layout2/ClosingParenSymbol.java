package app.layout2;

/**
 * Upper-case roman numbering closed by a parenthesis: "I)", "IV)". The upper-case companion of
 * CloseParenToken ("iv)").
 */
final class ClosingParenSymbol extends NumberFormatBase {
    /** The upper-case roman digits. */
    private static final char[] UPPER_ROMAN = "IVXLCDM".toCharArray();

    ClosingParenSymbol() {
        super(UPPER_ROMAN, ')', 1);
    }
}
