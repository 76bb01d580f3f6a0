package app.layout;

/**
 * Measures how much text fits into the width of a cell: the General number format shortens
 * numbers and repeats fill characters by these answers. TextFitter measures with the fonts of the
 * workbook's styles.
 */
abstract class FitCalculator {

    /** How many of the leading chars fit into the width. */
    public abstract int fitChars(char[] chars);

    /** How many copies of c fit into the width after text (null or empty: none). */
    public abstract int countFitChar(String text, char c);

    /** How many copies of s fit into the width after text (null or empty: none). */
    public abstract int countFitString(String text, String s);

    /** How many more characters of the reference width fit after text. */
    protected abstract int maxCharsFor(String text);

    /** Whether text fits into the width. */
    public abstract boolean fits(String text);
}
