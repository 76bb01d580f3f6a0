package app.layout;

import java.text.DecimalFormatSymbols;

/**
 * The number text of a culture when no custom formatter is set (NumberParser falls back to it):
 * the culture's currency symbol as the literal allowed next to a number, its percent sign as the
 * suffix, and its decimal and group separators. Made once per state: it registers itself as the
 * state's formatter, so the next parser of that state reuses it.
 */
class DefaultFormatter implements Formatter2 {
    private final String currency;
    private final String percent;
    private final String decimalSeparator;
    private final String groupSeparator;

    DefaultFormatter(ModelState referent, CodecRegistry locale) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale.getLocale());
        this.currency = symbols.getCurrencySymbol();
        this.percent = String.valueOf(symbols.getPercent());
        CodecRegistry.Symbols separators = locale.getSymbols();
        this.decimalSeparator = separators.getDecimalSymbol();
        this.groupSeparator = separators.getGroupSymbol();
        if (referent != null && referent.getState() == null) {
            referent.setState(this);
        }
    }

    @Override
    public int matchLiteral(char[] chars, int position, boolean backward) {
        return match(chars, position, this.currency, backward);
    }

    @Override
    public int matchSuffix(char[] chars, int position, boolean backward) {
        return match(chars, position, this.percent, backward);
    }

    @Override
    public int matchDecimalSeparator(char[] chars, int position) {
        return match(chars, position, this.decimalSeparator, false);
    }

    @Override
    public int matchGroupSeparator(char[] chars, int position) {
        int length = match(chars, position, this.groupSeparator, false);
        if (length == 0 && Character.isSpaceChar(this.groupSeparator.charAt(0)) && chars[position] == ' ') {
            // cultures grouping with a no-break space also take a typed plain space
            return 1;
        }
        return length;
    }

    /**
     * The length of text when it stands at position (starting there, or with backward ending
     * there); 0 when it does not.
     */
    private static int match(char[] chars, int position, String text, boolean backward) {
        int length = text == null ? 0 : text.length();
        if (length == 0) {
            return 0;
        }
        int start = backward ? position - length + 1 : position;
        if (start < 0 || start + length > chars.length) {
            return 0;
        }
        for (int i = 0; i < length; i++) {
            if (chars[start + i] != text.charAt(i)) {
                return 0;
            }
        }
        return length;
    }
}
