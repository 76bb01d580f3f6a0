/*
 * Repairs a regular expression until java.util.regex can compile it. sanitize runs up to three
 * passes in order, each only if the previous result still fails to compile, and each works on the
 * previous result. The passes escape braces that do not form a quantifier, then escape unmatched
 * closing braces outside character classes, then wrap one-letter \p categories in braces. The last
 * result is returned even if it still does not compile.
 */
package app.core;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Escapes stray braces and adds braces to \p categories until a pattern compiles.
 */
public final class RegexSanitizer {
    /**
     * Counts unescaped '{' and '}' and tracks the nesting of '[' and ']'. A '}' that would drive
     * the brace count below zero outside any character class gets a backslash, and the count
     * resets. The character after a backslash is copied and skipped, so "\}" stays as it is.
     * Example: "a}b" becomes "a\}b".
     */
    private static String escapeBrackets(String original) {
        int depth = 0;
        StringBuilder buf = new StringBuilder();
        boolean escape = false;
        int cDepth = 0;
        for (int i = 0; i < original.length(); i++) {
            char cur = original.charAt(i);
            buf.append(cur);
            if (escape)
                escape = false;
            else if (cur != '{')
                if (cur != '}')
                    switch (cur) {
                        case '[':
                            depth++;
                            break;
                        case '\\':
                            escape = true;
                            break;
                        case ']':
                            depth--;
                            break;
                    }
                else {
                    cDepth--;
                    if (depth <= 0 && cDepth < 0) {
                        buf.replace(buf.length() - 1, buf.length(),
                                "\\" + buf.charAt(buf.length() - 1));
                        cDepth = 0;
                    }
                }
            else
                cDepth++;
        }
        return buf.toString();
    }

    /**
     * Escapes a '{' when it is the first or last character, or when it closes at once as "{}". It
     * is also escaped when another '{' comes before its closing brace, or when anything other than
     * a digit or comma appears inside. A brace right after a backslash is kept.
     */
    private final static String escapeBraces(String pat) {
        if (StringUtils2.isEmpty(pat)) {
            return pat;
        }
        StringBuilder resultBuilder = new StringBuilder();
        StringBuilder argClauseBuilder = new StringBuilder();
        for (int i = 0; i < pat.length(); i++) {
            char c = pat.charAt(i);
            if (c != '{') {
                resultBuilder.append(c);
                continue;
            }
            // "\p{" and "\x{" are not quantifiers
            if (i - 2 >= 0 && pat.charAt(i - 2) == '\\' && (pat.charAt(i - 1) == 'p' || pat.charAt(i - 1) == 'x')) {
                resultBuilder.append(c);
                continue;
            }
            // A brace at index 0 has nothing to quantify.
            if (i - 1 < 0) {
                resultBuilder.append('\\');
                resultBuilder.append(c);
                continue;
            }
            if (pat.charAt(i - 1) == '\\') {
                resultBuilder.append(c);
                continue;
            }
            if (i + 1 >= pat.length()) {
                resultBuilder.append('\\');
                resultBuilder.append(c);
                continue;
            }
            // keep "{n}", "{n,}" and "{n,m}", escape the brace otherwise
            int j = i + 1;
            argClauseBuilder.setLength(0);
            boolean nestedBrace = false;
            while (j < pat.length()) {
                char next = pat.charAt(j);
                argClauseBuilder.append(next);
                // Another '{' before the closing one escapes this brace. i is not advanced, so the
                // inner '{' gets its own check on the next iteration.
                if (next == '{') {
                    resultBuilder.append('\\');
                    argClauseBuilder.setLength(0);
                    nestedBrace = true;
                    break;
                }
                // "{}" is escaped, while "{2,3}" is copied and i jumps past it.
                if (next == '}') {
                    if (argClauseBuilder.length() == 1) {
                        resultBuilder.append('\\');
                    }
                    break;
                }
                if (Character.isDigit(next) || next == ',') {
                    j++;
                    continue;
                }
                // Example: "a{x}" becomes "a\{x}"; the clause "x" is copied here and the '}' is
                // copied later on its own.
                resultBuilder.append('\\');
                break;
            }
            // When no stop character is hit, j reaches the end and the rest of the pattern is
            // copied after the brace unchanged, as in "a{12".
            if (!nestedBrace) {
                i = j;
            }
            resultBuilder.append(c);
            resultBuilder.append(argClauseBuilder);
        }
        return resultBuilder.toString();
    }

    /**
     * Rewrites "\pL" as "\p{L}" for the general categories L, N, M, S, P, Z and C; any other
     * letter after "\p" is copied as it is.
     */
    private static String fixUnicodeProps(String pattern1) {
        if (StringUtils2.isEmpty(pattern1)) {
            return pattern1;
        }
        StringBuilder resultBuilder = new StringBuilder();
        boolean prec = false;
        for (int i = 0; i < pattern1.length(); i++) {
            char c = pattern1.charAt(i);
            if (c == '\\') {
                prec = true;
            } else {
                if (c == 'p' && prec) {
                    i++;
                    if (i < pattern1.length()) {
                        char category = pattern1.charAt(i);
                        if (category == 'L' || category == 'N' || category == 'M' || category == 'S'
                                || category == 'P' || category == 'Z' || category == 'C') {
                            resultBuilder.append(c);
                            resultBuilder.append("{");
                            resultBuilder.append(category);
                            resultBuilder.append("}");
                        } else {
                            resultBuilder.append(c);
                            resultBuilder.append(category);
                        }
                    }
                    prec = false;
                    continue;
                }
                prec = false;
            }
            resultBuilder.append(c);
        }
        return resultBuilder.toString();
    }

    public static String sanitize(String original, int flags) {
        String result = escapeBraces(original);
        try {
            Pattern.compile(result, flags);
        } catch (PatternSyntaxException ex) {
            result = escapeBrackets(result);
            try {
                Pattern.compile(result, flags);
            } catch (PatternSyntaxException ex2) {
                result = fixUnicodeProps(result);
                try {
                    Pattern.compile(result, flags);
                } catch (PatternSyntaxException ex3) {
                }
            }
        }
        return result;
    }
}
