package app.layout;

import java.util.Locale;

/**
 * What formatting values with number formats depends on besides the format and the value: the
 * locale, the text written when a number does not fit its format (errorValue for a format whose
 * parts cannot take the value, errorText for a fraction too large for its denominator, errorFill
 * the character repeated across the cell for a date out of range), the optional localization of
 * boolean and reference text, the digit counter of the General format and the text fitter that
 * measures the result against a cell width.
 */
final class FormatContext2 {

    /** Counts the significant digits the General format shows for a number. */
    interface DigitCounter {
        /** The precision for a value whose format operands print as operandText (null: none). */
        int countDigits(String operandText, boolean negative);
    }

    /** Writes booleans and references in the words of a locale. */
    interface LocaleFormat {
        /** The text of a reference in the locale's notation. */
        String localize(String text);

        /** TRUE or FALSE in the locale's words. */
        String formatBoolean(boolean value);
    }

    private Locale locale = Locale.getDefault();
    private String errorValue = ErrorValue.VALUE.getText();
    private String errorText = ErrorValue.VALUE.getText();
    private char errorFill = '#';
    private char digitSpace = '0';
    private DigitCounter formatter;
    private LocaleFormat localeFormat;
    private TextFitter fitter;

    FormatContext2() {
    }

    Locale getLocale() {
        return this.locale;
    }

    void setLocale(Locale locale) {
        this.locale = locale == null ? Locale.getDefault() : locale;
    }

    /** The text of a value the format's parts cannot show (a negative value for unsigned parts ...). */
    String getErrorValue() {
        return this.errorValue;
    }

    /** The text of a fraction whose numerator outgrows its fixed denominator. */
    String getErrorText() {
        return this.errorText;
    }

    /** The character repeated across the cell for a date or time out of range ('#'). */
    char getErrorFill() {
        return this.errorFill;
    }

    /**
     * The character whose width a '?' digit placeholder takes where it shows no digit ('0': a
     * digit's width, so the columns of a '?'-padded format line up).
     */
    char getSettings() {
        return this.digitSpace;
    }

    /** The digit counter of the General format; null for the default precision. */
    DigitCounter getFormatter() {
        return this.formatter;
    }

    void setFormatter(DigitCounter formatter) {
        this.formatter = formatter;
    }

    /** The locale words for booleans and references; null for the invariant TRUE/FALSE and A1 text. */
    LocaleFormat getLocaleFormat() {
        return this.localeFormat;
    }

    void setLocaleFormat(LocaleFormat localeFormat) {
        this.localeFormat = localeFormat;
    }

    /** The fitter that measures formatted text against the cell width. */
    TextFitter getFitter() {
        return this.fitter;
    }

    void setFitter(TextFitter fitter) {
        this.fitter = fitter;
    }
}
