package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.RegexMatcher;

final class ParenNumberStyle extends FieldOptions {

    private Pattern2 numberPattern;

    ParenNumberStyle() {
        super(false, false, 0);
        this.numberPattern = new Pattern2("^[1-9]\\d*\\)", 0);
    }

    @Override
    final String formatValue(int value) {
        return "\u0000)";
    }

    @Override
    final NameSpec findOption(String text) {
        RegexMatcher m = numberPattern.match(text);
        if (!m.isFound()) {
            return null;
        }

        String groupValue = m.getGroup().substring(0, m.getGroup().length() - 1 + 0);
        return new NameSpec(new String[]{groupValue}, m.getGroup());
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
