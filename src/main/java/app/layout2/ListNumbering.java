package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.RegexMatcher;

/**
 * Decimal numbers ended by dots, on several levels: "1.", "2.", "1.1.", "1.2.3.". It is the only
 * multi-level rule, so a line "1.1." may open a level below the "1." before it. The marker must
 * be followed by white space or end the line, so that a number such as "1.5" in the text is not
 * taken for a marker. Its enabled flag is set from the detection input on every detection.
 */
final class ListNumbering extends FieldOptions {

    private Pattern2 numberPattern;

    ListNumbering() {
        super(false, true, 0);
        this.numberPattern = new Pattern2("^([1-9]\\d*\\.)+(?=\\s|$)", 0);
    }

    /**
     * One placeholder and dot per level down to the given one: level 0 gives "\u0000.", level 2
     * gives "\u0000.\u0001.\u0002.".
     */
    @Override
    final String formatValue(int level) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= level; i++) {
            text.append((char) i).append('.');
        }
        return text.toString();
    }

    /**
     * The numbers of the marker, outermost first, and the marker itself: "1.2. Text" gives
     * {"1", "2"} and "1.2.".
     */
    @Override
    final NameSpec findOption(String text) {
        RegexMatcher m = numberPattern.match(text);
        if (!m.isFound()) {
            return null;
        }

        String marker = m.getGroup();
        // The marker ends with a dot, so the split leaves no empty last part.
        String[] numbers = marker.substring(0, marker.length() - 1).split("\\.");
        return new NameSpec(numbers, marker);
    }

    @Override
    final String resolveValue(String prefix) {
        int n = NumberFormatHelper.parseIntDefaultMin(prefix);
        if (n == Integer.MIN_VALUE) {
            return "";
        }

        n++;
        return Integer.toString(n);
    }

    @Override
    final boolean matchesName(String formatName) {
        return "1".equals(formatName);
    }
}
