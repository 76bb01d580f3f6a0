package app.layout;

/**
 * Writes the digits of a whole number in a [DBNum] section's native digits (the config's digit
 * mapper), as the date and elapsed-time parts of such a section show their numbers.
 */
class CustomNumberFormat {
    private final PatternConfig config;

    CustomNumberFormat(PatternConfig config) {
        this.config = config;
    }

    /** Appends number with each digit in the native form (a minus sign stays as it is). */
    void append(long number, StringBuilder out) {
        PaletteCache mapper = this.config.getDigitMapper();
        String text = Long.toString(number);
        out.append(mapper == null ? text : mapper.mapText(text));
    }

    /** Same as append: the whole part of an elapsed time. */
    void appendNumber(long number, StringBuilder out) {
        this.append(number, out);
    }
}
