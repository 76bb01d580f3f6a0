package app.layout;

/**
 * The locale-dependent text a number parser recognises around and inside a number (NumberParser
 * reads through it): currency or other literal prefixes and suffixes, the decimal separator and
 * the group separator. Each match method returns the number of characters of chars matched at
 * position (0 for no match); with backward set, the match ends at position (a suffix) instead of
 * starting there.
 */
interface Formatter2 {
    /** A currency symbol or other literal allowed next to the number. */
    int matchLiteral(char[] chars, int position, boolean backward);

    /** A suffix literal (for example a percent or unit text) ending or starting at position. */
    int matchSuffix(char[] chars, int position, boolean backward);

    /** The decimal separator at position. */
    int matchDecimalSeparator(char[] chars, int position);

    /** The group (thousands) separator at position. */
    int matchGroupSeparator(char[] chars, int position);
}
