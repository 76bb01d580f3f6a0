package app.layout;

/**
 * The analysis of a number section's digit pattern that the number formatters work from: the
 * pattern text, where its decimal point is, how many decimal places it shows, whether it groups
 * thousands, whether it shows a zero before the point and whether its decimals are all optional.
 * Quoted text, escaped characters and bracketed tags are not part of the digit pattern. The
 * decimal position is the formatter's own running state while it lays the pattern out (-1 before
 * the point is met).
 */
final class ColorValueParser {
    private final PatternConfig config;
    private final String name;
    private int decimalIndex = -1;
    private int decimalPosition = -1;
    private int precision;
    private boolean grouping;
    private boolean leadingZero;
    private boolean optionalDecimals = true;
    private int integerDigits;
    /** The number of '%' signs of the pattern: each shows the value times 100. */
    private int percentSigns;

    ColorValueParser(PatternConfig config, String pattern) {
        this.config = config;
        this.name = pattern == null ? "" : pattern;
        this.analyze(this.name.toCharArray());
    }

    private void analyze(char[] chars) {
        boolean digitSeen = false;
        boolean pendingComma = false;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            switch (c) {
                case '"':
                    while (++i < chars.length && chars[i] != '"') {
                    }
                    break;
                case '[':
                    while (++i < chars.length && chars[i] != ']') {
                    }
                    break;
                case '\\':
                case '_':
                case '*':
                    i++;
                    break;
                case '%':
                    this.percentSigns++;
                    break;
                case '.':
                    if (this.decimalIndex < 0) {
                        this.decimalIndex = i;
                    }
                    pendingComma = false;
                    break;
                case ',':
                    if (this.decimalIndex < 0 && digitSeen) {
                        pendingComma = true;
                    }
                    break;
                case '0':
                case '#':
                case '?':
                    if (this.decimalIndex < 0) {
                        if (pendingComma) {
                            this.grouping = true;
                            pendingComma = false;
                        }
                        if (c == '0') {
                            this.leadingZero = true;
                        }
                        this.integerDigits++;
                        digitSeen = true;
                    } else {
                        this.precision++;
                        if (c == '0') {
                            this.optionalDecimals = false;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        if (this.decimalIndex < 0) {
            this.optionalDecimals = false;
        }
    }

    /** The settings of the section the pattern belongs to. */
    PatternConfig getConfig() {
        return this.config;
    }

    /** The pattern text. */
    String getName() {
        return this.name;
    }

    /** The index of the decimal point in the pattern text, -1 for none. */
    int getDecimalIndex() {
        return this.decimalIndex;
    }

    /** Where the formatter put the decimal point in its output so far, -1 before it. */
    int getDecimalPosition() {
        return this.decimalPosition;
    }

    void setDecimalPosition(int position) {
        this.decimalPosition = position;
    }

    /** The number of digit placeholders before the decimal point. */
    int getIntegerDigits() {
        return this.integerDigits;
    }

    /**
     * The number of decimal places of the value as the pattern shows it: its digit placeholders
     * after the point, plus 2 for each '%' (a percent shows the value times 100, so "0%" keeps two
     * decimals of the value and "0.0%" three).
     */
    int getPrecision() {
        return this.precision + 2 * this.percentSigns;
    }

    /** Whether a ',' between the integer digit placeholders groups thousands. */
    boolean usesGrouping() {
        return this.grouping;
    }

    /** Whether the integer part has no '0' placeholder, so 0.5 is written ".5". */
    boolean omitsLeadingZero() {
        return !this.leadingZero;
    }

    /** Whether the decimals are all optional ('#' / '?'), so a lone trailing zero is not kept. */
    boolean trimsTrailingZero() {
        return this.optionalDecimals;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
