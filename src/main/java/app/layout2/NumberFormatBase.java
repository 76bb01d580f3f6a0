package app.layout2;

import java.util.Locale;
import java.util.Objects;

/**
 * A plain-text list rule for roman numbering ("iv.", "xii)"): the marker is a roman number made
 * of the given digit characters followed by the terminator. The case of the numbers follows the
 * digit set (upper-case digits give "IV", lower-case ones "iv"). Numbers from 1 to 3999 in their
 * canonical form are recognised, so "iiii" or "vx" are no markers.
 */
class NumberFormatBase extends FieldOptions {
    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] NUMERALS = {"m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i"};

    private final char[] digits;
    private final char terminator;
    private final boolean upperCase;

    /**
     * @param digits the characters a number of this rule is written with
     * @param terminator the punctuation that closes the marker
     * @param numberFormat the list number style code (1 upper roman, 2 lower roman)
     */
    NumberFormatBase(char[] digits, char terminator, int numberFormat) {
        super(false, false, numberFormat);
        Objects.requireNonNull(digits, "digits");
        this.digits = digits;
        this.terminator = terminator;
        this.upperCase = digits.length > 0 && Character.isUpperCase(digits[0]);
    }

    private boolean isDigit(char c) {
        for (char digit : digits) {
            if (digit == c) {
                return true;
            }
        }
        return false;
    }

    /** The roman number of value in this rule's case, or "" outside 1 to 3999. */
    private String toRoman(int value) {
        if (value < 1 || value > 3999) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < VALUES.length; i++) {
            while (value >= VALUES[i]) {
                text.append(NUMERALS[i]);
                value -= VALUES[i];
            }
        }
        return upperCase ? text.toString().toUpperCase(Locale.ROOT) : text.toString();
    }

    /**
     * The value of a roman number in this rule's case, or 0 when text is not one in its canonical
     * form.
     */
    private int parseRoman(String text) {
        if (text.length() == 0) {
            return 0;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        int value = 0;
        int position = 0;
        for (int i = 0; i < VALUES.length && position < lower.length(); i++) {
            while (lower.startsWith(NUMERALS[i], position)) {
                value += VALUES[i];
                position += NUMERALS[i].length();
            }
        }
        if (position != lower.length() || !toRoman(value).equals(text)) {
            return 0;
        }
        return value;
    }

    @Override
    final String formatValue(int level) {
        return "\u0000" + this.terminator;
    }

    /**
     * The marker is the run of digit characters at the start of text followed by the terminator;
     * the number is its name and the number with the terminator its text.
     */
    @Override
    final NameSpec findOption(String text) {
        int end = 0;
        while (end < text.length() && isDigit(text.charAt(end))) {
            end++;
        }
        if (end == 0 || end >= text.length() || text.charAt(end) != this.terminator) {
            return null;
        }
        String number = text.substring(0, end);
        if (parseRoman(number) == 0) {
            return null;
        }
        return new NameSpec(number, text.substring(0, end + 1));
    }

    /** "iv" gives "v"; a value that is no number of this rule gives "". */
    @Override
    final String resolveValue(String value) {
        int number = parseRoman(value);
        return number == 0 ? "" : toRoman(number + 1);
    }

    /** True for the first number of the sequence, "i" (or "I"). */
    @Override
    final boolean matchesName(String name) {
        return toRoman(1).equals(name);
    }
}
