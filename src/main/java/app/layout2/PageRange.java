package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.RegexMatcher;
import app.core.StringUtils3;

/**
 * A range of single-digit values from 1 to 9, parsed from text such as "1-3".
 */
final class PageRange {
    /**
     * Holds the full 1–9 range and is shared. reset and parse change it for every user.
     */
    static PageRange DEFAULT = new PageRange((byte) 0);
    /**
     * Needs exactly two single digits separated by non-digits. "1-3" matches; "10-3" does not.
     */
    private static Pattern2 RANGE_PATTERN = new Pattern2(
            "\\A\\D*(\\d)\\D+(\\d)\\D*\\z", 0);
    private int min = 1;
    private int max = 9;

    PageRange() {
    }

    private PageRange(byte unused) {
    }

    static boolean isValidPage(int page) {
        return (page > 0) && (page <= 9);
    }

    final void reset() {
        // Leaves min above max, so contains is false for every page.
        min = 9;
        max = 1;
    }

    /**
     * Parses two digits from the text and stores them as the range when
     * they are valid and in order.
     */
    final boolean parse(String rangeSpec) {
        if (!StringUtils3.isNotEmpty(rangeSpec)) {
            return false;
        }

        RegexMatcher m = RANGE_PATTERN.matcher(rangeSpec);

        if (!m.isFound()) {
            return false;
        }

        int mnPage = NumberFormatHelper.parseIntTrim(
                    m.groups().group(1).getGroup());

        int mxPage = NumberFormatHelper.parseIntTrim(
                    m.groups().group(2).getGroup());

        // Every rejection leaves min and max unchanged. "3-1" fails here, and "0-5" fails the
        // validity check.
        if (mnPage > mxPage) {
            return false;
        }

        if (!(isValidPage(mnPage) && isValidPage(mxPage))) {
            return false;
        }

        min = mnPage;
        max = mxPage;

        return true;
    }

    final boolean contains(int page) {
        return (page >= min) && (page <= max);
    }
}
