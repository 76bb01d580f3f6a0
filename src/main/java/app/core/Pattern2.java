package app.core;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A compiled regular expression. The pattern goes through RegexEscaper first, so \w matches
 * Unicode word characters; the options are java.util.regex.Pattern flags (2 ignores case, 4
 * allows whitespace and comments, 64 folds Unicode case).
 */
public final class Pattern2 {

    private final Pattern pattern;

    public Pattern2(String regex) {
        this(regex, 0);
    }

    public Pattern2(String regex, int options) {
        pattern = Pattern.compile(RegexEscaper.escape(regex), options);
    }

    /** Whether the pattern matches anywhere in input. */
    public final boolean matches(String input) {
        return pattern.matcher(input).find();
    }

    public final boolean isMatch(String input) {
        return matches(input);
    }

    public final boolean find(String input) {
        return matches(input);
    }

    public final boolean containsMatch(String input) {
        return matches(input);
    }

    /** The first match in input; isFound tells whether there was one. */
    public final RegexMatcher match(String input) {
        return new RegexMatcher(pattern.matcher(input), 0);
    }

    public final RegexMatcher matcher(String input) {
        return match(input);
    }

    /** The first match at or after position. */
    public final RegexMatcher findFrom(String input, int position) {
        return new RegexMatcher(pattern.matcher(input), position);
    }

    /** The first match inside the length characters from start. */
    public final RegexMatcher matchRegion(String input, int start, int length) {
        return new RegexMatcher(pattern).matchRegion(input, start, length);
    }

    /** Every match in input, in order, each one its own matcher. */
    public final ArrayList<RegexMatcher> findAll(String input) {
        ArrayList<RegexMatcher> result = new ArrayList<RegexMatcher>();
        Matcher m = pattern.matcher(input);
        int position = 0;
        while (position <= input.length() && m.find(position)) {
            result.add(new RegexMatcher(pattern.matcher(input), m.start()));
            // An empty match moves on one character so the search ends.
            position = m.end() > m.start() ? m.end() : m.end() + 1;
        }
        return result;
    }

    /** Every match in input that starts at startAt or later, in order. */
    public final ElementList findAll(String input, int startAt) {
        ElementList result = new ElementList();
        Matcher m = pattern.matcher(input);
        int position = startAt;
        while (position <= input.length() && m.find(position)) {
            result.add(new RegexMatcher(pattern.matcher(input), m.start()));
            position = m.end() > m.start() ? m.end() : m.end() + 1;
        }
        return result;
    }

    public final ArrayList<RegexMatcher> matchAll(String input) {
        return findAll(input);
    }

    /** Replaces every match; $n in replacement stands for group n. */
    public final String replaceAll(String input, String replacement) {
        return pattern.matcher(input).replaceAll(replacement);
    }

    public final String replace(String input, String replacement) {
        return replaceAll(input, replacement);
    }

    public final String replaceMatches(String input, String replacement) {
        return replaceAll(input, replacement);
    }

    public final String replaceWith(String input, String replacement) {
        return replaceAll(input, replacement);
    }

    /** The pieces of input between the matches. */
    public final String[] split(String input) {
        return pattern.split(input, -1);
    }

    /**
     * Splits into at most limit parts, with Java's limit rules: the last part keeps the rest of
     * the input, separators included.
     */
    public final String[] split(String input, int limit) {
        return pattern.split(input, limit);
    }

    /** Backslash-escapes the characters that have a meaning in a pattern. */
    public static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ("\\*+?|{}[]()^$.#".indexOf(c) >= 0)
                sb.append('\\').append(c);
            else if (c == ' ')
                sb.append("\\ ");
            else if (c == '\t')
                sb.append("\\t");
            else if (c == '\n')
                sb.append("\\n");
            else if (c == '\r')
                sb.append("\\r");
            else if (c == '\f')
                sb.append("\\f");
            else
                sb.append(c);
        }
        return sb.toString();
    }

    public static String quote(String text) {
        return escape(text);
    }

    public static String replace(String input, String regex, String replacement) {
        return new Pattern2(regex).replaceAll(input, replacement);
    }

    public static String replace(String input, String regex, String replacement, int options) {
        return new Pattern2(regex, options).replaceAll(input, replacement);
    }

    public static String replaceAll(String input, String regex, String replacement) {
        return replace(input, regex, replacement);
    }

    public static boolean matchesPattern(String input, String regex) {
        return new Pattern2(regex).matches(input);
    }

    public static RegexMatcher matchPattern(String input, String regex) {
        return new Pattern2(regex).match(input);
    }

    public static ArrayList<RegexMatcher> findAll(String input, String regex) {
        return new Pattern2(regex).findAll(input);
    }

    /** Replaces the first match only; $n in replacement stands for group n. */
    public final String replaceFirst(String input, String replacement) {
        return pattern.matcher(input).replaceFirst(replacement);
    }
}
