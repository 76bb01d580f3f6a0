package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.StringBuilders;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

/**
 * Evaluator for conditional expressions like &lt;condition&gt;. This class performs both regular-expression based
 * and normal comparison.
 */
final class CriteriaEvaluator {

    /** A map containing the valid comparison operators. */
    private static final StringIndexMap2 OPERATORS = new StringIndexMap2("=", "<>", ">", "<", ">=", "<=");

    /** A &lt;condition&gt; holding the current condition. */
    private NameSource condition;

    /** A {@link ContextHelper} which should be used for this {@code CriteriaEvaluator}. */
    private ContextHelper context;

    /**
     * Constructor.
     * <p>
     * <b>Remarks:</b> This constructor is private to ensure that only {@link #evaluate} can create new instances of this class.
     *
     * @param start             the {@link FieldBase} from which the evaluation of the field was triggered.
     * @param condition         the current condition, a &lt;condition&gt; object, to use for this {@code CriteriaEvaluator}.
     */
    private CriteriaEvaluator(final FieldBase start, final NameSource condition) {
        this.condition = condition;
        this.context = new ContextHelper(start);
    }

    /** True when the operand text is a quoted literal ("text") as written in the field code. */
    private static boolean isQuotedLiteral(final String operand) {
        return operand != null && operand.length() >= 2 && operand.charAt(0) == '"'
                && operand.charAt(operand.length() - 1) == '"';
    }

    /** The operand without one pair of enclosing double quotes; other text is returned as is. */
    private static String unquote(final String operand) {
        return isQuotedLiteral(operand) ? operand.substring(1, operand.length() - 1) : operand;
    }

    /** The unquoted operand with non-breaking spaces read as plain spaces. */
    private static String normalizeOperand(final String operand) {
        final String text = unquote(operand);
        return text == null ? "" : text.replace('\u00A0', ' ');
    }

    /**
     * Indicates if this condition is a "not-equal" condition.
     * <p>
     * <b>Remarks:</b> This condition is access via the {@link #condition} member.
     *
     * @return Returns {@code true} if this condition is "not-equal".
     */
    private boolean isNotEqual() {
        return "<>".equals(condition.getFirstName());
    }

    /**
     * Indicates if this condition is an "equal" condition.
     * <p>
     * <b>Remarks:</b> This condition is access via the {@link #condition} member.
     *
     * @return Returns {@code true} if this condition is "equal".
     */
    private boolean isEqual() {
        return "=".equals(condition.getFirstName());
    }

    /**
     * Matches two strings for equality.
     *
     * @param a                 the first string.
     * @param b                 the second string.
     * @param allowRegexp       {@code true} if regular expressions are allowed. If set, then the string will be treated as
     *                          regular expressions, if they consists of standardized wild cards ('*' and '?'); other stuff
     *                          will be handled the same way as if regular expressions are not allowed.
     * @return                  Returns the result of the equality test.
     */
    private boolean matches(final String a, final String b, final boolean allowRegexp) {

        // Both sides are normalized first, so the wildcard path and the natural comparison see the
        // same spacing.
        final String lastA = normalizeOperand(a);
        final String lastB = normalizeOperand(b);

        // can we use a regexp at all?
        final boolean regExpResult = allowRegexp && (isEqual() || isNotEqual());

        // does the string contain wildcard chars?
        final boolean hasWildcards = lastB.indexOf('?') != -1 || lastB.indexOf('*') != -1;
        // Wildcards count only in the pattern side b, and only for "=" and "<>". A '*' or '?' in
        // a, or any ordering operator, falls through to natural comparison.
        if (regExpResult && hasWildcards) {
            // The text is passed along because an asterisk inside the pattern is rewritten to fit
            // the text's length.
            final Pattern2 pattern = new Pattern2(toRegex(lastB, lastA));
            final boolean result = pattern.matches(lastA);
            // For "=" the match result is returned as is. For "<>" it is inverted, so a successful
            // match gives false.
            return result == isEqual();
        }

        // The int from the natural comparison is tested against 0 with the condition's operator.
        // For "<", for example, the result is true when that value is negative.
        return compareNumbers(StringUtils3.compareNatural(lastA, lastB), 0);
    }

    /**
     * Returns {@code true} if the operator is a valid comparison operation.
     * <p>
     * valid operators are '=', '&lt;&gt;', '&lt;', '&gt;', '&lt;=', '&gt;='
     *
     * @param op                the operator string to test.
     * @return                  Returns {@code true} if the operator is valid.
     */
    static boolean isValidOperator(final String op) {
        // Only positions 0 to 5, the six entries of OPERATORS, are valid. compareNumbers relies on
        // the same order.
        final int pos = OPERATORS.indexOf(op);
        return pos == 0 || pos == 1 || pos == 2 || pos == 3 || pos == 4 || pos == 5;
    }

    /**
     * Tries to resolve the specified name as a bookmark in this document.
     *
     * @param name the name of the bookmark to resolve.
     * @return returns the contents of the bookmark or {@code null}, if there is no such
     *              bookmark in this document.
     */
    private AbstractEncoding resolveRange(final String name) {
        // Bookmark content becomes a FontRef2 literal, so evaluateCondition compares it as text,
        // never numerically.
        BookmarkRange range = Flags.findBookmark(context.getOwner(), name);
        return range != null ? new FontRef2(range.describeRange(true)) : null;
    }

    /**
     * Resolves an operand. This resolves to the name to a variable or a document-property.
     *
     * @param name              the name to resolve.
     * @return                  Returns the value of the property.
     */
    private AbstractEncoding resolveOperand(final String name) {
        // The attribute lookup is used only when the default lookup gives null, a special value or
        // an OptimalWidthFlag (see isResolved).
        var initialValue = ReaderLookup.findWithDefaultOptions(context, name);
        return isResolved(initialValue) ? initialValue :
            ReaderLookup.findAttribute(context, name);
    }

    /**
     * Evaluate the condition. If the condition is not valid, the function returns an {@link FieldError }.
     *
     * @param start             the {@link FieldBase} from which the evaluation of the field was triggered.
     * @param condition         the {@link NameSource } object holding the actual operands and
     *                          the test operation.
     * @return                  Returns an {@link AbstractEncoding} as result, which may be an {@link FieldError} in case of an error.
     */
    static AbstractEncoding evaluate(final FieldBase start, final NameSource condition) {

        final CriteriaEvaluator evaluator = new CriteriaEvaluator(start, condition);

        final FieldSettings aside = start.getStartNode().requireMainDocument().getTableHelper();

        final ElementFactory4 factory = aside.getFrame();
        if (factory != null) {
            // NameSource holds the operator in the first name and the operands in the second and
            // third. The triple reorders them as left operand, operator, right operand.
            final ElementResult pairInspector = factory.create(start,
                    new ConditionTriple(condition.getSecondName(), condition.getFirstName(), condition.getThirdName()));
            if (pairInspector != null) {
                // When the factory supplies a handler, it runs first; it gives no value of its own,
                // so the condition is then evaluated as usual below.
                pairInspector.execute();
            }
        }

        return evaluator.evaluateCondition(condition);
    }

    private static AbstractEncoding orLiteral(AbstractEncoding candidate, String fallback) {
        // An operand that resolves to nothing usable compares as its own raw spelling.
        return isResolved(candidate) ? candidate : new FontRef2(fallback);
    }

    private AbstractEncoding evaluateCondition(NameSource cond) {

        // Checks run in this order: left operand, operator presence, operator validity, right
        // operand. The first failure decides the message.
        if (cond.getSecondName() == null) {
            return new FieldError("Error! Missing test condition.");
        }

        // A lone left operand with no operator evaluates to true without any lookup.
        if (cond.getFirstName() == null) {
            return new OptimalWidthFlag(true);
        }
        if (!isValidOperator(condition.getFirstName())) {
            return new FieldError("Error! Unknown op code for conditional.");
        }
        if (cond.getThirdName() == null) {
            return new FieldError("Error! Missing second part of test condition.");
        }

        // Literal status is decided on the raw text, before any unquoting.
        boolean isFontRef2FirstOp = isQuotedLiteral(cond.getSecondName());
        boolean isFontRef2SecondOp = isQuotedLiteral(cond.getThirdName());
        AbstractEncoding encoding1;
        AbstractEncoding encoding2;

        if (isFontRef2FirstOp && isFontRef2SecondOp) {
            encoding1 = new FontRef2(cond.getSecondName());
            encoding2 = new FontRef2(cond.getThirdName());
        } else if (isFontRef2FirstOp) { // mixed case of literal and bookmark
            encoding1 = new FontRef2(cond.getSecondName());
            // May be null when no bookmark matches; orLiteral below substitutes the raw text.
            encoding2 = resolveRange(cond.getThirdName());
        } else if (isFontRef2SecondOp) {
            encoding1 = resolveRange(cond.getSecondName());
            // When the left name is no bookmark, both sides go through the attribute lookup, the
            // literal right side included, after unquoting.
            if (encoding1 != null) {
                encoding2 = new FontRef2(cond.getThirdName());
            } else {
                // if we have no matching bookmark, we may have a variable
                encoding1 = ReaderLookup.findAttribute(context,
                        unquote(cond.getSecondName()));
                encoding2 = ReaderLookup.findAttribute(context,
                        unquote(cond.getThirdName()));
            }
        } else {
            // This case means we do have normal names
            encoding1 = resolveOperand(unquote(cond.getSecondName()));
            encoding2 = resolveOperand(unquote(cond.getThirdName()));
        }

        // From here on neither encoding is null.
        encoding1 = orLiteral(encoding1, cond.getSecondName());
        encoding2 = orLiteral(encoding2, cond.getThirdName());

        String op1 = null;
        String op2 = null;
        boolean allowRegexp = true;
        final boolean isOp1FontRef2 = encoding1 instanceof FontRef2;
        final boolean isOp2FontRef2 = encoding2 instanceof FontRef2;
        // If either side is text, both are compared as text. A side that is not a FontRef2
        // contributes its raw operand spelling, not its resolved value.
        if (isOp1FontRef2 || isOp2FontRef2) {
            op1 = isOp1FontRef2 ? encoding1.asText() : cond.getSecondName();
            op2 = isOp2FontRef2 ? encoding2.asText() : cond.getThirdName();

            // a non-literal second operand that starts with a digit disables wildcard matching
            if (!isFontRef2SecondOp && !StringUtils2.isEmpty(op2) && Character.isDigit(op2.charAt(0))) {
                allowRegexp = false; // not allowed
            }
        } else {
            // The numeric comparison is reached only when neither side is a FontRef2.
            return new OptimalWidthFlag(
                    compareNumbers(encoding1.asDouble(), encoding2.asDouble()));
        }

        return new OptimalWidthFlag(matches(op1, op2, allowRegexp));
    }

    private static boolean isResolved(AbstractEncoding value) {
        // Null, special values and OptimalWidthFlag results all count as unresolved, so a boolean
        // outcome is never used as an operand value.
        if (value == null) {
            return false;
        }
        return (!value.isSpecial()) && !(value instanceof OptimalWidthFlag);
    }

    /**
     * Converts a wildcard string into a regular expression pattern.
     * <p>
     * Every character other than the wildcards is written as a \\uABCD construct; '?' becomes '.' and the
     * first '*' becomes '.*'.
     *
     * @param s       the string to convert to a regexp.
     * @param text    the text the pattern will be matched against; its length is used to adjust the pattern.
     * @return the regular expression string corresponding to {@code s}.
     */
    private static String toRegex(final String s, final String text) {

        // \A and \z anchor both ends, so the pattern must cover the whole text.
        StringBuilder sb = new StringBuilder("\\A");

        String pattern = s;

        // Adjust a pattern containing an inner asterisk to the length of the text.
        final int lengthOrig = pattern.length();
        final int posAST = pattern.indexOf('*');
        // Only an asterisk strictly inside the pattern is rewritten. A leading or trailing one
        // goes straight to the translation loop.
        if (posAST > 0 && posAST < lengthOrig - 1) {

            final char ASTbacktrans = '?'; // the substituted [sub]pattern
            // Example: pattern "ab*cd" against text "ab". posAST 2 equals the text length, so '*'
            // is replaced by '?', giving "ab?cd".
            if (text.length() == posAST) {
                pattern = StringUtils2.replaceChar(s, '*', ASTbacktrans);
            } else if (posAST == lengthOrig - 2) {
                pattern = StringUtils2.prefix(pattern, lengthOrig - 1);
            } else if (posAST == text.length() - 1) {
                // A prefix of posAST + 1 characters is taken, ending with the asterisk.
                pattern = StringUtils2.prefix(pattern, posAST + 1);
            } else if (posAST > 1) {
                // Example: "abc*defgh" has posAST 3 and a tail of 5, so removeRange gets start 4
                // and the smaller value, 3.
                int patternTailCount = pattern.length() - 1 - posAST;
                pattern = StringUtils2.removeRange(pattern, posAST + 1, patternTailCount > posAST ? posAST : patternTailCount);
            } else {
                // Reached only with posAST 1. Example: "a*bcde" against "axyz" gives textTailCount
                // 2 and patternTailCount 6 - 1 - 1 - 2 = 2. A value of 0 or below is replaced by
                // 1.
                int textTailCount = text.length() - posAST - 1;
                int patternTailCount = pattern.length() - posAST - 1 - textTailCount;
                pattern = StringUtils2.removeRange(pattern, posAST + 1, patternTailCount <= 0 ? 1 : patternTailCount);
            }
        }

        // Only the first '*' becomes ".*"; any later asterisk is escaped like an ordinary
        // character.
        boolean firstAST = true;
        int i = 0;
        // isASTODN records whether the character just emitted was the translated asterisk.
        for (boolean isASTODN = false; i < pattern.length(); i++) {
            final char ch = pattern.charAt(i);
            switch (ch) {
                case '*':
                    if (firstAST) {
                        isASTODN = true;
                        firstAST = false;
                        StringBuilders.appendIfNotNull(sb, ".*"); // only the first asterisk is a real wildcard
                    } else {
                        StringBuilders.appendIfNotNull(sb, "\\u");
                        StringBuilders.appendIfNotNull(sb, NumberFormatHelper.formatIntPad4(ch));
                    }
                    break;
                case '?':
                    isASTODN = false;
                    sb.append('.'); // dot in regexp represents any 16-bit UTF-16 char
                    break;
                default:
                    isASTODN = false;
                    StringBuilders.appendIfNotNull(sb, "\\u");
                    StringBuilders.appendIfNotNull(sb, NumberFormatHelper.formatIntPad4(ch));
                    break;
            }

            if (i == lengthOrig - 1 && isASTODN) {
                break;  // processed last char as the translated asterisk
            }
        }

        StringBuilders.appendIfNotNull(sb, "\\z");
        final String result = sb.toString();

        return result;
    }

    /**
     * Compares two numbers using the operator of the current condition.
     *
     * @param a                 the first double to compare.
     * @param b                 the second double to compare.
     * @return                  Returns the result of applying the operator to {@code a} and {@code b}.
     */
    private boolean compareNumbers(final double a, final double b) {

        // The cases follow OPERATORS order. evaluateCondition rejects other operators first, so
        // the default throws only when that check is bypassed.
        return switch (OPERATORS.indexOf(condition.getFirstName())) {
            case 0 -> a == b;
            case 1 -> a != b;
            case 2 -> a > b;
            case 3 -> a < b;
            case 4 -> a >= b;
            case 5 -> a <= b;
            default -> throw new IllegalArgumentException();
        };
    }
}
