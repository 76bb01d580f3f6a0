/*
 * Holds a numeric currency or percentage value together with formatting hints (symbol before,
 * decimal point seen, decimal count, suffix, symbol after), which asText hands to
 * IntFormat.formatCurrency. parse builds one from text: it strips a leading hyphen, a currency
 * code or symbol and a percent sign, checks separator spacing and tries two strict parsers. The
 * factory methods build one from a number and merge in the hints of other CurrencyValue items.
 * Rendering goes through renderWith, which prefers a caller-supplied formatter over pattern
 * formatting.
 */
package app.layout2;

import app.core.IntFormat;
import app.core.CharUtils;
import app.core.ItemList3;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;
import app.core.StringUtils3;

class CurrencyValue extends AbstractEncoding {
    private double value;
    private boolean prefixed;
    private boolean hasDecimalPoint;
    private int decimals;
    private boolean suffixed;
    private boolean symbolAfter;

    private static String[] currencySymbols = {"$", "€", "¥", "£", "CHF", "C$", "kr", "HK$", "р", "₽"};

    /**
     * Derives decimals from the formatted text: if formatDoubleR yields "12.25", the digits after
     * '.' give 2. With no '.', it stays 0, and all flags stay false.
     */
    CurrencyValue(double v) {
        value = v;
        String s = NumberFormatHelper.formatDoubleR(v);
        int dot = s.indexOf(46);
        if (dot != -1) {
            decimals = s.substring(dot + 1).length();
        }
    }

    private CurrencyValue(double value, boolean prefixed, boolean hasDot, int decimals, boolean flag) {
        this.value = value;
        this.prefixed = prefixed;
        hasDecimalPoint = hasDot;
        this.decimals = decimals;
        symbolAfter = flag;
    }

    /**
     * Counts the characters after the first percentSymbol() character, giving 0 when there is
     * none.
     */
    private static int countDecimals(String str) {
        int pos = str.indexOf(NumberFormatHelper.percentSymbol());
        return pos == -1 ? 0 : str.length() - pos - 1;
    }

    /**
     * With a grouping size of g, consecutive separator characters must sit exactly g+1 apart, and
     * the percentSymbol() character, if present, must follow the last one at that same distance.
     * With g = 3, positions 1 and 5 pass but 1 and 4 fail. Text without the separator, or a
     * grouping code of 0, passes.
     */
    private static boolean isValidGrouping(String str) {
        int grouping = IntFormat.groupingSeparatorCode();
        if (grouping == 0)
            return true;

        char decimalSep = NumberFormatHelper.decimalSeparator();
        final char locSymbol = NumberFormatHelper.percentSymbol();
        int pos1 = str.indexOf(decimalSep);
        int pos2;
        if (pos1 == -1)
            return true;

        while ((pos2 = str.indexOf(decimalSep, pos1 + 1)) != -1) {
            if (pos2 - pos1 != grouping + 1)
                return false;
            pos1 = pos2;
        }

        pos2 = str.indexOf(locSymbol);
        if (pos2 == -1)
            return true;
        if (pos2 < pos1)
            return false;
        return pos2 - pos1 == grouping + 1;
    }

    /**
     * Scans backward, skipping whitespace and '%'. A digit found first means no trailing symbol,
     * and any other character means one, so "12 x" gives true and "12 %" gives false.
     */
    private static boolean hasTrailingSymbol(String str) {
        for (int i = str.length() - 1; i >= 0; i--) {
            char ch = str.charAt(i);
            if (Character.isDigit(ch))
                return false;
            if (!CharUtils.isWhitespace(ch) && ch != '%')
                return true;
        }
        return false;
    }

    static CurrencyValue parse(String str) {
        if (!StringUtils3.isNotEmpty(str)) {
            return null;
        }

        boolean negated = false;
        boolean isPercent = false;
        double factor = 1.0;

        // Check for leading hyphen (negative)
        int len = str.length();
        // A lone "-" is left as it is; otherwise the hyphen is dropped here and the sign is
        // applied after parsing.
        if (len > 1 && str.charAt(0) == '-') {
            negated = true;
            str = str.substring(1, len - 1 + 1);
        }
        // This check runs before the currency symbol is stripped.
        boolean hasDot = str.indexOf(NumberFormatHelper.decimalSeparator()) != -1;

        // Strip currency symbol and localize
        BoolRef prefixRef = new BoolRef(false);
        str = stripSymbol(str, prefixRef);
        boolean prefixed = prefixRef.get();

        // Check for % sign
        int pctPos = str.indexOf('%');
        if (pctPos != -1) {
            isPercent = true;
            factor = 0.01;
        }
        boolean symAfter = hasTrailingSymbol(str);
        str = StringUtils3.truncateAfterLastDigit(str);
        // A percent value is rejected unless the truncated text is exactly as long as the index
        // '%' had; for example, "5%" needs a length of 1.
        if (isPercent && str.length() != pctPos) {
            return null;
        }
        int decimals = countDecimals(str);
        // The stored value is scaled by 0.01, so two more decimal places are needed to show it:
        // "5%" becomes 0.05.
        if (isPercent)
            decimals += 2;
        if (!isValidGrouping(str)) {
            return null;
        }

        // The alternate strict parser is tried first, and the plain one runs only when the first
        // yields NaN.
        double value = NumberFormatHelper.parseDoubleStrictAlt(str);
        if (Double.isNaN(value)) {
            value = NumberFormatHelper.parseDoubleStrict(str);
        }
        if (Double.isNaN(value)) {
            return null; // Parse failed in both paths
        }
        double result = value * factor;
        if (negated) {
            result = -result;
        }
        CurrencyValue ans = new CurrencyValue(result, prefixed, hasDot, decimals, symAfter);
        return ans;
    }

    private void mergeFlags(AbstractEncoding other) {
        // Only items of kind 2 (CurrencyValue) contribute. Flags are only ever switched on, so
        // merging several items ORs their prefix, decimal-point and suffix hints, while
        // symbolAfter is not merged.
        if (other.kind() != 2)
            return;
        CurrencyValue cv = (CurrencyValue) other;
        if (cv.prefixed)
            prefixed = true;

        if (cv.hasDecimalPoint)
            hasDecimalPoint = true;

        if (cv.suffixed)
            suffixed = true;
    }

    private static CurrencyValue create(ItemList14 items, double value, int decimals) {
        CurrencyValue cv = new CurrencyValue(value);
        // A negative count, such as the -1 that wrap passes, keeps the count the constructor
        // derived.
        if (decimals >= 0)
            cv.decimals = decimals;
        for (AbstractEncoding item : items) {
            cv.mergeFlags(item);
        }
        return cv;
    }

    static StyleDescriptor2 renderWith(double value, ElementSequence sf, int flags, ValueFormatter2 formatter) {
        StyleFactory.isEmptyStyle(sf);
        // A non-null formatter result wins and is parsed into the descriptor. Otherwise pattern
        // formatting runs, and the descriptor's flag is set when bit 4 of flags is clear.
        if (formatter != null) {
            String formatted = formatter.formatNumber(value, sf.getText());
            if (formatted != null) {
                return new StyleDescriptor2(ElementSequence.parse(formatted), false);
            }
        }
        ItemList3 list = IntFormat.formatWithPattern(value, sf, flags, StyleFactory.INSTANCE);
        return new StyleDescriptor2((ElementSequence) list, (flags & 4) == 0);
    }

    static CurrencyValue ofList(ItemList14 items, double value, int decimals) {
        return create(items, value, decimals);
    }

    static CurrencyValue wrap(AbstractEncoding item, double value) {
        ItemList14 list = new ItemList14();
        list.add(item);
        return create(list, value, -1);
    }

    static CurrencyValue wrapWithDecimals(AbstractEncoding item, double value, int decimals) {
        ItemList14 list = new ItemList14();
        list.add(item);
        return create(list, value, decimals);
    }

    static CurrencyValue wrapPair(AbstractEncoding item1, AbstractEncoding item2, double value, int decimals) {
        ItemList14 list = new ItemList14();
        list.add(item1);
        list.add(item2);
        return create(list, value, decimals);
    }

    /**
     * A removed currency code sets out to true. Otherwise out is false, and only the first listed
     * symbol whose removal changes the text is removed, so the search stops there.
     */
    private static String stripSymbol(String str, BoolRef out) {
        str = IntFormat.localizeCurrencyText(str);
        String withoutCode = StringUtils3.removeAll(str, NumberFormatHelper.currencyCode());
        if (!StringUtils2.equalsNullSafe(withoutCode, str)) {
            out.set(true);
            return withoutCode;
        }
        out.set(false);
        for (String sym : currencySymbols) {
            String cleaned = StringUtils3.removeAll(str, sym);
            if (!StringUtils2.equalsNullSafe(cleaned, str)) {
                return cleaned;
            }
        }
        return str;
    }

    @Override
    final StyleDescriptor2 buildNode(ElementSequence sf, int flags, ValueFormatter2 formatter) {
        return CurrencyValue.renderWith(value, sf, flags, formatter);
    }

    @Override
    final boolean applyTo(ResultHolder sink) {
        sink.setValue(value);
        return true;
    }

    @Override
    final String asText() {
        return IntFormat.formatCurrency(value, prefixed, hasDecimalPoint, decimals, suffixed);
    }

    @Override
    final boolean asBoolean() {
        return value != 0;
    }

    @Override
    final double asDouble() {
        return value;
    }

    @Override
    final int kind() {
        return 2;
    }

    final void setSuffixed(boolean val) {
        suffixed = val;
    }

    final boolean getSymbolAfter() {
        return symbolAfter;
    }

    final int getDecimals() {
        return decimals;
    }

}
