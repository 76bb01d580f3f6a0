/*
 * Recognises a short numeric list marker such as "12. " that ends in '.' or ')', then records
 * level 3, the delimiter's class and the parsed number. Its type code is 26.
 */
package app.layout2;

import app.core.CharUtils;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class NumberPrefixParser extends ContentNode3 {
    @Override
    final boolean matchesAt(String text, int startPos) {
        // The marker, as captured by parseText, must be at least 2 characters long, with a leading
        // width of at most 3 and a digit in first place.
        if (!parseText(text, startPos) || getMarker().length() < 2 || leadingWidth() > 3 || !StringUtils3.isDigit(getMarker().charAt(0))) {
            return false;
        }
        // idx steps back over one trailing space to the delimiter and must be at most 9. The first
        // '.' or ')' must sit there, so "12. " passes with idx 2 and yields 12.
        int idx = getMarker().length() - 1;
        if (CharUtils.isWhitespace(getMarker().charAt(idx))) {
            idx--;
        }
        if (idx > 9) {
            return false;
        }
        if (StringUtils2.indexOfAny(getMarker(), new char[]{'.', ')'}) != idx) {
            return false;
        }
        if (startPos + getMarker().length() < text.length() && !CharUtils.isWhitespace(getMarker().charAt(getMarker().length() - 1))) {
            return false;
        }
        setLevel(3);
        setIndex(EscapeUtil.getDelimiterClass(getMarker().charAt(idx)));
        setLevel2(NumberFormatHelper.parseIntTrim(getMarker().substring(0, idx + 0)));
        return true;
    }

    @Override
    final byte getType() {
        return 26;
    }

    @Override
    protected final boolean isSkippable(char c) {
        return StringUtils3.isDigit(c) || c == '.' || c == ')';
    }

    @Override
    final int getNestingDepth() {
        // The marker counts at least 3 wide, and a first child of type other than 23 adds its own
        // leading width. For example, lead 1 and marker width 2 give 4.
        int depth = leadingWidth() + Math.max(3, markerWidth());
        if (isEmpty() || getChild(0).getType() == 23) {
            return depth;
        }
        return depth + getChild(0).leadingWidth();
    }
}
