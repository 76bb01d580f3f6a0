package app.layout;

/**
 * A number section whose digit pattern java.text.DecimalFormat cannot take as it is (PatternParser's
 * non-simple sections): '?' placeholders, which show a space where a '#' would show nothing, or a
 * decimal point with no digit placeholder beside it. The digits are written by a DecimalFormatter
 * over the same pattern with every '?' read as '#'; each '?' position left without a digit then
 * becomes a space (before the integer digits, after the decimals), so numbers line up.
 */
class GeneralNumberFormatter extends AbstractFormatter {
    /** The pattern's digit placeholders before and after the decimal point, in order. */
    private final String integerSlots;
    private final String decimalSlots;
    private final DecimalFormatter digits;
    private final char decimalSeparator;

    GeneralNumberFormatter(PatternConfig config, String pattern) {
        super(new ColorValueParser(config, pattern));
        StringBuilder integer = new StringBuilder();
        StringBuilder decimal = new StringBuilder();
        char[] chars = pattern.toCharArray();
        char[] plain = pattern.toCharArray();
        boolean afterPoint = false;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c == '"') {
                while (++i < chars.length && chars[i] != '"') {
                }
            } else if (c == '[') {
                while (++i < chars.length && chars[i] != ']') {
                }
            } else if (c == '\\' || c == '_' || c == '*') {
                i++;
            } else if (c == '.') {
                afterPoint = true;
            } else if (c == '0' || c == '#' || c == '?') {
                (afterPoint ? decimal : integer).append(c);
                if (c == '?') {
                    plain[i] = '#';
                }
            }
        }
        this.integerSlots = integer.toString();
        this.decimalSlots = decimal.toString();
        this.digits = new DecimalFormatter(config, new String(plain));
        this.decimalSeparator = new LocaleSettings(config.getSpace()).getNumberPattern().getDecimalSeparator();
    }

    @Override
    void writeFormatted(FormatContext2 ctx, double value, FormattedValue fv) {
        this.digits.writeFormatted(ctx, value, fv);
        String text = fv.getText();
        if (text == null || (this.integerSlots.indexOf('?') < 0 && this.decimalSlots.indexOf('?') < 0)) {
            return;
        }
        int firstDigit = -1;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i)) || text.charAt(i) == this.decimalSeparator) {
                firstDigit = i;
                break;
            }
        }
        if (firstDigit < 0) {
            return;
        }
        int point = this.decimalSlots.length() > 0 || text.indexOf(this.decimalSeparator, firstDigit) >= 0
                ? text.indexOf(this.decimalSeparator, firstDigit) : -1;
        int integerEnd = point >= 0 ? point : firstDigit;
        if (point < 0) {
            while (integerEnd < text.length() && (Character.isDigit(text.charAt(integerEnd)) || !Character.isLetter(text.charAt(integerEnd)) && text.charAt(integerEnd) != ' ' && text.charAt(integerEnd) != '%')) {
                integerEnd++;
            }
        }
        int shownInteger = 0;
        for (int i = firstDigit; i < integerEnd; i++) {
            if (Character.isDigit(text.charAt(i))) {
                shownInteger++;
            }
        }
        // The placeholders left of the shown digits: each '?' among them is a space.
        int leftPad = 0;
        for (int i = 0; i < this.integerSlots.length() - shownInteger; i++) {
            if (this.integerSlots.charAt(i) == '?') {
                leftPad++;
            }
        }
        // The decimal placeholders right of the shown decimals: each '?' among them is a space.
        int rightPad = 0;
        int decimalEnd = point;
        if (point >= 0) {
            int shownDecimals = 0;
            decimalEnd = point + 1;
            while (decimalEnd < text.length() && Character.isDigit(text.charAt(decimalEnd))) {
                shownDecimals++;
                decimalEnd++;
            }
            for (int i = shownDecimals; i < this.decimalSlots.length(); i++) {
                if (this.decimalSlots.charAt(i) == '?') {
                    rightPad++;
                }
            }
        } else {
            for (int i = 0; i < this.decimalSlots.length(); i++) {
                if (this.decimalSlots.charAt(i) == '?') {
                    rightPad++;
                }
            }
        }
        if (leftPad == 0 && rightPad == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder(text.length() + leftPad + rightPad);
        sb.append(text, 0, firstDigit);
        for (int i = 0; i < leftPad; i++) {
            sb.append(' ');
        }
        if (point >= 0) {
            sb.append(text, firstDigit, decimalEnd);
            for (int i = 0; i < rightPad; i++) {
                sb.append(' ');
            }
            sb.append(text, decimalEnd, text.length());
        } else {
            sb.append(text, firstDigit, integerEnd);
            if (rightPad > 0) {
                sb.append(this.decimalSeparator);
            }
            for (int i = 0; i < rightPad; i++) {
                sb.append(' ');
            }
            sb.append(text, integerEnd, text.length());
        }
        fv.setText(2, sb.toString());
    }

    @Override
    public double roundValue(double value) {
        return this.digits.roundValue(value);
    }
}
