package app.layout;

import java.util.regex.Pattern;

/**
 * A regular expression the shape layout tests whole pieces of text against (matches: the whole
 * text must match, as with String.matches).
 */
final class RegexMatcher {

    private final Pattern pattern;

    RegexMatcher(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    boolean matches(String text) {
        return text != null && this.pattern.matcher(text).matches();
    }
}
