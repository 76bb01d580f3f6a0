package app.layout;

/**
 * Reading of the numbers written in format codes (the value of a [>=100] condition): plain decimal
 * notation with '.' as the decimal point, whatever the locale.
 */
final class Format {
    private Format() {
    }

    /** The number text stands for; NumberFormatException when it is none. */
    static double parse(String text) {
        return Double.parseDouble(text.trim());
    }
}
