package app.layout2;

import app.core.CodePoints;
import app.layout2.NumberFormatHelper;
import app.core.StringBuilders;
import app.core.StringUtils3;

final class CssTokenizer
{
    private static Mode eofToken;
    private static Mode commaToken;
    private static Mode colonToken;
    private static Mode semicolonToken;
    private static Mode cdoToken;
    private static Mode cdcToken;
    private static Mode openParenToken;
    private static Mode closeParenToken;
    private static Mode openBracketToken;
    private static Mode closeBracketToken;
    private static Mode openBraceToken;
    private static Mode closeBraceToken;
    private StringBuilder buffer;
    private StringBuilder escapeBuffer;
    private static Mode whitespaceToken;
    private static Mode badStringToken;
    private static Mode bangToken;
    private static Mode tildeToken;
    private static Mode equalsToken;
    private static Mode greaterToken;
    private static Mode pipeToken;
    private static Mode plusToken;
    private static Mode minusToken;
    private static Mode asteriskToken;
    private static Mode slashToken;
    private PreprocessingReader input;
    private Mode currentToken;
    
    CssTokenizer(final String s) {
        this.buffer = new StringBuilder();
        this.escapeBuffer = new StringBuilder(6);
        this.input = new PreprocessingReader(s);
    }
    
    private static boolean isWhitespace(final char c) {
        return c == ' ' || c == '\n' || c == '\t';
    }
    
    private void appendEscape(final StringBuilder sb) {
        if (this.input.atEnd()) {
            sb.append('\ufffd');
            return;
        }
        this.input.advance();
        if (StringUtils3.isHexDigit(this.input.current())) {
            this.escapeBuffer.setLength(0);
            // At most six hex digits form one escape
            while (true) {
                this.escapeBuffer.append(this.input.current());
                if (this.escapeBuffer.length() >= 6 || !StringUtils3.isHexDigit(this.input.peek1())) {
                    break;
                }
                this.input.advance();
            }
            if (isWhitespace(this.input.peek1())) {
                this.input.advance();
            }
            StringBuilders.appendIfNotNull(sb, decodeEscape(this.escapeBuffer.toString()));
        }
        else {
            sb.append(this.input.current());
        }
    }
    
    private static String decodeEscape(final String s) {
        final int hexValue = NumberFormatHelper.parseHexValue(s);
        final boolean invalid = !CodePoints.isValidCodePoint(hexValue);
        final boolean loneSurrogate = !CodePoints.isSupplementary(hexValue) && CodePoints.isSurrogate((char)hexValue);
        String chars;
        if (hexValue == 0 || invalid || loneSurrogate) {
            chars = "\ufffd";
        }
        else {
            chars = CodePoints.toChars(hexValue);
        }
        return chars;
    }
    
    private static boolean startsEscape(final char first, final char second) {
        return first == '\\' && second != '\0' && second != '\n';
    }
    
    private static boolean startsIdentifier(final char first, final char second, final char third) {
        boolean result = false;
        if (isNameStart(first)) {
            result = true;
        }
        else if (first == '-') {
            result = (isNameStart(second) || startsEscape(second, third));
        }
        else if (first == '\\') {
            result = startsEscape(first, second);
        }
        return result;
    }
    
    private static boolean startsNumber(final char first, final char second, final char third) {
        boolean result = false;
        if (StringUtils3.isDigit(first)) {
            result = true;
        }
        else if (first == '+' || first == '-') {
            result = (StringUtils3.isDigit(second) || (second == '.' && StringUtils3.isDigit(third)));
        }
        else if (first == '.') {
            result = StringUtils3.isDigit(second);
        }
        return result;
    }
    
    private void skipComments() {
        while (this.input.peek1() == '/' && this.input.peek2() == '*') {
            this.input.advance();
            this.input.advance();
            while (!this.input.atEnd()) {
                this.input.advance();
                if (this.input.current() == '*' && this.input.peek1() == '/') {
                    this.input.advance();
                    break;
                }
            }
        }
    }
    
    private boolean skipWhitespaceAndComments() {
        boolean skipped = false;
        boolean more = true;
        while (more) {
            this.skipComments();
            more = this.skipWhitespace();
            if (more) {
                skipped = true;
            }
        }
        return skipped;
    }
    
    private boolean skipWhitespace() {
        boolean skipped = false;
        while (isWhitespace(this.input.peek1())) {
            this.input.advance();
            skipped = true;
        }
        return skipped;
    }
    
    private Mode readString() {
        this.buffer.setLength(0);
        final char quote = this.input.current();
        while (this.input.advance() && this.input.current() != quote) {
            final char ch = this.input.current();
            if (ch != '\n') {
                switch (ch) {
                    default: {
                        this.buffer.append(this.input.current());
                        continue;
                    }
                    case 92: {
                        if (this.input.atEnd()) {
                            continue;
                        }
                        if (this.input.peek1() == '\n') {
                            this.input.advance();
                            continue;
                        }
                        this.appendEscape(this.buffer);
                        continue;
                    }
                }
            }
            else {
                this.input.unread();
                return CssTokenizer.badStringToken;
            }
        }
        return new NamedEntry3(4, this.buffer.toString());
    }
    
    private String readName() {
        this.buffer.setLength(0);
        while (this.input.advance()) {
            if (isNameChar(this.input.current())) {
                this.buffer.append(this.input.current());
            }
            else if (startsEscape(this.input.current(), this.input.peek1())) {
                this.appendEscape(this.buffer);
            }
            else {
                this.input.unread();
                break;
            }
        }
        return this.buffer.toString();
    }
    
    private Mode readNumber() {
        this.buffer.setLength(0);
        final boolean negative = this.input.peek1() == '-';
        boolean hasSign = false;
        if (this.input.peek1() == '+' || this.input.peek1() == '-') {
            hasSign = true;
            this.input.advance();
            this.buffer.append(this.input.current());
        }
        while (StringUtils3.isDigit(this.input.peek1())) {
            this.input.advance();
            this.buffer.append(this.input.current());
        }
        boolean isInteger = true;
        if (this.input.peek1() == '.' && StringUtils3.isDigit(this.input.peek2())) {
            this.input.advance();
            this.buffer.append(this.input.current());
            do {
                this.input.advance();
                this.buffer.append(this.input.current());
            } while (StringUtils3.isDigit(this.input.peek1()));
            isInteger = false;
        }
        int exponentLength = -1;
        boolean negativeExponent = false;
        final char peek1 = this.input.peek1();
        final char peek2 = this.input.peek2();
        final char peek3 = this.input.peek3();
        if (peek1 == 'e' || peek1 == 'E') {
            exponentLength = 0;
            negativeExponent = (peek2 == '-');
            if (StringUtils3.isDigit(peek2)) {
                exponentLength = 2;
            }
            else if ((peek2 == '+' || peek2 == '-') && StringUtils3.isDigit(peek3)) {
                exponentLength = 3;
            }
            if (exponentLength > 0) {
                for (int j = 0; j < exponentLength; ++j) {
                    this.input.advance();
                    this.buffer.append(this.input.current());
                }
                while (StringUtils3.isDigit(this.input.peek1())) {
                    this.input.advance();
                    this.buffer.append(this.input.current());
                }
                isInteger = false;
            }
        }
        double doubleValue = NumberFormatHelper.parseDoubleValue(this.buffer.toString());
        // Overflow is clamped to the largest finite value of the same sign
        if (Double.isInfinite(doubleValue)) {
            doubleValue = (negative ? -1.7976931348623157E308 : Double.MAX_VALUE);
        }
        if (Double.isNaN(doubleValue)) {
            doubleValue = (negativeExponent ? 0.0 : (negative ? -1.7976931348623157E308 : Double.MAX_VALUE));
        }
        if (startsIdentifier(this.input.peek1(), this.input.peek2(), this.input.peek3())) {
            final String name = this.readName();
            return new ConstantElement(11, doubleValue, name, isInteger, hasSign);
        }
        int n;
        if (this.input.peek1() == '%') {
            this.input.advance();
            n = 10;
        }
        else {
            n = 9;
        }
        return new ConstantElement(n, doubleValue, isInteger, hasSign);
    }
    
    private Mode readHashToken() {
        if (!isNameChar(this.input.peek1()) && !startsEscape(this.input.peek1(), this.input.peek2())) {
            return delimToken(this.input.current());
        }
        final boolean isIdentifier = startsIdentifier(this.input.peek1(), this.input.peek2(), this.input.peek3());
        return new FlaggedString(this.readName(), isIdentifier);
    }
    
    private Mode consumeBadRemnants() {
        this.buffer.setLength(0);
        while (true) {
            this.input.advance();
            if (this.input.current() == ')' || this.input.current() == '\0') {
                return CssTokenizer.whitespaceToken;
            }
            if (startsEscape(this.input.current(), this.input.peek1())) {
                this.appendEscape(this.buffer);
            }
        }
    }
    
    private Mode readUrlToken() {
        this.skipWhitespace();
        if (this.input.atEnd()) {
            return new NamedEntry3(6, "");
        }
        if (this.input.peek1() != '\"' && this.input.peek1() != '\'') {
            this.buffer.setLength(0);
            while (true) {
                this.input.advance();
                if (isWhitespace(this.input.current())) {
                    this.skipWhitespace();
                    final boolean closed = this.input.peek1() == ')';
                    if (closed || this.input.atEnd()) {
                        if (closed) {
                            this.input.advance();
                        }
                        return new NamedEntry3(6, this.buffer.toString());
                    }
                    return this.consumeBadRemnants();
                }
                else if (isNonPrintable(this.input.current())) {
                    break;
                }
                else {
                    final char current = this.input.current();
                    if (current == '\0') {
                        return new NamedEntry3(6, this.buffer.toString());
                    }
                    if (current != '\"') {
                        switch (current) {
                            default: {
                                this.buffer.append(this.input.current());
                                continue;
                            }
                            case 92: {
                                break;
                            }
                            case 39:
                            case 40: {
                                break;
                            }
                            case 41: {
                                return new NamedEntry3(6, this.buffer.toString());
                            }
                        }
                    }
                    if (startsEscape(this.input.current(), this.input.peek1())) {
                        this.appendEscape(this.buffer);
                    }
                    else {
                        break;
                    }
                }
            }
            return this.consumeBadRemnants();
        }
        this.input.advance();
        final Mode string = this.readString();
        if (string.getValue() == 5) {
            return this.consumeBadRemnants();
        }
        this.skipWhitespace();
        final boolean closed = this.input.peek1() == ')';
        if (closed || this.input.atEnd()) {
            if (closed) {
                this.input.advance();
            }
            return new NamedEntry3(6, ((NamedEntry3)string).getName());
        }
        return this.consumeBadRemnants();
    }
    
    private Mode readIdentOrFunction() {
        final String name = this.readName();
        if (this.input.peek1() == '(') {
            if ("url".equals(StringUtils3.toLowerCase(name))) {
                this.input.advance();
                return this.readUrlToken();
            }
            this.input.advance();
            return new NamedEntry3(1, name);
        }
        else {
            return new NamedEntry3(0, name);
        }
    }
    
    private static Mode delimToken(final char c) {
        Object o = null;
        switch (c) {
            case 47: {
                o = CssTokenizer.slashToken;
                break;
            }
            case 126: {
                o = CssTokenizer.tildeToken;
                break;
            }
            case 124: {
                o = CssTokenizer.pipeToken;
                break;
            }
            case 45: {
                o = CssTokenizer.minusToken;
                break;
            }
            case 43: {
                o = CssTokenizer.plusToken;
                break;
            }
            case 42: {
                o = CssTokenizer.asteriskToken;
                break;
            }
            case 62: {
                o = CssTokenizer.greaterToken;
                break;
            }
            case 61: {
                o = CssTokenizer.equalsToken;
                break;
            }
            case 33: {
                o = CssTokenizer.bangToken;
                break;
            }
            default: {
                o = new CharToken(c);
                break;
            }
        }
        return (Mode)o;
    }
    
    private static boolean isNonPrintable(final char c) {
        return (c > '\0' && c <= '\b') || c == '\u000b' || (c >= '\u000e' && c <= '\u001f') || c == '\u007f';
    }
    
    private static boolean isNameChar(final char c) {
        return isNameStart(c) || StringUtils3.isDigit(c) || c == '-';
    }
    
    private static boolean isNameStart(final char c) {
        return StringUtils3.isAsciiLetter(c) || c == '_' || c >= '\u0080';
    }
    
    final boolean advance() {
        this.currentToken = CssTokenizer.eofToken;
        Mode currentToken;
        if (this.skipWhitespaceAndComments()) {
            currentToken = CssTokenizer.eofToken;
        }
        else {
            if (this.input.atEnd()) {
                return false;
            }
            this.input.advance();
            if (isNameStart(this.input.current())) {
                this.input.unread();
                currentToken = this.readIdentOrFunction();
            }
            else if (StringUtils3.isDigit(this.input.current())) {
                this.input.unread();
                currentToken = this.readNumber();
            }
            else {
                switch (this.input.current()) {
                    case '\"':
                    case '\'': {
                        currentToken = this.readString();
                        break;
                    }
                    case '#': {
                        currentToken = this.readHashToken();
                        break;
                    }
                    case '@': {
                        if (startsIdentifier(this.input.peek1(), this.input.peek2(), this.input.peek3())) {
                            final String name = this.readName();
                            this.currentToken = new NamedEntry3(2, name);
                            return true;
                        }
                        currentToken = delimToken(this.input.current());
                        break;
                    }
                    case '{': {
                        currentToken = CssTokenizer.openBraceToken;
                        break;
                    }
                    case '}': {
                        currentToken = CssTokenizer.closeBraceToken;
                        break;
                    }
                    case '(': {
                        currentToken = CssTokenizer.openParenToken;
                        break;
                    }
                    case ')': {
                        currentToken = CssTokenizer.closeParenToken;
                        break;
                    }
                    case ',': {
                        currentToken = CssTokenizer.commaToken;
                        break;
                    }
                    case ':': {
                        currentToken = CssTokenizer.colonToken;
                        break;
                    }
                    case ';': {
                        currentToken = CssTokenizer.semicolonToken;
                        break;
                    }
                    case '[': {
                        currentToken = CssTokenizer.openBracketToken;
                        break;
                    }
                    case ']': {
                        currentToken = CssTokenizer.closeBracketToken;
                        break;
                    }
                    case '+':
                    case '.': {
                        if (startsNumber(this.input.current(), this.input.peek1(), this.input.peek2())) {
                            this.input.unread();
                            currentToken = this.readNumber();
                            break;
                        }
                        currentToken = delimToken(this.input.current());
                        break;
                    }
                    case '-': {
                        if (startsNumber(this.input.current(), this.input.peek1(), this.input.peek2())) {
                            this.input.unread();
                            currentToken = this.readNumber();
                            break;
                        }
                        if (startsIdentifier(this.input.current(), this.input.peek1(), this.input.peek2())) {
                            this.input.unread();
                            currentToken = this.readIdentOrFunction();
                            break;
                        }
                        if (this.input.peek1() == '-' && this.input.peek2() == '>') {
                            this.input.advance();
                            this.input.advance();
                            currentToken = CssTokenizer.cdcToken;
                            break;
                        }
                        currentToken = delimToken(this.input.current());
                        break;
                    }
                    case '<': {
                        if (this.input.peek1() == '!' && this.input.peek2() == '-' && this.input.peek3() == '-') {
                            this.input.advance();
                            this.input.advance();
                            this.input.advance();
                            currentToken = CssTokenizer.cdoToken;
                            break;
                        }
                        currentToken = delimToken(this.input.current());
                        break;
                    }
                    case '\\': {
                        if (startsEscape(this.input.current(), this.input.peek1())) {
                            this.input.unread();
                            currentToken = this.readIdentOrFunction();
                            break;
                        }
                        currentToken = delimToken(this.input.current());
                        break;
                    }
                    default: {
                        currentToken = delimToken(this.input.current());
                        break;
                    }
                }
            }
        }
        this.currentToken = currentToken;
        return true;
    }
    
    final Mode getToken() {
        return this.currentToken;
    }
    
    static {
        whitespaceToken = new Mode(7);
        badStringToken = new Mode(5);
        bangToken = new CharToken('!');
        tildeToken = new CharToken('~');
        equalsToken = new CharToken('=');
        greaterToken = new CharToken('>');
        pipeToken = new CharToken('|');
        plusToken = new CharToken('+');
        minusToken = new CharToken('-');
        asteriskToken = new CharToken('*');
        slashToken = new CharToken('/');
        eofToken = new Mode(12);
        commaToken = new Mode(17);
        colonToken = new Mode(15);
        semicolonToken = new Mode(16);
        cdoToken = new Mode(13);
        cdcToken = new Mode(14);
        openParenToken = new Mode(18);
        closeParenToken = new Mode(19);
        openBracketToken = new Mode(22);
        closeBracketToken = new Mode(23);
        openBraceToken = new Mode(20);
        closeBraceToken = new Mode(21);
    }
}
