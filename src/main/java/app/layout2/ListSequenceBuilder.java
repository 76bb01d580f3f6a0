/*
 * Parses an an+b sequence pattern from tokens into a ListLevelSpec, or null. buildListSequence
 * rebuilds text from sign characters, integer numbers (for token value 11, with their unit), names
 * and spaces. It then trims and lowercases the text and recognises even, odd, forms containing n,
 * and plain integers. parseSignedInt converts the parts, and any failed part makes the whole
 * result null.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringBuilders;
import app.core.StringUtils3;
import java.util.ArrayList;

final class ListSequenceBuilder {
    /**
     * Returns the signed integer in value, or Integer.MIN_VALUE as the failure marker. One leading
     * + or - is allowed, and spaces around it are skipped only when skipLeadingSpaces is set. When
     * plusOnlyAllowed is set, a lone sign gives 1 or -1, so "-" gives -1. Digits must fill the
     * rest: " - 3" with spaces allowed gives -3.
     */
    private static int parseSignedInt(String value, boolean skipLeadingSpaces, boolean plusOnlyAllowed){
        int sign = 1;
        int pos = 0;

        if (skipLeadingSpaces){
            while (pos < value.length() && value.charAt(pos) == ' '){
                ++pos;
            }
        }
        if (pos >= value.length()) return Integer.MIN_VALUE;
        if (value.charAt(pos) == '+') {
            ++pos;
        } else if (value.charAt(pos) == '-') {
            sign = -1;
            ++pos;
        }

        if (skipLeadingSpaces){
            while (pos < value.length() && value.charAt(pos) == ' '){
                ++pos;
            }
        }

        if (pos >= value.length()) return plusOnlyAllowed ? sign : Integer.MIN_VALUE;
        String extstr = value.substring(pos);
        if (StringUtils3.isAllDigits(extstr)){
            int abs = NumberFormatHelper.parseIntDefaultMin(extstr);
            // A negative parse result is rejected as a failure.
            if (abs >= 0) return sign * abs;
        }

        return Integer.MIN_VALUE;
    }

    static ListLevelSpec buildListSequence(ArrayList<Mode> component){
        if (component == null || component.size() == 0) return null;
        final int simpleSequencePlus = 0;
        int pos = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < component.size(); ++i){
            Mode token = component.get(i);
            // Sign tokens are copied as characters, so "-n+3" keeps both signs.
            if (token.matches('+') || token.matches('-')){
                sb.append(((CharToken)token).getValue3());
                continue;
            }
            switch (token.getValue()){
                case 9:
                case 11:
                    ConstantElement number = (ConstantElement)token;
                    // A non-integer number invalidates the whole pattern.
                    if (!number.isInteger()) return null;
                    // An explicitly signed positive number gets its + back, because the formatted
                    // value drops it.
                    if (number.isSigned() && number.getNumericValue() > 0.0) sb.append('+');
                    StringBuilders.appendIfNotNull(sb, NumberFormatHelper.formatDoubleR(number.getNumericValue()));
                    if (token.getValue() == 11){
                        StringBuilders.appendIfNotNull(sb, number.getUnit());
                    }
                    break;
                case 0:
                    StringBuilders.appendIfNotNull(sb, ((NamedEntry3)token).getName());
                    break;
                case 12:
                    sb.append(' ');
                    break;
                default:
                    return null;
            }
        }

        // Leading and then trailing spaces are trimmed in place before matching.
        int offset = 0;
        for (; offset < sb.length(); ++offset){ if (sb.charAt(offset) != ' ') break; }
        if (offset > 0) sb.delete(0, 0 + (offset - 0));

        offset = sb.length() - 1;
        for (pos = 0; offset >= 0; --offset){
            if (sb.charAt(offset) != ' ') break;
            ++pos;
        }
        if (pos > 0) sb.delete(sb.length() - pos, sb.length() - pos + pos);

        String chunk = StringUtils3.toLowerCase(sb.toString());
        if (chunk.length() == 0) return null;
        // even is read as 2n+0 and odd as 2n+1; the check is case-insensitive because of the
        // lowercasing.
        if ("even".equals(chunk)) return new ListLevelSpec(2, simpleSequencePlus);
        if ("odd".equals(chunk)) return new ListLevelSpec(2, simpleSequencePlus + 1);
        int znpos = chunk.indexOf('n');

        // Text before n is the coefficient and text after it is the offset. "-n+3" gives a = -1
        // and b = 3; "2n" gives 2 and 0; "n" gives 1 and 0. Spaces are tolerated only in the
        // offset.
        if (znpos >= 0) {
            String firstPart = chunk.substring(0, simpleSequencePlus + (znpos - simpleSequencePlus));
            String secondPart = chunk.substring(znpos + 1);
            int a = 1;
            if (firstPart.length() > 0){
                a = parseSignedInt(firstPart, false, true);
            }
            if (a == Integer.MIN_VALUE) return null;
            int b = 0;
            if (secondPart.length() > 0){
                b = parseSignedInt(secondPart, true, false);
            }
            if (b == Integer.MIN_VALUE) return null;
            return new ListLevelSpec(a, b);
        } else {
            // Without an n the whole text is the offset, so "5" gives a = 0 and b = 5.
            int b = parseSignedInt(chunk, false, false);
            if (b == Integer.MIN_VALUE) return null;
            return new ListLevelSpec(0, b);
        }
    }
}
