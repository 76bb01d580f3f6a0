package app.layout;

/**
 * A scientific section whose mantissa has no integer digit (".00E+00") or whose 'E' came without a
 * digit before it: the whole text is read here. The part before the 'E' is the mantissa pattern
 * (empty: "0"), then the exponent's sign ('+' asks for a plus sign) and its digit pattern; the
 * value is then written as ExponentFormatter writes it, a mantissa without integer digits being
 * kept below 1 (0.12E+01).
 */
class PlainExponentFormatter extends AbstractFormatter {
    private final ExponentFormatter scientific;

    PlainExponentFormatter(PatternConfig config, String text) {
        super(config);
        int at = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                while (++i < text.length() && text.charAt(i) != '"') {
                }
            } else if (c == '\\') {
                i++;
            } else if (c == 'E' || c == 'e') {
                at = i;
                break;
            }
        }
        String mantissaText = at < 0 ? text : text.substring(0, at);
        String rest = at < 0 ? "0" : text.substring(at + 1);
        boolean plus = rest.startsWith("+");
        if (rest.startsWith("+") || rest.startsWith("-")) {
            rest = rest.substring(1);
        }
        if (rest.isEmpty()) {
            rest = "0";
        }
        AbstractFormatter mantissa = new DecimalFormatter(config, mantissaText.isEmpty() ? "0" : mantissaText);
        AbstractFormatter exponent = new DecimalFormatter(config, rest);
        this.scientific = new ExponentFormatter(config, plus, mantissa, exponent, null);
    }

    @Override
    void writeFormatted(FormatContext2 ctx, double value, FormattedValue fv) {
        this.scientific.writeFormatted(ctx, value, fv);
    }
}
