/*
 * Turns formula text into a token tree by recursive descent. parse skips an optional '=' and calls
 * parseExpression, which climbs the binary operator levels. Each operand comes down through
 * parseUnary, parsePercent, parseIntersection, parseRange and parsePrimary, so each step binds
 * tighter than the one above it. The only state is the char array, its end and the cursor pos:
 * each reader moves pos past what it used, and restores a saved value when it backs off. A null
 * from any reader is passed straight up by every caller, so the first reported error ends the
 * whole parse. The decimal point and every separator come from the context, so the same text can
 * parse differently under other settings.
 */
package app.layout;

import java.util.ArrayList;

/**
 * Reads formula text into the token tree the formula tokens encode (the text-side twin of
 * PtgParser, which reads the stored bytes): operands become their tokens (numbers NumberValue,
 * text StringFactory, errors ErrorValue, array constants ArrayToken, words -- references, names,
 * TRUE/FALSE -- unresolved TextOperand spans of the text that resolve in the ParseContext),
 * operators their Bounds3 / Expression nodes and calls an unresolved FuncToken whose arguments
 * are handed over as one right-nested list (a,(b,c)).
 * <p>
 * Precedence, tightest first: the sheet prefix '!', the range ':', the intersection ' ', the
 * unary '-' and '+', the percent '%', then '^', '*' and '/', '+' and '-', '&' and the
 * comparisons. Binary operators group to the left. A list (',') is a union only inside
 * parentheses; in a call it separates the arguments. The argument separator is the context's
 * list separator, the array row and column separators its pair and point separators.
 * <p>
 * A failed parse reports its message in the context and gives null.
 */
final class PtgTextParser {

    /**
     * The formula text. It is only read, and the start and length of each TextOperand span index
     * into it.
     */
    private final char[] chars;
    private final int end;
    private final ParseContext context;
    /**
     * The cursor: the index of the next unread char.
     */
    private int pos;

    /** Binding levels of the binary operators (higher binds tighter). */
    private static final int LEVEL_COMPARE = 1;
    private static final int LEVEL_CONCAT = 2;
    private static final int LEVEL_ADD = 3;
    private static final int LEVEL_MULTIPLY = 4;
    /**
     * Power is the highest level, so 2*3^2 is 2*(3^2). Since every level groups to the left, 2^3^2
     * is (2^3)^2.
     */
    private static final int LEVEL_POWER = 5;

    /**
     * Every error constant readError accepts, tried in this order and matched without regard to
     * case; any other text after '#' is reported as invalid.
     */
    private static final String[] ERROR_TEXTS = {
        "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A", "#GETTING_DATA",
        "#SPILL!", "#CALC!", "#FIELD!", "#BLOCKED!", "#CONNECT!", "#UNKNOWN!", "#BUSY!",
        "#EXTERNAL!", "#PYTHON!"
    };

    private PtgTextParser(char[] chars, ParseContext context) {
        this.chars = chars;
        // end is the whole array, so a parse always has to use the text up to its last char.
        this.end = chars.length;
        this.context = context;
    }

    /**
     * The token tree of formula (a leading '=' is skipped), its text positions counted in chars;
     * null when the text does not parse (the message is reported in context).
     */
    static FormulaToken parse(char[] chars, ParseContext context) {
        // Each call gets its own parser, since pos is instance state.
        PtgTextParser parser = new PtgTextParser(chars, context);
        parser.skipSpaces();
        // Only one '=' is skipped. In ==1 the second '=' reaches parsePrimary, which reports it as
        // an unexpected character at position 1.
        if (parser.pos < parser.end && chars[parser.pos] == '=') {
            parser.pos++;
        }
        parser.skipSpaces();
        // Text of spaces only, or a lone '=', is turned down here before any operand reader runs.
        if (parser.pos >= parser.end) {
            context.reportError("Empty formula");
            return null;
        }
        // LEVEL_COMPARE is the lowest level, so this call reads every binary operator.
        FormulaToken root = parser.parseExpression(LEVEL_COMPARE);
        if (root == null) {
            return null;
        }
        parser.skipSpaces();
        // parseExpression stops at the first char that is not an operator, such as a top-level ')'
        // or list separator, and the leftover becomes the error. For 1)2, pos is 1 and the message
        // names ')'.
        if (parser.pos < parser.end) {
            context.reportError("Unexpected character '" + chars[parser.pos] + "' at position " + parser.pos);
            return null;
        }
        return root;
    }

    private void skipSpaces() {
        while (pos < end && isSpace(chars[pos])) {
            pos++;
        }
    }

    private static boolean isSpace(char c) {
        // The no-break space counts as a space, so it can also act as the intersection operator.
        return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\u00A0';
    }

    /** Binary operators whose level is at least minLevel, grouped to the left. */
    private FormulaToken parseExpression(int minLevel) {
        // The left operand is a whole unary term, so every prefix sign, percent, intersection and
        // range binds tighter than any binary operator.
        FormulaToken left = parseUnary();
        if (left == null) {
            return null;
        }
        while (true) {
            skipSpaces();
            if (pos >= end) {
                return left;
            }
            int start = pos;
            Bounds3 op = readBinaryOperator();
            if (op == null) {
                return left;
            }
            int level = levelOf(op);
            // An operator too loose for this level is put back by restoring pos, so a caller whose
            // level admits it reads it again. In 1*2+3, the right side of '*' is read at level 5
            // and the '+' is put back; the outer loop then builds (1*2)+3.
            if (level < minLevel) {
                pos = start;
                return left;
            }
            skipSpaces();
            // level + 1 makes operators of equal level group left. In 8-2-1 the right side of the
            // first '-' stops before the second, giving (8-2)-1.
            FormulaToken right = parseExpression(level + 1);
            if (right == null) {
                return null;
            }
            // A false from either accept call ends the parse with null. Otherwise the operator
            // node becomes the left operand of the next round.
            if (!op.acceptLeftOperand(left, context) || !op.acceptRightOperand(right, context)) {
                return null;
            }
            left = op;
        }
    }

    private static int levelOf(Bounds3 op) {
        // Any precedence code other than 3 to 6 gets the lowest level.
        switch (op.getPrecedence()) {
            case 3:
                return LEVEL_POWER;
            case 4:
                return LEVEL_MULTIPLY;
            case 5:
                return LEVEL_ADD;
            case 6:
                return LEVEL_CONCAT;
            default:
                return LEVEL_COMPARE;
        }
    }

    /** The binary operator at pos (moved past it), or null with pos unchanged. */
    private Bounds3 readBinaryOperator() {
        char c = chars[pos];
        // next is '\0' past the end of the text, so the two-char checks below need no bounds test.
        char next = pos + 1 < end ? chars[pos + 1] : '\0';
        switch (c) {
            case '+':
                pos++;
                return Bounds3.newAdd();
            case '-':
                pos++;
                return Bounds3.newSubtract();
            case '*':
                pos++;
                return Bounds3.newMultiply();
            case '/':
                pos++;
                return Bounds3.newDivide();
            case '^':
                pos++;
                return Bounds3.newPower();
            case '&':
                pos++;
                return Bounds3.newConcat();
            case '=':
                pos++;
                return Bounds3.newEqual();
            case '<':
                // The two-char forms are tried before the one-char ones: '<=' and '<>' before '<',
                // and '>=' before '>'.
                if (next == '=') {
                    pos += 2;
                    return Bounds3.newLessEqual();
                }
                if (next == '>') {
                    pos += 2;
                    return Bounds3.newNotEqual();
                }
                pos++;
                return Bounds3.newLessThan();
            case '>':
                if (next == '=') {
                    pos += 2;
                    return Bounds3.newGreaterEqual();
                }
                pos++;
                return Bounds3.newGreater();
            default:
                return null;
        }
    }

    /** Prefix '-' and '+' over a percent term. */
    private FormulaToken parseUnary() {
        skipSpaces();
        if (pos >= end) {
            context.reportError("Absent operand at the end of the formula");
            return null;
        }
        char c = chars[pos];
        // The sign calls itself, so --1 nests two nodes. It wraps a whole percent term, so -5% is
        // -(5%). Since it sits below every binary level, -2^2 is (-2)^2.
        if (c == '-' || c == '+') {
            pos++;
            FormulaToken operand = parseUnary();
            if (operand == null) {
                return null;
            }
            Expression e = c == '-' ? Expression.negative() : Expression.positive();
            e.addChild(operand, context);
            return e;
        }
        return parsePercent();
    }

    private FormulaToken parsePercent() {
        FormulaToken operand = parseIntersection();
        if (operand == null) {
            return null;
        }
        while (true) {
            // pos is saved before the spaces are skipped and restored when no '%' follows, so a
            // term without a percent sign leaves pos where parseIntersection put it.
            int save = pos;
            skipSpaces();
            if (pos < end && chars[pos] == '%') {
                pos++;
                Expression e = Expression.percent();
                e.addChild(operand, context);
                operand = e;
            } else {
                pos = save;
                return operand;
            }
        }
    }

    /** Range terms separated by spaces (the intersection operator). */
    private FormulaToken parseIntersection() {
        FormulaToken left = parseRange();
        if (left == null) {
            return null;
        }
        while (pos < end && isSpace(chars[pos])) {
            int save = pos;
            skipSpaces();
            // A space is an intersection only when an operand can start after it. In A1 + B1, the
            // '+' fails startsOperand and pos goes back before the spaces, so parseExpression
            // reads an addition. A1 -B1 is therefore a subtraction too.
            if (pos >= end || !startsOperand(chars[pos])) {
                pos = save;
                return left;
            }
            FormulaToken right = parseRange();
            if (right == null) {
                return null;
            }
            Bounds3 op = Bounds3.newIntersection();
            if (!op.acceptLeftOperand(left, context) || !op.acceptRightOperand(right, context)) {
                return null;
            }
            left = op;
        }
        return left;
    }

    /** Whether c can begin an operand (so that a space before it is an intersection). */
    private boolean startsOperand(char c) {
        // '"' and '{' are not in this set, so a space before a string or an array constant ends
        // the term rather than starting an intersection.
        return c == '(' || c == '\'' || c == '$' || c == '[' || c == '_' || c == '\\' || c == '#'
            || Character.isLetterOrDigit(c);
    }

    /** Primaries joined by ':'. */
    private FormulaToken parseRange() {
        FormulaToken left = parsePrimary();
        if (left == null) {
            return null;
        }
        // No spaces are skipped before ':', so A1 :B1 leaves ':' as an unexpected character.
        // Spaces after it are skipped by parsePrimary, so A1: B1 is a range.
        while (pos < end && chars[pos] == ':') {
            pos++;
            FormulaToken right = parsePrimary();
            if (right == null) {
                return null;
            }
            // Ranges chain to the left: A1:B2:C3 gives (A1:B2):C3.
            Bounds3 op = Bounds3.newRange();
            if (!op.acceptLeftOperand(left, context) || !op.acceptRightOperand(right, context)) {
                return null;
            }
            left = op;
        }
        return left;
    }

    private FormulaToken parsePrimary() {
        skipSpaces();
        if (pos >= end) {
            context.reportError("Absent operand at the end of the formula");
            return null;
        }
        char c = chars[pos];
        if (c == '(') {
            return parseParenthesis();
        }
        if (c == '"') {
            return parseString();
        }
        if (c == '{') {
            return parseArray();
        }
        if (c == '#') {
            return readError();
        }
        // A quoted name can only be a sheet prefix here, so parseSheetReference reports an error
        // when no '!' follows it.
        if (c == '\'') {
            TextOperand sheet = readQuoted();
            if (sheet == null) {
                return null;
            }
            return parseSheetReference(sheet);
        }
        // A number may start with the context's decimal point only when a digit follows; a lone
        // decimal point falls through to the error below.
        if (Character.isDigit(c) || (c == context.decimalPoint && pos + 1 < end && Character.isDigit(chars[pos + 1]))) {
            return readNumber();
        }
        if (isWordStart(c)) {
            int start = pos;
            readWord();
            // The word stays unresolved, as a span of the text. With a space before '(', as in SUM
            // (A1), the word stands alone and the parenthesis becomes the right side of an
            // intersection.
            TextOperand word = TextOperand.ofRange(start, pos - start);
            if (pos < end && chars[pos] == '(') {
                return parseCall(word);
            }
            if (pos < end && chars[pos] == '!') {
                return parseSheetReference(word);
            }
            // Sheet1:Sheet3!A1 is left as Sheet1 : (Sheet3!A1); the range operator turns it into the
            // sheet range prefix when it resolves.
            return word;
        }
        context.reportError("Unexpected character '" + c + "' at position " + pos);
        return null;
    }

    private static boolean isWordStart(char c) {
        return Character.isLetter(c) || c == '_' || c == '\\' || c == '$' || c == '[';
    }

    /**
     * Digits, '.' and '?' may continue a word but not start one. '[' is missing because readWord
     * reads bracketed parts itself, and ':' ends a word, so A1:B2 becomes two words for
     * parseRange.
     */
    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '\\' || c == '$' || c == '.' || c == '?';
    }

    /** Moves pos past a word: name characters and bracketed parts ([Book1.xlsx], R[1]C[-1], Table1[Col]). */
    private void readWord() {
        while (pos < end) {
            char c = chars[pos];
            if (c == '[') {
                // depth counts brackets from the opening one, so Table1[[Col1]:[Col2]] is read
                // whole. The inner loop stops just after the bracket that brings depth back to 0.
                // A bracket that is never closed takes the rest of the text into the word.
                int depth = 0;
                while (pos < end) {
                    char d = chars[pos];
                    // A quote skips itself and the next char, so an escaped bracket neither opens
                    // nor closes a part.
                    if (d == '\'' && pos + 1 < end) {
                        // An escaped character of a structured reference ('[, '], '#).
                        pos += 2;
                        continue;
                    }
                    if (d == '[') {
                        depth++;
                    } else if (d == ']') {
                        depth--;
                    }
                    pos++;
                    if (depth == 0) {
                        break;
                    }
                }
            } else if (isWordChar(c)) {
                pos++;
            } else {
                return;
            }
        }
    }

    /** 'name' with '' for a quote inside; the text span when it has no doubled quotes. */
    private TextOperand readQuoted() {
        int start = pos + 1;
        // The builder is made only at the first doubled quote; until then the name stays a plain
        // span. 'It''s' gives the string It's, while 'Sheet 1' gives the span Sheet 1.
        StringBuilder sb = null;
        int i = start;
        while (i < end) {
            if (chars[i] == '\'') {
                if (i + 1 < end && chars[i + 1] == '\'') {
                    if (sb == null) {
                        // The chars before the first doubled quote are copied in, so the later
                        // chars can be appended one at a time.
                        sb = new StringBuilder().append(chars, start, i - start);
                    }
                    sb.append('\'');
                    i += 2;
                    continue;
                }
                // pos moves only on success. On an unterminated name it still points at the
                // opening quote, which is the position the message reports.
                pos = i + 1;
                return sb == null ? TextOperand.ofRange(start, i - start) : TextOperand.ofString(start, sb.toString());
            }
            if (sb != null) {
                sb.append(chars[i]);
            }
            i++;
        }
        context.reportError("Unterminated quoted name at position " + (start - 1));
        return null;
    }

    /** prefix!reference: the part after '!' is a word, a row number or #REF!. */
    private FormulaToken parseSheetReference(FormulaToken prefix) {
        if (pos >= end || chars[pos] != '!') {
            context.reportError("Absent '!' after sheet name");
            return null;
        }
        pos++;
        FormulaToken target;
        // The target is read directly rather than through parsePrimary, so no space may follow
        // '!'. A row number such as Sheet1!1:3 continues through parseRange's ':' loop, giving
        // (Sheet1!1):3.
        if (pos < end && chars[pos] == '#') {
            target = readError();
        } else if (pos < end && Character.isDigit(chars[pos])) {
            target = readNumber();
        } else if (pos < end && isWordStart(chars[pos])) {
            int start = pos;
            readWord();
            target = TextOperand.ofRange(start, pos - start);
        } else {
            context.reportError("Absent reference after '!'");
            return null;
        }
        if (target == null) {
            return null;
        }
        // The sheet node is built below parseRange, so Sheet1!A1:B2 is (Sheet1!A1):B2.
        Bounds3 op = Bounds3.newSheetReference();
        if (!op.acceptLeftOperand(prefix, context) || !op.acceptRightOperand(target, context)) {
            return null;
        }
        return op;
    }

    /** ( expression ) or ( a, b, ... ): a list inside parentheses is a union. */
    private FormulaToken parseParenthesis() {
        pos++;
        ArrayList items = new ArrayList();
        while (true) {
            // Items are read at the lowest level, so comparisons are allowed inside. An empty ()
            // fails here, because ')' cannot start an operand.
            FormulaToken item = parseExpression(LEVEL_COMPARE);
            if (item == null) {
                return null;
            }
            items.add(item);
            skipSpaces();
            if (pos < end && chars[pos] == context.listSeparator) {
                pos++;
                continue;
            }
            if (pos < end && chars[pos] == ')') {
                pos++;
                break;
            }
            context.reportError("Absent ')' at position " + pos);
            return null;
        }
        // With more than one item the union nodes go through the accept checks: (A1,B1,C1) becomes
        // A1 union (B1 union C1).
        FormulaToken inner = rightNestedList(items, false);
        if (inner == null) {
            return null;
        }
        // A parenthesis node is added even around a single item, so (1+2) keeps its brackets in
        // the tree.
        Expression paren = Expression.parenthesis();
        paren.addChild(inner, context);
        return paren;
    }

    /** name( arguments ): the arguments go to the call as one list; none for name(). */
    private FormulaToken parseCall(TextOperand name) {
        pos++;
        FormulaToken call = FuncToken.createUnresolved(name);
        skipSpaces();
        if (pos < end && chars[pos] == ')') {
            pos++;
            // A call with only spaces inside gets a null child as its argument list.
            call.addChild(null, context);
            return call;
        }
        ArrayList args = new ArrayList();
        while (true) {
            skipSpaces();
            FormulaToken arg;
            if (pos < end && (chars[pos] == context.listSeparator || chars[pos] == ')')) {
                // A left-out argument: F(a,,b), F(a,).
                arg = NullValue.INSTANCE;
            } else {
                arg = parseExpression(LEVEL_COMPARE);
                if (arg == null) {
                    return null;
                }
            }
            args.add(arg);
            skipSpaces();
            if (pos < end && chars[pos] == context.listSeparator) {
                pos++;
                continue;
            }
            if (pos < end && chars[pos] == ')') {
                pos++;
                break;
            }
            context.reportError("Absent ')' of the function call at position " + pos);
            return null;
        }
        // For arguments, rightNestedList sets the operands without the accept checks, so union
        // rules do not apply to them; the call's addChild may still turn the list down. F(a,,b)
        // gives a,(null value,b).
        FormulaToken list = rightNestedList(args, true);
        if (list == null || !call.addChild(list, context)) {
            return null;
        }
        return call;
    }

    /** One item as itself, more as a,(b,(c,d)) list nodes (ArrayToken.collectItems reads them back). */
    private FormulaToken rightNestedList(ArrayList items, boolean arguments) {
        // Both callers pass at least one item. The last item is the innermost right operand, and
        // each earlier item is wrapped around it: a, b, c give a,(b,c) after two rounds.
        FormulaToken list = (FormulaToken) items.get(items.size() - 1);
        for (int i = items.size() - 2; i >= 0; i--) {
            Bounds3 op = Bounds3.newUnion();
            FormulaToken left = (FormulaToken) items.get(i);
            if (arguments) {
                op.setLeftOperand(left);
                op.setRightOperand(list);
            } else if (!op.acceptLeftOperand(left, context) || !op.acceptRightOperand(list, context)) {
                return null;
            }
            list = op;
        }
        return list;
    }

    private FormulaToken parseString() {
        // A doubled quote inside is one quote: "say ""hi""" gives say "hi". The value is built
        // fresh because quotes are dropped, and pos moves only on success.
        StringBuilder sb = new StringBuilder();
        int i = pos + 1;
        while (i < end) {
            char c = chars[i];
            if (c == '"') {
                if (i + 1 < end && chars[i + 1] == '"') {
                    sb.append('"');
                    i += 2;
                    continue;
                }
                pos = i + 1;
                return StringFactory.create(sb.toString());
            }
            sb.append(c);
            i++;
        }
        context.reportError("Unterminated text at position " + pos);
        return null;
    }

    /** A number: digits, the decimal point, an exponent. */
    private FormulaToken readNumber() {
        int start = pos;
        StringBuilder sb = new StringBuilder();
        while (pos < end && Character.isDigit(chars[pos])) {
            sb.append(chars[pos++]);
        }
        // The context's decimal point is written as '.' for Double.parseDouble, so 1,5 with ',' as
        // the decimal point reads as 1.5.
        if (pos < end && chars[pos] == context.decimalPoint) {
            sb.append('.');
            pos++;
            while (pos < end && Character.isDigit(chars[pos])) {
                sb.append(chars[pos++]);
            }
        }
        // An 'E' that is not followed by digits, after an optional sign, is put back. In 2E the
        // number stops at 2, and the 'E' is then reported as an unexpected character.
        if (pos < end && (chars[pos] == 'E' || chars[pos] == 'e')) {
            int save = pos;
            StringBuilder exp = new StringBuilder("E");
            pos++;
            if (pos < end && (chars[pos] == '+' || chars[pos] == '-')) {
                exp.append(chars[pos++]);
            }
            if (pos < end && Character.isDigit(chars[pos])) {
                while (pos < end && Character.isDigit(chars[pos])) {
                    exp.append(chars[pos++]);
                }
                sb.append(exp);
            } else {
                pos = save;
            }
        }
        // Only a text with no digits fails here, such as a lone decimal point or a sign with
        // nothing after it in an array constant. An exponent that is too large gives infinity, not
        // an error.
        try {
            return NumberValue.ofDouble(Double.parseDouble(sb.toString()));
        } catch (NumberFormatException e) {
            context.reportError("Invalid number at position " + start);
            return null;
        }
    }

    /** An error constant (#REF!, #N/A ...) at pos. */
    private ErrorValue readError() {
        for (String text : ERROR_TEXTS) {
            int n = text.length();
            // Each entry is compared without regard to case, then ErrorValue.fromChars makes the
            // value from the same chars. When it gives null, the next entry is tried, and pos
            // moves only on a match.
            if (pos + n <= end && new String(chars, pos, n).equalsIgnoreCase(text)) {
                ErrorValue error = ErrorValue.fromChars(chars, pos, n);
                if (error != null) {
                    pos += n;
                    return error;
                }
            }
        }
        context.reportError("Invalid error value at position " + pos);
        return null;
    }

    /** { row ; row }: each row's constants separated by the point separator. */
    private FormulaToken parseArray() {
        pos++;
        ArrayList rows = new ArrayList();
        ArrayList row = new ArrayList();
        // A constant is read before every separator, so {} or a separator right before '}' fails
        // in readConstant.
        while (true) {
            skipSpaces();
            FormulaToken item = readConstant();
            if (item == null) {
                return null;
            }
            row.add(item);
            skipSpaces();
            if (pos >= end) {
                context.reportError("Absent '}' of the array");
                return null;
            }
            char c = chars[pos];
            if (c == '}') {
                pos++;
                rows.add(row);
                break;
            }
            if (c == context.pairSeparator) {
                pos++;
                rows.add(row);
                row = new ArrayList();
            } else if (c == context.pointSeparator) {
                pos++;
            } else {
                context.reportError("Unexpected character '" + c + "' in the array at position " + pos);
                return null;
            }
        }
        // The width comes from the first row. With ',' as the point separator and ';' as the pair
        // separator, {1,2;3} fails because its second row has one item.
        int width = ((ArrayList) rows.get(0)).size();
        FormulaToken[][] data = new FormulaToken[rows.size()][];
        for (int r = 0; r < rows.size(); r++) {
            ArrayList items = (ArrayList) rows.get(r);
            if (items.size() != width) {
                context.reportError("Array rows of different lengths");
                return null;
            }
            data[r] = (FormulaToken[]) items.toArray(new FormulaToken[width]);
        }
        return new ArrayToken(data);
    }

    /** An array element: a number (with its sign), text, TRUE/FALSE or an error. */
    private FormulaToken readConstant() {
        if (pos >= end) {
            context.reportError("Absent '}' of the array");
            return null;
        }
        char c = chars[pos];
        if (c == '"') {
            return parseString();
        }
        if (c == '#') {
            return readError();
        }
        // A sign is allowed only directly before a number, with no space between them. It is
        // applied to the value here, so the element stays a plain number constant.
        if (c == '-' || c == '+') {
            pos++;
            FormulaToken number = readNumber();
            if (number == null) {
                return null;
            }
            return c == '-' ? NumberValue.ofDouble(-((NumberValue) number).doubleValue()) : number;
        }
        // Here a decimal point is taken even when no digit follows it; readNumber then fails on a
        // lone one.
        if (Character.isDigit(c) || c == context.decimalPoint) {
            return readNumber();
        }
        if (Character.isLetter(c)) {
            int start = pos;
            // Only letters are read. In TRUE1 the word stops at TRUE, and parseArray then reports
            // the '1' as an unexpected character.
            while (pos < end && Character.isLetter(chars[pos])) {
                pos++;
            }
            String word = new String(chars, start, pos - start);
            if (word.equalsIgnoreCase("TRUE")) {
                return BooleanValue.valueOf(true);
            }
            if (word.equalsIgnoreCase("FALSE")) {
                return BooleanValue.valueOf(false);
            }
            context.reportError("Invalid array constant '" + word + "'");
            return null;
        }
        context.reportError("Unexpected character '" + c + "' in the array at position " + pos);
        return null;
    }
}
