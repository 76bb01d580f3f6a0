package app.layout;

/**
 * A parsed number format, or one section or part of one (BasePatternParser and its formatters):
 * it turns a value into the formatted text with the colour its section sets.
 */
interface TokenPart {
    /**
     * The kind of part: 0 a number field (General with its prefix and suffix), 1 a text section
     * (FormatSection), 3 a date or time part.
     */
    int getType();

    /** The settings of the section the part was parsed in. */
    PatternConfig getContext();

    /** The value of the given type code formatted; the result may be shared until the next call. */
    FormattedValue evaluate(FormatContext2 ctx, int typeCode, Object value);

    /** The value formatted under the type code of its class. */
    FormattedValue evaluateValue(FormatContext2 ctx, Object value);
}
