package app.layout;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * The General number of a [DBNum1]..[DBNum3] section written in East Asian numerals
 * (NumberFormatField's custom digit formatter, chosen when the section's flag level is set):
 * level 1 writes the number in ideographic words (123 -> 一百二十三), level 2 in the formal
 * (financial) words of the language (壹佰贰拾叁), level 3 in full-width digits (１２３). The digits
 * come from the section's PaletteCache; digits after the decimal point are written one by one.
 */
class Logger2 {
    /** The unit characters within a group of four digits (10, 100, 1000), per level 1 / 2. */
    private static final String PLAIN_UNITS = "\u5341\u767e\u5343";
    private static final String FORMAL_UNITS = "\u62fe\u4f70\u4edf";
    private static final String JAPANESE_FORMAL_UNITS = "\u62fe\u767e\u5343";
    /** The group units (10^4, 10^8, 10^12): simplified and traditional forms. */
    private static final String[] GROUPS_SIMPLIFIED = {"", "\u4e07", "\u4ebf", "\u5146"};
    private static final String[] GROUPS_TRADITIONAL = {"", "\u842c", "\u5104", "\u5146"};

    private final int level;
    private final PaletteCache digits;
    private final String units;
    private final String[] groups;

    Logger2(PatternConfig config) {
        this.level = config.getFlagBits();
        this.digits = new PaletteCache(config, this.level);
        int languageId = config.getLanguageId() & 0xFFFF;
        if (languageId == 0 && config.getSpace() != null) {
            languageId = config.getSpace().getLanguageId() & 0xFFFF;
        }
        boolean japanese = (languageId & 0x3FF) == 0x11;
        boolean traditional = languageId == 0x404 || languageId == 0xC04 || languageId == 0x1404
                || (languageId & 0x3FF) == 0x12 || (japanese && this.level == 2);
        this.units = this.level == 2 ? (japanese ? JAPANESE_FORMAL_UNITS : FORMAL_UNITS) : PLAIN_UNITS;
        this.groups = traditional ? GROUPS_TRADITIONAL : GROUPS_SIMPLIFIED;
    }

    /**
     * value in the section's numerals: its General text (at most 15 significant digits, no
     * exponent) with the integer part in words (levels 1 and 2) or every digit mapped (level 3).
     * The second argument is not used.
     */
    StringBuilder format(double value, Object unused) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return new StringBuilder(Double.toString(value));
        }
        String plain = new BigDecimal(value).round(new MathContext(15)).stripTrailingZeros().toPlainString();
        if (this.level >= 3) {
            return new StringBuilder(this.digits.mapText(plain));
        }
        boolean negative = plain.startsWith("-");
        if (negative) {
            plain = plain.substring(1);
        }
        int point = plain.indexOf('.');
        String integer = point < 0 ? plain : plain.substring(0, point);
        StringBuilder sb = new StringBuilder();
        if (negative) {
            sb.append('-');
        }
        sb.append(this.words(integer));
        if (point >= 0) {
            sb.append('.').append(this.digits.mapText(plain.substring(point + 1)));
        }
        return sb;
    }

    /**
     * The integer written with units: groups of four digits from the right, each with its group
     * unit; a run of zeros inside the number is written as one zero; a leading one before ten is
     * dropped at level 1 (十二 for 12).
     */
    private String words(String integer) {
        if (integer.isEmpty() || integer.matches("0+")) {
            return String.valueOf(this.digits.mapDigit('0'));
        }
        int groupCount = (integer.length() + 3) / 4;
        if (groupCount > this.groups.length) {
            return this.digits.mapText(integer);
        }
        StringBuilder sb = new StringBuilder();
        boolean pendingZero = false;
        int firstLength = integer.length() - (groupCount - 1) * 4;
        for (int g = 0; g < groupCount; g++) {
            int start = g == 0 ? 0 : firstLength + (g - 1) * 4;
            int end = g == 0 ? firstLength : start + 4;
            String group = integer.substring(start, end);
            boolean groupHasDigit = false;
            for (int i = 0; i < group.length(); i++) {
                char c = group.charAt(i);
                int place = group.length() - 1 - i;
                if (c == '0') {
                    pendingZero = sb.length() > 0;
                    continue;
                }
                if (pendingZero) {
                    sb.append(this.digits.mapDigit('0'));
                    pendingZero = false;
                }
                boolean omitOne = this.level == 1 && c == '1' && place == 1 && sb.length() == 0;
                if (!omitOne) {
                    sb.append(this.digits.mapDigit(c));
                }
                if (place > 0) {
                    sb.append(this.units.charAt(place - 1));
                }
                groupHasDigit = true;
            }
            if (groupHasDigit) {
                sb.append(this.groups[groupCount - 1 - g]);
            }
        }
        return sb.toString();
    }
}
