package app.layout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A regular expression with the matching calls of the .NET-style code that uses it: every match
 * of an input (matches, matchAll) or the first one (match). Options follow .NET's RegexOptions:
 * 1 ignore case, 2 multiline, 16 single line (dot matches a line break), 32 ignore pattern
 * whitespace; the others (explicit capture, compiled, right to left, culture invariant) do not
 * change which text matches here and are not used.
 */
final class Regex {
    private final Pattern pattern;

    Regex(String pattern) {
        this(pattern, 0);
    }

    Regex(String pattern, int options) {
        int flags = 0;
        if ((options & 1) != 0) {
            flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        }
        if ((options & 2) != 0) {
            flags |= Pattern.MULTILINE;
        }
        if ((options & 16) != 0) {
            flags |= Pattern.DOTALL;
        }
        if ((options & 32) != 0) {
            flags |= Pattern.COMMENTS;
        }
        this.pattern = Pattern.compile(pattern, flags);
    }

    /** Every match of input, in order. */
    MatchCollection matches(String input) {
        MatchCollection result = new MatchCollection();
        Matcher matcher = this.pattern.matcher(input);
        while (matcher.find()) {
            result.add(RegexMatch.of(matcher));
        }
        return result;
    }

    /** The same as matches, as an Iterable of RegexMatch. */
    Iterable<RegexMatch> matchAll(String input) {
        return this.matches(input);
    }

    /** The first match of pattern (with options) in input; an unsuccessful match when there is none. */
    static RegexMatch match(String input, String pattern, int options) {
        Matcher matcher = new Regex(pattern, options).pattern.matcher(input);
        return matcher.find() ? RegexMatch.of(matcher) : RegexMatch.failed();
    }
}
