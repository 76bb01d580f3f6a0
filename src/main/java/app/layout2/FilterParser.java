/*
 * Turns a small boolean filter expression into a tree of condition objects; the input may hold
 * true or false, comparisons such as "gte size 10", bare names, "!", "&", "|" and parentheses.
 * nextToken is the lexer and tags each token with a kind: 0 end, 1 unknown character, 2 whitespace
 * run, 3 "(", 4 ")", 5 "!", 6 "&", 7 "|", 8 lower-cased word, 9 number. The parser is recursive
 * descent (parseOr, then parseAnd, then parseUnary, then group, not or comparison) with
 * currentToken as its single lookahead. Syntax errors give null rather than an exception, and
 * parse returns null unless every token was used. The lexer exists only during parse.
 */
package app.layout2;

import app.core.LineStringReader;
import app.core.StringIndexMap2;
import app.core.StringUtils3;

final class FilterParser
{
    /**
     * Positions 0 to 3 of gt, gte, lt and lte become operator codes 1 to 4 in parseComparison;
     * code 0 means no operator.
     */
    private static final StringIndexMap2 OPERATORS = new StringIndexMap2("gt", "gte", "lt", "lte");

    private LineStringReader lexer;
    private IndexedName currentToken;

    private void advance()
    {
        currentToken = nextToken();
    }

    /**
     * Collects letters, digits and dots after the first digit, so "1.5" or "2.0.1" becomes one
     * token. It stops before the first other character without consuming it.
     */
    private String readDottedName(char initialChar)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(initialChar);
        while (true)
        {
            int next = lexer.peek();
            if (!StringUtils3.isAlphanumeric((char) next) && next != '.')
                break;
            sb.append((char)next);
            lexer.read();
        }
        return sb.toString();
    }

    /**
     * Later characters may be letters or digits, so "Size2" becomes "size2"; only ASCII A to Z are
     * lower-cased.
     */
    private String readLowerName(char initialChar)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(toLowerChar(initialChar));
        while (true)
        {
            int next = lexer.peek();
            if (!StringUtils3.isAlphanumeric((char) next))
                break;
            sb.append(toLowerChar((char)next));
            lexer.read();
        }
        return sb.toString();
    }

    /**
     * Collects a run of consecutive whitespace characters into one token, so "a   b" yields
     * exactly one kind-2 token between the two words.
     */
    private String readLetters(char ch)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(ch);
        while (true)
        {
            int next = lexer.peek();
            if (!StringUtils3.isWhitespaceCode((char) next))
                break;
            sb.append((char)next);
            lexer.read();
        }
        return sb.toString();
    }

    private IndexedName nextToken()
    {
        // A read of -1 means the input is used up and yields kind 0. An unrecognised character
        // such as "=" yields kind 1, which no rule accepts, so the parse fails.
        int ch = lexer.read();
        if (ch != -1)
        {
            switch (ch)
            {
                case '&':
                    return new IndexedName(6, "&");
                case '|':
                    return new IndexedName(7, "|");
                case '(':
                    return new IndexedName(3, "(");
                case ')':
                    return new IndexedName(4, ")");
                case '!':
                    return new IndexedName(5, "!");
                default:
                    if (StringUtils3.isWhitespaceCode((char) ch))
                        return new IndexedName(2, readLetters((char)ch));
                    else
                    {
                        if (StringUtils3.isAsciiLetter((char) ch))
                            return new IndexedName(8, readLowerName((char)ch));
                        if (StringUtils3.isDigit((char) ch))
                            return new IndexedName(9, readDottedName((char)ch));
                        return new IndexedName(1, "");
                    }
            }
        }
        return new IndexedName(0, "");
    }

    /**
     * Example: "gte size 10" gives operator 2, target "size" and the value parsed from "10".
     * "size" alone gives operator 0 with a null value. "gt size" with no number returns null, and
     * so does "gt" followed by anything other than a word.
     */
    private VectorChartBuilder parseComparison()
    {
        if ("true".equals(currentToken.getName()) || "false".equals(currentToken.getName()))
        {
            boolean value = "true".equals(currentToken.getName());
            advance();
            skipWhitespace();
            return new BooleanConstant(value);
        }
        int ti = OPERATORS.indexOf(currentToken.getName());
        int operator = 0;
        switch (ti)
        {
            case 0:
                operator = 1;
                break;
            case 1:
                operator = 2;
                break;
            case 2:
                operator = 3;
                break;
            case 3:
                operator = 4;
                break;
        }
        if (operator != 0)
        {
            advance();
            skipWhitespace();
        }
        if (currentToken.getIndex() != 8)
            return null;
        String target = currentToken.getName();
        advance();
        skipWhitespace();
        FilterValue value = null;
        if (currentToken.getIndex() == 9)
        {
            value = FilterValue.parse(currentToken.getName());
            advance();
        }
        else if (operator != 0)
            return null;
        skipWhitespace();
        return new ComparisonCondition(operator, target, value);
    }

    /**
     * Only a parenthesised group or a comparison may follow "!", so "!!a" and "!true" both return
     * null.
     */
    private VectorChartBuilder parseNot()
    {
        advance();
        skipWhitespace();
        VectorChartBuilder expr;
        switch (currentToken.getIndex())
        {
            case 3:
                expr = parseGroup();
                break;
            case 8:
                expr = parseComparison();
                break;
            default:
                expr = null;
                break;
        }
        if (expr == null)
            return null;
        return new NotFilter(expr);
    }

    /**
     * Consumes "(" and parses a full or-expression; the matching ")" must come next or the result
     * is null. Whitespace after "(" is skipped by parseUnary.
     */
    private VectorChartBuilder parseGroup()
    {
        advance();
        VectorChartBuilder expr = parseOr();
        if (expr == null || currentToken.getIndex() != 4)
            return null;
        advance();
        skipWhitespace();
        return expr;
    }

    private VectorChartBuilder parseUnary()
    {
        skipWhitespace();
        VectorChartBuilder expr;
        switch (currentToken.getIndex())
        {
            case 3:
                expr = parseGroup();
                break;
            case 5:
                expr = parseNot();
                break;
            case 8:
                expr = parseComparison();
                break;
            default:
                return null;
        }
        return expr;
    }

    /**
     * "&" binds tighter than "|" and chains to the left: "a&b&c" becomes And(And(a,b),c). After
     * the chain only end, ")" or "|" may follow, so "a b" fails when the word b is found there.
     */
    private VectorChartBuilder parseAnd()
    {
        VectorChartBuilder expr = parseUnary();
        if (expr == null)
            return null;
        while (currentToken.getIndex() == 6)
        {
            advance();
            VectorChartBuilder unary = parseUnary();
            if (unary == null)
                return null;
            expr = new AndCondition(expr, unary);
        }
        switch (currentToken.getIndex())
        {
            case 0:
            case 4:
            case 7:
                return expr;
            default:
                return null;
        }
    }

    /**
     * Chains "|" to the left over and-expressions and accepts only end or ")" after them. At top
     * level a leftover ")" is rejected in parse.
     */
    private VectorChartBuilder parseOr()
    {
        VectorChartBuilder expr = parseAnd();
        if (expr == null)
            return null;
        while (currentToken.getIndex() == 7)
        {
            advance();
            VectorChartBuilder andExpr = parseAnd();
            if (andExpr == null)
                return null;
            expr = new UnionCondition(expr, andExpr);
        }
        if (currentToken.getIndex() == 0 || currentToken.getIndex() == 4)
            return expr;
        return null;
    }

    /**
     * One skip is enough because the lexer folds each whitespace run into a single token.
     */
    private void skipWhitespace()
    {
        if (currentToken.getIndex() == 2)
        {
            advance();
        }
    }

    private static char toLowerChar(char ch)
    {
        // Shifts only ASCII A to Z (65 to 90) by 32 to lower case; every other character is
        // returned unchanged.
        if (ch >= 65 && ch <= 90)
            return (char)(ch + 32);
        return ch;
    }

    final VectorChartBuilder parse(String input)
    {
        lexer = new LineStringReader(input);
        VectorChartBuilder result;
        try
        {
            advance();
            VectorChartBuilder expr = parseOr();
            // A trailing token left after a complete expression, such as an unmatched ")", makes
            // the result null.
            result = currentToken.getIndex() != 0 ? null : expr;
        }
        finally
        {
            // The lexer is finished even when parsing throws; the field is cleared only on a
            // normal return.
            lexer.finish();
        }
        lexer = null;
        return result;
    }
}
