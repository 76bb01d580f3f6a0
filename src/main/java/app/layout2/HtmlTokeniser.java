/*
 * Splits an HTML string into tokens that callers pull one at a time through read(): text runs,
 * start and end tags with lower-cased names and attributes, comments, doctype declarations and an
 * end-of-input token. A TextScanner walks the input one character at a time. tokenize() dispatches
 * on the state field, gathering text in dataBuffer and tag pieces in tagName, attrName, attrValue
 * and attributes until it builds a token. read() hands back any pending text as its own token
 * before the token that followed it. enterRcdata, enterRawtext, enterScriptData and enterPlaintext
 * change the state so that the next tokenize() reads text without tags, either until the end tag
 * named by lastStartTagName or, for plaintext, to the end of input.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;

/**
 * A single-use tokeniser over one input string. Its fields carry state between read() calls, so
 * each instance is read in sequence from one place.
 */
final class HtmlTokeniser {

    /**
     * The value peek() is compared against to detect the end of input. Several readers call back()
     * when they meet it, so that the next next() in tokenize() lands on it again in the data state
     * and produces the end-of-input token.
     */
    private static final char EOF = '\uffff';

    /**
     * Codes for the tokenize() state machine. They are only assigned to state and compared in its
     * switch, so only their distinctness matters.
     */
    private static final int STATE_AFTER_ATTR_VALUE_QUOTED = 0;
    private static final int STATE_AFTER_ATTR_NAME = 1;
    private static final int STATE_ATTR_NAME = 2;
    private static final int STATE_ATTR_VALUE_DQUOT = 3;
    private static final int STATE_ATTR_VALUE_UNQUOT = 4;
    private static final int STATE_ATTR_VALUE_SQUOT = 5;
    private static final int STATE_BEFORE_ATTR_NAME = 6;
    private static final int STATE_BEFORE_ATTR_VALUE = 7;
    private static final int STATE_COMMENT = 8;
    private static final int STATE_BOGUS_COMMENT = 9;
    private static final int STATE_CONDITIONAL = 10;
    private static final int STATE_CDATA = 11;
    private static final int STATE_DATA = 12;
    private static final int STATE_DOCTYPE = 13;
    private static final int STATE_END_TAG_OPEN = 14;
    private static final int STATE_MARKUP_DECLARATION_OPEN = 15;
    private static final int STATE_TAG_NAME = 16;
    private static final int STATE_TAG_OPEN = 17;
    private static final int STATE_RCDATA = 18;
    private static final int STATE_RAWTEXT = 19;
    private static final int STATE_PLAINTEXT = 20;
    private static final int STATE_SCRIPT_DATA = 21;
    private static final int STATE_SELF_CLOSING = 22;

    /**
     * Read only by conditionalCommentType(), which passes it to VectorChartBuilder.matches.
     */
    private AttributeSet2 context; // for conditional comments
    /**
     * Shared cursor over the input, moved by every reader in this class. As used here, next()
     * steps forward, peek() returns the current character, peekNext() looks one character ahead,
     * back() steps back, and mark()/restore() save and return to a position.
     */
    private TextScanner reader;
    /**
     * Kept across read() calls. Each mode-specific reader returns it to STATE_DATA once it
     * finishes.
     */
    private int state;
    /**
     * Token waiting to be returned. While it is non-null, read() does not tokenize again.
     */
    private Sized2 token;

    /**
     * Flushed by read() as a single LabelNode ahead of the token. Text, decoded references and
     * CDATA content produced between two tokens therefore arrive merged.
     */
    private StringBuilder dataBuffer; // buffer for data prior to the next token
    private StringBuilder tagName; // data for generating a token
    /**
     * Value of the attribute being built. Together with attrName, it is committed and cleared by
     * finishAttribute().
     */
    private StringBuilder attrValue;
    /**
     * Name of the attribute being built, lower-cased as it is read. While it is empty,
     * finishAttribute() adds nothing.
     */
    private StringBuilder attrName;
    /**
     * Empty whenever the previous returned token was not a LabelItem passing isVisible(). Raw-text
     * end tag names always hold at least one letter, so none can match then, and those readers run
     * to the end of input.
     */
    private String lastStartTagName; // appropriate end tag name
    /**
     * A fresh map is made for each tag by newTag() and handed to the LabelItem in emitTag().
     */
    private AttributeMap5 attributes;
    /**
     * Set by newTag(): true for a tag opened with "<name", false for "</name".
     */
    private boolean startTag;
    /**
     * Set only when '/' is directly followed by '>'. It is reset for every new tag.
     */
    private boolean selfClosing;

    /**
     * Starts in the data state with empty buffers and no token, so the first read() tokenizes.
     * lastStartTagName starts empty, so raw-text modes entered before any start tag has been read
     * find no end tag.
     */
    HtmlTokeniser(String html, AttributeSet2 context) {
        this.dataBuffer = new StringBuilder();
        this.tagName = new StringBuilder();
        this.attrValue = new StringBuilder();
        this.attrName = new StringBuilder();
        this.lastStartTagName = "";
        this.reader = new TextScanner(html);
        this.state = STATE_DATA;
        this.context = context;
    }

    /**
     * Only these four characters count. Any other character, '\r' included, is treated as part of
     * the surrounding name, value or text.
     */
    private static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\f';
    }

    /**
     * Compares against the name of the last start tag returned by read(). Callers pass an
     * ASCII-lower-cased name, and stored tag names are lower-cased the same way.
     */
    private boolean isAppropriateEndTag(String name) {
        return StringUtils2.equalsNullSafe(name, lastStartTagName);
    }

    /**
     * Tests the len characters after the current one, using StringUtils3.startsWith. Only on a
     * match does it advance past them, leaving peek() on the last matched character. Otherwise the
     * reader does not move.
     */
    private boolean consumeIgnoreCase(String lower) {
        int len = lower.length();
        if (StringUtils3.startsWith(reader.takeChars(len), lower)) {
            reader.advance(len);
            return true;
        }
        return false;
    }

    /**
     * Exact-match version of consumeIgnoreCase(). It has the same advancing rule: the reader moves
     * only when all characters match.
     */
    private boolean consume(String lower) {
        int len = lower.length();
        if (StringUtils2.equalsNullSafe(reader.takeChars(len), lower)) {
            reader.advance(len);
            return true;
        }
        return false;
    }

    /**
     * Begins a tag token. attrName and attrValue are not reset here. They are emptied when
     * finishAttribute() or discardAttribute() commits an attribute.
     */
    private void newTag(boolean start) {
        tagName.setLength(0);
        this.startTag = start;
        this.selfClosing = false;
        this.attributes = new AttributeMap5();
    }

    /**
     * Called with peek() on '&' and '#' next. The ';' is optional: "&#65" and "&#65;" both give
     * code point 65.
     */
    private String consumeNumericCharRef() {
        // Taken while peek() is on '&'. Restoring it on failure leaves the reader on '&', so
        // tokenize() reads on from the character after it.
        IndexHolder mark = reader.mark(); // fallback
        // Steps onto the '#', so peekNext() now shows the character after it.
        reader.next();

        // gather number len and value
        int len = 0;
        int value = 0; // if overflow, still consume digits but just ignore them

        // Hex form "&#x41;": the 'x' or 'X' is skipped and each hex digit shifts the value left by
        // four bits. "41" gives 4, then 0x41 = 65.
        if (reader.peekNext() == 'x' || reader.peekNext() == 'X') {
            reader.next();
            while (StringUtils3.isHexDigit(reader.peekNext())) {
                ++len;
                reader.next();
                // The value is multiplied only while it is at most Character.MAX_CODE_POINT
                // (1114111). The largest product is then 1114111 * 16 + 15, which fits in an int.
                // Once the value is past the limit, the remaining digits are consumed but no
                // longer change it.
                if (value <= Character.MAX_CODE_POINT) {
                    // next() has just moved onto the digit that peekNext() tested, so peek()
                    // returns that digit.
                    int digit = StringUtils3.digitValue(reader.peek());
                    value = (value << 4) + digit;
                }
            }

        } else {

            // Decimal form. "&#65" takes 6, then 6 * 10 + 5 = 65. Longer runs stop accumulating
            // once the value passes the limit, as in the hex branch.
            while (StringUtils3.isDigit(reader.peekNext())) {
                ++len;
                reader.next();
                if (value <= Character.MAX_CODE_POINT) {
                    int digit = reader.peek() - '0';
                    value = (value * 10) + digit;
                }
            }
        }

        // consume semicolon
        if (reader.peekNext() == ';') {
            // The ';' is consumed even when no digits came before it. The restore below undoes
            // that as well.
            reader.next();
        }

        // "&#" or "&#x" with no digits. The reader goes back to '&', and the empty result makes
        // consumeCharRef() emit a literal "&", so "#" and what follows are read again as text.
        if (len == 0) {
            reader.restore(mark);
            return "";
        }
        return CharacterEntities.fromCodePoint(value);
    }

    /**
     * Finds the longest entity name in the CharacterEntities table that starts right after the '&'
     * under the reader, and returns its replacement text, or "" when nothing usable matched. The
     * reader ends just past the matched name, or back on '&' when the result is "".
     */
    private String readNamedCharRef(boolean inAttr) {
        StringBuilder query = new StringBuilder();
        IndexHolder mark1 = reader.mark(); // fallback
        // Starts equal to mark1. If no lookup ever succeeds, the rewind below returns the reader
        // to the '&'.
        IndexHolder mark2 = reader.mark(); // result
        String match = "";
        String result2 = "";
        boolean includesSemi = false;

        // extend the name while some entity still starts with it, remembering the longest match
        while (CharacterEntities.hasPrefix(query.toString())) {
            // The first pass steps past the '&'. Each later pass adds one more character to the
            // candidate name.
            reader.next();
            // Running out of input ends the search. The longest match found so far still stands.
            if (reader.peek() == EOF) {
                break;
            }
            query.append(reader.peek());

            // A non-empty result means the whole query is an entity name, so this is the longest
            // match so far.
            String findMatch = CharacterEntities.lookup(query.toString());
            if (findMatch.length() > 0) {
                match = findMatch;
                // Records whether the matched name itself ends in ';' (for example "amp;" rather
                // than "amp"). The attribute rule below depends on this.
                includesSemi = reader.peek() == ';';
                mark2 = reader.mark(); // result
            }

        }

        // Back to the end of the longest match, or to the '&' when nothing matched; characters
        // read past it are read again as text. If the table holds "not" but no longer name
        // starting with it, "&notit;" yields that entity followed by the text "it;".
        reader.restore(mark2); // for rewind

        // Outside attributes the longest match always counts, with or without ';'. Inside an
        // attribute, a match without ';' that is followed by a letter, digit or '=' is dropped and
        // the reader rewinds to the '&'. If the table holds "amp", href="?a&amp=1" keeps "&amp=1"
        // as written.
        if (!inAttr || includesSemi || (!StringUtils3.isAlphanumeric(reader.peekNext()) && reader.peekNext() != '=')) {
            result2 = match;
        }
        else {
            reader.restore(mark1); // restore
        }
        return result2;
    }

    /**
     * Called with peek() on '&'. It returns the decoded text of a reference, or "&" when none was
     * recognised. In that case the reader is left on the '&', so the characters after it are read
     * as ordinary text.
     */
    private String consumeCharRef(boolean inAttr) {
        String result = "";
        // Looks at the character after '&'. End of input, whitespace, '&' and '<' cannot start a
        // reference, so "a & b" keeps its '&' as plain text.
        switch (reader.peekNext()) {
            case EOF:
            case ' ':
            case '&':
            case '<':
            case '\f':
            case '\n':
            case '\t':
                result = "";
                break;
            case '#':
                result = consumeNumericCharRef();
                break;
            default:
                result = readNamedCharRef(inAttr);
        }

        if (result.length() > 0) {
            return result;
        }
        else {
            return "&";
        }
    }

    /**
     * Reads RCDATA or RAWTEXT content into dataBuffer until an end tag whose name matches
     * lastStartTagName and is followed by whitespace, '/' or '>'. It stops with the reader just
     * before that tag's '<', so tokenize() then reads it as an ordinary end tag. With
     * lastStartTagName "title", "a</b>x</title>" leaves "a</b>x" in dataBuffer and the reader
     * before "</title>".
     */
    private void readRawText(boolean decodeCharRefs) {
        // A local buffer that hides the tagName field. It holds the lower-cased candidate end tag
        // name used for matching.
        StringBuilder tagName = new StringBuilder();
        // Keeps the candidate name as written, so a rejected end tag is copied back into the text
        // with its original case.
        StringBuilder tagDataBuffer = new StringBuilder();
        IndexHolder start = null;
        int mode = 0; // 0 = text, 1 = '<', 2 = "</", 3 = end tag name

        // At end of input the loop keeps going while a partial "<", "</" or "</name" is pending.
        // The branches below then flush it as text and return to mode 0 before the loop exits.
        while (reader.peek() != EOF || mode != 0) {

            // remember where a '<' starts
            if (reader.peek() == '<') {
                // Takes a mark one character before the '<'. Restoring it leaves the '<' as the
                // next character tokenize() reads.
                reader.back();
                start = reader.mark();
                reader.next();
            }

            switch (mode) {

                case 0:
                    switch (reader.peek()) {
                        case '&':
                            if (decodeCharRefs) {
                                // In RCDATA, references are decoded as in normal text.
                                // consumeCharRef() may move the reader past the whole reference.
                                StringBuilders.appendIfNotNull(dataBuffer, consumeCharRef(false));
                            }
                            else {
                                dataBuffer.append('&');
                            }
                            break;
                        case '<':
                            mode = 1;
                            break;
                        default:
                            dataBuffer.append(normalizeNull(reader.peek()));
                    }
                    break;

                case 1:
                    if (reader.peek() == '/') {
                        tagDataBuffer.setLength(0);
                        mode = 2;
                    }
                    else {
                        // A '<' not followed by '/' is just text. Stepping back lets mode 0 read
                        // the following character again, so "a<b" stays "a<b".
                        dataBuffer.append('<');
                        reader.back();
                        mode = 0;
                    }
                    break;

                case 2:
                    if (StringUtils3.isAsciiLetter(reader.peek())) {
                        tagName.setLength(0);
                        tagName.append(StringUtils3.toLowerAscii(reader.peek()));
                        tagDataBuffer.append(reader.peek());
                        mode = 3;
                    }
                    else {
                        // "</" followed by a non-letter is text. The character after it is read
                        // again in mode 0.
                        StringBuilders.appendIfNotNull(dataBuffer, "</");
                        reader.back();
                        mode = 0;
                    }
                    break;

                case 3:
                    if (StringUtils3.isAsciiLetter(reader.peek())) {
                        tagName.append(StringUtils3.toLowerAscii(reader.peek()));
                        tagDataBuffer.append(reader.peek());
                    }
                    else if (isTagDelimiter(reader.peek()) && isAppropriateEndTag(tagName.toString())) {
                        reader.restore(start);
                        return;
                    }
                    else {
                        // The rejected "</" and name go back into the text as written. The
                        // character that broke the match is read again in mode 0, so "</b>" comes
                        // out unchanged.
                        StringBuilders.appendIfNotNull(dataBuffer, "</");
                        StringBuilders.appendIfNotNull(dataBuffer, tagDataBuffer.toString());
                        tagDataBuffer.setLength(0);
                        tagName.setLength(0);
                        reader.back();
                        mode = 0;
                    }

            }
            reader.next();
        }

        // Leaves the end-of-input character unread, so tokenize()'s next next() lands on it in the
        // data state and emits the end token.
        reader.back(); // leave the end of input unread

    }

    /**
     * True for the characters that may follow an end tag name in raw text and script data.
     */
    private static boolean isTagDelimiter(char ch) {
        return isWhitespace(ch) || ch == '/' || ch == '>';
    }

    /**
     * Replaces U+0000 with U+FFFD, the Unicode replacement character.
     */
    private static char normalizeNull(char ch) {
        return ch == '\0' ? '\ufffd' : ch;
    }

    private void emitEof() {
        this.token = new Level4Element();
    }

    /**
     * Commits the attribute still being built before the token is made. Without that step, the
     * last attribute of "<a href=x>" would be lost.
     */
    private void emitTag() {
        finishAttribute();
        this.token = new LabelItem(this.tagName.toString(), this.startTag, this.selfClosing, this.attributes);
    }

    private void finishAttribute() {
        // A pending value with an empty name is not added. The buffers are then kept and cleared
        // by discardAttribute() or the next commit.
        if (this.attrName.length() > 0) {
            this.attributes.addAttribute(new Attribute(this.attrName.toString(), this.attrValue.toString()));
            this.attrName.setLength(0);
            this.attrValue.setLength(0);
        }
    }

    /**
     * Commits a pending named attribute through finishAttribute(), then clears both buffers in
     * every case. When a new attribute name starts, the previous one, such as a bare "disabled",
     * is stored with an empty value.
     */
    private void discardAttribute() {
        finishAttribute();
        this.attrName.setLength(0);
        this.attrValue.setLength(0);
    }

    /**
     * Called with the reader just before a possible "[if". It collects the condition text up to
     * the first "]>" and evaluates it with VectorChartBuilder against context. Only when the
     * condition is met does the reader stay after "]>", so the guarded content is read as ordinary
     * data.
     */
    private int conditionalCommentType() {
        // 0 = no conditional, 1 = unparsable condition, 2 = condition not met, 3 = condition met (input stays consumed)
        int result = 0;
        StringBuilder query = new StringBuilder();
        IndexHolder start = reader.mark(); // fallback

        if (consumeIgnoreCase("[if")) {

            // Each pass reads one character of the condition. A ']' ends it only when followed
            // directly by '>'.
            while (true) {
                reader.next();
                if (reader.peek() == EOF) {
                    break;
                }
                else if (reader.peek() == ']') {
                    reader.next();
                    if (reader.peek() == '>') {
                        result = 1; // conditional comment found
                        break;
                    }
                    else {
                        // A lone ']' belongs to the condition text. The reader steps back so the
                        // character after it is examined again.
                        reader.back();
                        query.append(normalizeNull(reader.peek()));
                    }
                }
                else {
                    query.append(normalizeNull(reader.peek()));
                }
            }

            // Leaves end of input unread for the caller. The restore below also undoes this when
            // the result is not 3.
            if (reader.peek() == EOF) reader.back();

            if (result != 0) {
                // A condition that VectorChartBuilder.parse cannot handle returns null, and the
                // result stays 1.
                VectorChartBuilder expression = VectorChartBuilder.parse(query.toString());
                if (expression != null) {
                    if (expression.matches(context)) result = 3;
                    else result = 2;
                }
            }

        }

        if (result != 3) {
            reader.restore(start); // restore
        }

        return result;
    }

    /**
     * Collects everything up to "<![endif]>", or to the end of input, as the text of a
     * SingleLevelTag. It is used for conditional sections whose condition failed or could not be
     * parsed, so their content is returned as one token rather than parsed as markup.
     */
    private SingleLevelTag readConditionalData() {
        StringBuilder data = new StringBuilder();
        while (true) {
            if (reader.peek() == EOF) break;
            // consumeIgnoreCase() checks the characters after the '<' and, on a match, leaves the
            // reader on the final '>'. The marker therefore does not appear in the data.
            if (reader.peek() == '<' && consumeIgnoreCase("![endif]>")) break;
            data.append(normalizeNull(reader.peek()));
            reader.next();
        }
        if (reader.peek() == EOF) reader.back();
        return new SingleLevelTag(data.toString());
    }

    /**
     * Collects characters up to the next '>' as a comment token. The '>' stays under the reader,
     * and tokenize()'s next next() steps past it. Callers that back up first, such as the "<?" and
     * "</" paths, get that character included in the data.
     */
    private SingleLevelTag readBogusComment() {
        StringBuilder data = new StringBuilder();
        while (reader.peek() != '>' && reader.peek() != EOF) {
            data.append(normalizeNull(reader.peek()));
            reader.next();
        }
        if (reader.peek() == EOF) reader.back();
        return new SingleLevelTag(data.toString());
    }

    /**
     * Reads the body of a "<!--" comment up to "-->" or "--!>" and returns it without those
     * delimiters. "--" inside the body is kept: "<!--a--b-->" gives "a--b", and "<!--a--->" gives
     * "a-". "<!-->" and "<!--->" close at once with empty data. An unterminated comment still
     * returns what it gathered.
     */
    private SingleLevelTag readComment() {
        StringBuilder data = new StringBuilder();
        int mode = 0;

        while (reader.peek() != EOF) {

            switch (mode) {
                case 0: // comment start
                    switch (reader.peek()) {
                        case '-':
                            mode = 1;
                            break;
                        case '>':
                            // "<!-->": a '>' right after the opening dashes ends an empty comment.
                            return new SingleLevelTag(data.toString());
                        default:
                            data.append(normalizeNull(reader.peek()));
                            mode = 2;
                    }
                    break;

                case 1: // comment start dash
                    switch (reader.peek()) {
                        case '-':
                            mode = 3;
                            break;
                        case '>':
                            return new SingleLevelTag(data.toString());
                        default:
                            // A single '-' that turned out not to start "--" is put back into the
                            // data.
                            data.append('-');
                            data.append(normalizeNull(reader.peek()));
                            mode = 2;
                    }
                    break;

                case 2: // comment
                    if (reader.peek() == '-') mode = 4;
                    else data.append(normalizeNull(reader.peek()));
                    break;

                case 3: // comment end
                    switch (reader.peek()) {
                        case '>':
                            return new SingleLevelTag(data.toString());
                        case '!':
                            mode = 5;
                            break;
                        case '-':
                            // A third dash in "--->" means only the first dash belongs to the
                            // data.
                            data.append('-');
                            break;
                        default:
                            // "--" followed by anything but '>' or '!' was part of the body, so
                            // both dashes are restored.
                            StringBuilders.appendIfNotNull(data, "--");
                            data.append(normalizeNull(reader.peek()));
                            mode = 2;
                    }
                    break;

                case 4: // comment end dash
                    if (reader.peek() == '-') {
                        mode = 3;
                    }
                    else {
                        data.append('-');
                        data.append(normalizeNull(reader.peek()));
                        mode = 2;
                    }
                    break;

                case 5: // comment end bang
                    switch (reader.peek()) {
                        case '-':
                            // "--!-" restores "--!", and the new dash may start another closing
                            // sequence.
                            StringBuilders.appendIfNotNull(data, "--!");
                            mode = 4;
                            break;
                        case '>':
                            return new SingleLevelTag(data.toString());
                        default:
                            StringBuilders.appendIfNotNull(data, "--!");
                            data.append(normalizeNull(reader.peek()));
                            mode = 2;
                    }
                    break;
            }

            reader.next();
        }

        // An unterminated comment still yields its data, and end of input is left for tokenize()
        // to see in the data state.
        reader.back(); // leave the end of input unread
        return new SingleLevelTag(data.toString());
    }

    /**
     * Appends CDATA section text to dataBuffer up to "]]>", which is consumed but not copied.
     * "a]b]]>" adds "a]b". No token is built, so the text joins whatever text follows.
     */
    private void readCdata() {
        while (reader.peek() != EOF) {
            if (reader.peek() == ']') {
                // consume() checks the two characters after this ']'. A ']' that does not begin
                // "]]>" is kept as text.
                if (consume("]>")) {
                    break;
                }
                dataBuffer.append(']');
            }
            else {
                dataBuffer.append(reader.peek());
            }
            reader.next();
        }
        if (reader.peek() == EOF) {
            reader.back();
        }
    }

    /**
     * Reads script content into dataBuffer until an end tag matching lastStartTagName. It stops
     * with the reader before that tag's '<'. Modes 0, 17, 8 and 7 handle plain script text. Modes
     * 15 and 16 detect "<!--", which switches to modes 9 to 14 for text inside such a section.
     * There, "<script" switches to modes 1 to 5, where no end tag ends the data until "</script"
     * returns to the section or "-->" returns to plain script text.
     */
    private void readScriptData() {
        // Lower-cased end tag name used for matching. The local tagName holds the same name as
        // written, for copying back into the text.
        StringBuilder tagNameOpen2 = new StringBuilder();
        StringBuilder tagName = new StringBuilder();
        IndexHolder start = null;
        int mode = 0;

        // As in readRawText(), the loop runs past end of input until every pending partial
        // sequence has been flushed to dataBuffer and the mode is back to 0.
        while (reader.peek() != EOF || mode != 0) {

            // remember where a '<' starts
            if (reader.peek() == '<') {
                // Marks the position before each '<' so that a matching end tag can be handed back
                // to tokenize() unread.
                reader.back();
                start = reader.mark();
                reader.next();
            }

            switch (mode) {
                case 0: // script data
                    if (reader.peek() == '<') {
                        mode = 17;
                    }
                    else {
                        dataBuffer.append(normalizeNull(reader.peek()));
                    }
                    break;

                // Inside "<script" within a "<!--" section, '<' and '-' are copied through and
                // only "</script" followed by a delimiter leaves this group, through modes 4 and
                // 5.
                case 1:
                    switch (reader.peek()) {
                        case '-':
                            dataBuffer.append('-');
                            mode = 2;
                            break;
                        case '<':
                            dataBuffer.append('<');
                            mode = 4;
                            break;
                        // At end of input, stepping back and switching to mode 0 lets the loop
                        // condition end the scan.
                        case EOF:
                            reader.back();
                            mode = 0;
                            break;
                        default:
                            dataBuffer.append(normalizeNull(reader.peek()));
                    }
                    break;

                case 2:
                    switch (reader.peek()) {
                        case '-':
                            dataBuffer.append('-');
                            mode = 3;
                            break;
                        case '<':
                            dataBuffer.append('<');
                            mode = 4;
                            break;
                        case EOF:
                            reader.back();
                            mode = 0;
                            break;
                        default:
                            dataBuffer.append(normalizeNull(reader.peek()));
                            // A single dash was not followed by another, so the text continues in
                            // mode 1.
                            mode = 1;
                    }
                    break;

                case 3:
                    switch (reader.peek()) {
                        case '-':
                            dataBuffer.append('-');
                            break;
                        case '<':
                            dataBuffer.append('<');
                            mode = 4;
                            break;
                        case '>':
                            dataBuffer.append('>');
                            // "-->" inside this group ends the whole "<!--" section, and plain
                            // script text resumes.
                            mode = 0;
                            break;
                        case EOF:
                            reader.back();
                            mode = 0;
                            break;
                        default:
                            dataBuffer.append(normalizeNull(reader.peek()));
                            mode = 1;
                    }
                    break;

                case 4:
                    // '/' after '<' begins a possible "</script". Its name is collected in mode 5
                    // while being copied into the text.
                    if (reader.peek() == '/') {
                        tagName.setLength(0);
                        dataBuffer.append('/');
                        mode = 5;
                    }
                    else {
                        // Anything else after '<' is text already copied, so the character is read
                        // again in mode 1.
                        reader.back();
                        mode = 1;
                    }
                    break;

                case 5:
                    // In this group the name is copied to the text as it is read. Reaching a
                    // delimiter only decides where the text continues.
                    if (StringUtils3.isAsciiLetter(reader.peek())) {
                        tagName.append(StringUtils3.toLowerAscii(reader.peek()));
                        dataBuffer.append(reader.peek());
                    }
                    else if (isTagDelimiter(reader.peek())) {
                        dataBuffer.append(reader.peek());
                        // "</script" followed by a delimiter returns to the "<!--" section in mode
                        // 9. Any other name stays in mode 1.
                        mode = "script".equals(tagName.toString()) ? 9 : 1;
                    }
                    else {
                        reader.back();
                        mode = 1;
                    }
                    break;

                case 6:
                    // "<name" inside the "<!--" section. Only "script" followed by a delimiter
                    // enters mode 1.
                    if (StringUtils3.isAsciiLetter(reader.peek())) {
                        tagName.append(StringUtils3.toLowerAscii(reader.peek()));
                        dataBuffer.append(reader.peek());
                    }
                    else if (isTagDelimiter(reader.peek())) {
                        dataBuffer.append(reader.peek());
                        // The name is already in the text. A name other than "script" keeps the
                        // section in mode 9.
                        mode = "script".equals(tagName.toString()) ? 1 : 9;
                    }
                    else {
                        reader.back();
                        mode = 9;
                    }
                    break;

                case 7: // end tag name
                    if (StringUtils3.isAsciiLetter(reader.peek())) {
                        tagNameOpen2.append(StringUtils3.toLowerAscii(reader.peek()));
                        tagName.append(reader.peek());
                    }
                    else if (isTagDelimiter(reader.peek()) && isAppropriateEndTag(tagNameOpen2.toString())) {
                        reader.restore(start); // restore
                        return;
                    }
                    else {
                        // A rejected end tag is copied back as written, and the breaking character
                        // is read again in mode 0.
                        StringBuilders.appendIfNotNull(dataBuffer, "</");
                        StringBuilders.appendIfNotNull(dataBuffer, tagName.toString());
                        tagName.setLength(0);
                        tagNameOpen2.setLength(0);
                        reader.back();
                        mode = 0;
                    }
                    break;

                case 8: // end tag open
                    if (StringUtils3.isAsciiLetter(reader.peek())) {
                        tagNameOpen2.setLength(0);
                        tagNameOpen2.append(StringUtils3.toLowerAscii(reader.peek()));
                        tagName.setLength(0);
                        tagName.append(reader.peek());
                        mode = 7;
                    }
                    else {
                        // "</" not followed by a letter is plain text.
                        StringBuilders.appendIfNotNull(dataBuffer, "</");
                        reader.back();
                        mode = 0;
                    }
                    break;

                // Text inside a "<!--" section. '<' is not copied yet, because mode 12 must first
                // see whether it starts a tag.
                case 9:
                    switch (reader.peek()) {
                        case '-':
                            mode = 10;
                            dataBuffer.append('-');
                            break;
                        case '<':
                            mode = 12;
                            break;
                        case EOF:
                            reader.back();
                            mode = 0;
                            break;
                        // Ordinary characters are copied through, with U+0000 replaced.
                        default:
                            dataBuffer.append(normalizeNull(reader.peek()));
                    }
                    break;

                case 10:
                    switch (reader.peek()) {
                        case '-':
                            dataBuffer.append('-');
                            mode = 11;
                            break;
                        case '<':
                            mode = 12;
                            break;
                        case EOF:
                            reader.back();
                            mode = 0;
                            break;
                        default:
                            dataBuffer.append(normalizeNull(reader.peek()));
                            mode = 9;
                    }
                    break;

                case 11:
                    switch (reader.peek()) {
                        case '-':
                            dataBuffer.append('-');
                            break;
                        case '<':
                            mode = 12;
                            break;
                        case '>':
                            // "-->" closes the section, and plain script text resumes in mode 0.
                            dataBuffer.append('>');
                            mode = 0;
                            break;
                        case EOF:
                            reader.back();
                            mode = 0;
                            break;
                        default:
                            dataBuffer.append(normalizeNull(reader.peek()));
                            mode = 9;
                    }
                    break;

                case 12:
                    // "<" plus a letter is copied immediately, and its name is collected in mode 6
                    // to check for "script".
                    if (StringUtils3.isAsciiLetter(reader.peek())) {
                        tagName.setLength(0);
                        tagName.append(StringUtils3.toLowerAscii(reader.peek()));
                        dataBuffer.append('<').append(reader.peek());
                        mode = 6;
                    }
                    else if (reader.peek() == '/') {
                        tagName.setLength(0);
                        mode = 13;
                    }
                    else {
                        // A lone '<' is text. The next character is read again in mode 9.
                        dataBuffer.append('<');
                        reader.back();
                        mode = 9;
                    }
                    break;

                case 13:
                    if (StringUtils3.isAsciiLetter(reader.peek())) {
                        newTag(false);
                        tagNameOpen2.append(StringUtils3.toLowerAscii(reader.peek()));
                        tagName.append(reader.peek());
                        mode = 14;
                    }
                    else {
                        // "</" without a letter is copied as text, and the section continues in
                        // mode 9.
                        StringBuilders.appendIfNotNull(dataBuffer, "</");
                        reader.back();
                        mode = 9;
                    }
                    break;

                case 14:
                    if (StringUtils3.isAsciiLetter(reader.peek())) {
                        tagNameOpen2.append(StringUtils3.toLowerAscii(reader.peek()));
                        tagName.append(reader.peek());
                    }
                    else if (isTagDelimiter(reader.peek()) && isAppropriateEndTag(tagNameOpen2.toString())) {
                        reader.restore(start); // restore
                        return;
                    }
                    else {
                        // A rejected end tag inside the section is copied back as written, and the
                        // section continues.
                        StringBuilders.appendIfNotNull(dataBuffer, "</");
                        StringBuilders.appendIfNotNull(dataBuffer, tagName.toString());
                        tagName.setLength(0);
                        tagNameOpen2.setLength(0);
                        reader.back();
                        mode = 9;
                    }
                    break;

                case 15: // after "<!"
                    // "<!" has already been copied. Only a following "--" enters the section.
                    // Otherwise the character is read again as plain script text.
                    if (reader.peek() == '-') {
                        mode = 16;
                        dataBuffer.append('-');
                    }
                    else {
                        reader.back();
                        mode = 0;
                    }
                    break;

                case 16: // after "<!-"
                    if (reader.peek() == '-') {
                        dataBuffer.append('-');
                        // "<!--" is complete. Mode 11 also lets an immediate "<!-->" close the
                        // section again.
                        mode = 11;
                    }
                    else {
                        reader.back();
                        mode = 0;
                    }
                    break;

                case 17: // after '<'
                    switch (reader.peek()) {
                        // "<!" is copied at once, and mode 15 checks for the dashes.
                        case '!':
                            mode = 15;
                            StringBuilders.appendIfNotNull(dataBuffer, "<!");
                            break;
                        case '/':
                            // "</" is not copied yet. Mode 8 decides whether it starts an end tag
                            // or is plain text.
                            tagName.setLength(0);
                            mode = 8;
                            break;
                        default:
                            // Any other character after '<' leaves the '<' as text and is itself
                            // read again in mode 0.
                            dataBuffer.append('<');
                            reader.back();
                            mode = 0;
                    }
                    break;

            }
            reader.next();
        }

        // Leaves end of input unread so tokenize() emits the end token in the data state.
        reader.back(); // leave the end of input unread
    }

    /**
     * Reads one quoted doctype identifier. It skips leading whitespace and then needs a '"' or
     * '\''. It returns the text between the quotes with a true flag when the closing quote is
     * found. It returns null with a true flag when only whitespace came before '>' or end of
     * input. A missing opening quote gives null with false, and an unterminated quote gives the
     * partial text with false.
     */
    private LabelFlag readQuotedValue() {
        StringBuilder data = null;
        int mode = 0; // 0 = before the quote, 1 = double quoted, 2 = single quoted

        // '>' ends the scan even inside quotes, so "abc>" yields "abc" flagged as unterminated.
        while (reader.peek() != EOF && reader.peek() != '>') {
            if (mode == 0) {
                if (!isWhitespace(reader.peek())) {
                    if (reader.peek() == '"') {
                        data = new StringBuilder();
                        mode = 1;
                    }
                    else if (reader.peek() == '\'') {
                        data = new StringBuilder();
                        mode = 2;
                    }
                    else {
                        // The reader steps back so the caller's next() reads this character again.
                        reader.back();
                        return new LabelFlag(null, false);
                    }
                }
            }
            else if (mode == 1 && reader.peek() == '"' || mode == 2 && reader.peek() == '\'') {
                // The reader stays on the closing quote, and readDoctype()'s next() moves past it.
                return new LabelFlag(data.toString(), true);
            }
            else {
                data.append(normalizeNull(reader.peek()));
            }
            reader.next();
        }

        // The '>' or end of input is left for readDoctype()'s loop to see after its next().
        reader.back();
        String value = data != null ? data.toString() : null;
        return new LabelFlag(value, mode == 0);
    }

    /**
     * Reads the part of a doctype after the keyword: a lower-cased name, then an optional PUBLIC
     * or SYSTEM keyword with quoted identifiers, up to '>'. The force-quirks flag is false only
     * when the input stops in a complete form. "<!DOCTYPE html>" ends in mode 1 and gives false.
     * "<!DOCTYPE>" ends in mode 0, and running out of input always gives true.
     */
    private TextMessage readDoctype() {
        StringBuilder tagName = new StringBuilder();
        boolean forceQuirks;
        String publicId = null;
        String systemId = null;
        // 0 = before name, 1 = name, 2 = after name, 3 = after public id,
        // 4 = public id, 5 = done, 6 = system id, 7 = bogus
        int mode = 0;

        while (true) {
            if (reader.peek() == EOF || reader.peek() == '>') break;

            switch (mode) {
                case 0:
                    if (!isWhitespace(reader.peek())) {
                        // Doctype names are lower-cased, and U+0000 is replaced.
                        tagName.append(normalizeNull(StringUtils3.toLowerAscii(reader.peek())));
                        mode = 1;
                    }
                    break;
                case 1:
                    if (isWhitespace(reader.peek())) mode = 2;
                    else tagName.append(normalizeNull(StringUtils3.toLowerAscii(reader.peek())));
                    break;
                case 2:
                    if (!isWhitespace(reader.peek())) {
                        // Stepping back lets consumeIgnoreCase() test the keyword from its first
                        // letter. On a match the reader sits on its last letter.
                        reader.back();
                        if (consumeIgnoreCase("PUBLIC")) {
                            mode = 4;
                        }
                        else if (consumeIgnoreCase("SYSTEM")) {
                            mode = 6;
                        }
                        else {
                            // Any other word after the name makes the rest of the doctype bogus.
                            // Characters are then ignored up to '>', because modes 5 and 7 have no
                            // case of their own.
                            mode = 7;
                        }
                    }
                    break;
                case 3:
                    // After a public id, a system id is optional. Whitespace followed by '>' also
                    // counts as complete, because readQuotedValue() returns a true flag then.
                    LabelFlag value1 = readQuotedValue();
                    systemId = value1.getLabel();
                    if (value1.isVisible()) {
                        mode = 5;
                    }
                    else {
                        mode = 7;
                    }
                    break;
                case 4:
                    LabelFlag value2 = readQuotedValue();
                    publicId = value2.getLabel();
                    // PUBLIC needs a closed quoted identifier. A missing or unterminated one leads
                    // to bogus mode.
                    if (value2.getLabel() == null || !value2.isVisible()) {
                        mode = 7;
                    }
                    else {
                        mode = 3;
                    }
                    break;
                case 6:
                    LabelFlag value3 = readQuotedValue();
                    systemId = value3.getLabel();
                    if (value3.getLabel() != null && value3.isVisible()) {
                        mode = 5;
                    }
                    else {
                        mode = 7;
                    }
                    break;

            }
            reader.next();


        }
        if (reader.peek() == EOF) {
            reader.back();
            return new TextMessage(tagName.toString(), publicId, systemId, true);
        }
        else {
            // Modes 1, 2, 3 and 5 are the places where a doctype may stop: after the name, after a
            // public id, or after a complete identifier.
            forceQuirks = mode != 1 && mode != 2 && mode != 3 && mode != 5;
            return new TextMessage(tagName.toString(), publicId, systemId, forceQuirks);
        }
    }

    /**
     * The state takes effect at the next tokenize() call, which runs on a read() with no pending
     * token. From there, the rest of the input becomes text.
     */
    final void enterPlaintext() {
        this.state = STATE_PLAINTEXT;
    }

    /**
     * The next tokenize() reads text, decoding character references, until the end tag matching
     * the last start tag returned by read().
     */
    final void enterRcdata() {
        this.state = STATE_RCDATA;
    }

    /**
     * Returns the next token. Text gathered before a token comes first as a LabelNode. The token
     * itself is kept and returned on the following call. forceCdata only matters when this call
     * tokenizes.
     */
    final Sized2 read(boolean forceCdata) {
        if (this.token == null) {
            tokenize(forceCdata);
        }

        // pending text is returned before the token
        if (dataBuffer.length() > 0) {
            String result = dataBuffer.toString();
            dataBuffer.setLength(0);
            return new LabelNode(result);
        }

        // keep track of last start tag name
        LabelItem token2 = Casts.castOrNull(this.token, LabelItem.class);
        // Updated before the token is returned, so an enter call made right after receiving a
        // start tag finds that tag's name when raw text is read.
        this.lastStartTagName = (token2 != null && token2.isVisible()) ? token2.getLabel() : "";

        Sized2 result = this.token;

        // a token of type 4 is kept and returned again on the next call
        if (result.getSize() != 4) {
            this.token = null;
        }

        return result;
    }

    /**
     * The next tokenize() reads script data until the end tag matching the last start tag returned
     * by read().
     */
    final void enterScriptData() {
        this.state = STATE_SCRIPT_DATA;
    }

    /**
     * Like enterRcdata(), except that character references are kept as written.
     */
    final void enterRawtext() {
        this.state = STATE_RAWTEXT;
    }

    /**
     * Advances the reader one character per pass and dispatches on state until a token is set,
     * then returns. Text passing through goes into dataBuffer instead. It returns only after a
     * token has been set, either directly or after the data state meets end of input and emits the
     * end token.
     */
    private void tokenize(boolean forceCdata) {
        do {
            // Every state handles the character the reader has just moved onto. States that step
            // back make that character be handled again in the new state.
            reader.next();
            switch (state) {

                case STATE_AFTER_ATTR_VALUE_QUOTED:
                    switch (reader.peek()) {
                        case ' ':
                        case '\f':
                        case '\n':
                        case '\t':
                            state = STATE_BEFORE_ATTR_NAME;
                            break;
                        case '/':
                            state = STATE_SELF_CLOSING;
                            break;
                        case '>':
                            state = STATE_DATA;
                            emitTag();
                            return;
                        // End of input inside a tag drops the unfinished tag. Stepping back lets
                        // the next pass meet end of input in the data state, which emits the end
                        // token. Other states follow the same pattern.
                        case EOF:
                            state = STATE_DATA;
                            reader.back();
                            break;
                        default:
                            // A character straight after the closing quote starts the next
                            // attribute, so in "a=\"1\"b=\"2\"" the "b" begins a new name.
                            state = STATE_BEFORE_ATTR_NAME;
                            reader.back();
                    }
                    break;

                case STATE_AFTER_ATTR_NAME: {
                    // Attribute names are lower-cased character by character. Values keep their
                    // case.
                    char lower = StringUtils3.toLowerAscii(reader.peek());
                    switch (lower) {
                        case ' ':
                        case '\f':
                        case '\n':
                        case '\t':
                            break;
                        case '/':
                            state = STATE_SELF_CLOSING;
                            break;
                        case EOF:
                            state = STATE_DATA;
                            reader.back();
                            break;
                        case '=':
                            state = STATE_BEFORE_ATTR_VALUE;
                            break;
                        case '>':
                            state = STATE_DATA;
                            emitTag();
                            return;
                        default:
                            // A second name after a bare one commits the first. In "<input
                            // disabled value=1>", "disabled" is stored with an empty value when
                            // 'v' arrives.
                            discardAttribute();
                            attrName.append(normalizeNull(lower));
                            state = STATE_ATTR_NAME;
                    }
                    break;
                }

                case STATE_ATTR_NAME: {
                    char lower = StringUtils3.toLowerAscii(reader.peek());
                    switch (lower) {
                        case ' ':
                        case '\f':
                        case '\n':
                        case '\t':
                            state = STATE_AFTER_ATTR_NAME;
                            break;
                        case '/':
                            state = STATE_SELF_CLOSING;
                            break;
                        case EOF:
                            state = STATE_DATA;
                            reader.back();
                            break;
                        case '=':
                            state = STATE_BEFORE_ATTR_VALUE;
                            break;
                        case '>':
                            state = STATE_DATA;
                            emitTag();
                            return;
                        default:
                            attrName.append(normalizeNull(lower));
                            state = STATE_ATTR_NAME;
                    }
                    break;
                }

                case STATE_ATTR_VALUE_DQUOT:
                    switch (reader.peek()) {
                        case '"':
                            state = STATE_AFTER_ATTR_VALUE_QUOTED;
                            break;
                        case '&':
                            // References inside attribute values use the attribute rule of
                            // readNamedCharRef().
                            StringBuilders.appendIfNotNull(attrValue, consumeCharRef(true));
                            break;
                        case EOF:
                            state = STATE_DATA;
                            reader.back();
                            break;
                        default:
                            attrValue.append(normalizeNull(reader.peek()));
                    }
                    break;

                case STATE_ATTR_VALUE_UNQUOT:
                    switch (reader.peek()) {
                        case ' ':
                        case '\f':
                        case '\n':
                        case '\t':
                            state = STATE_BEFORE_ATTR_NAME;
                            break;
                        case '&':
                            StringBuilders.appendIfNotNull(attrValue, consumeCharRef(true));
                            break;
                        case '>':
                            state = STATE_DATA;
                            emitTag();
                            return;
                        case EOF:
                            state = STATE_DATA;
                            reader.back();
                            break;
                        default:
                            attrValue.append(normalizeNull(reader.peek()));
                    }
                    break;

                case STATE_ATTR_VALUE_SQUOT:
                    switch (reader.peek()) {
                        case '&':
                            StringBuilders.appendIfNotNull(attrValue, consumeCharRef(true));
                            break;
                        case '\'':
                            state = STATE_AFTER_ATTR_VALUE_QUOTED;
                            break;
                        case EOF:
                            state = STATE_DATA;
                            reader.back();
                            break;
                        default:
                            attrValue.append(normalizeNull(reader.peek()));

                    }
                    break;

                case STATE_BEFORE_ATTR_NAME: {
                    char lower = StringUtils3.toLowerAscii(reader.peek());
                    switch (lower) {
                        case ' ':
                        case '\f':
                        case '\n':
                        case '\t':
                            break;
                        case '/':
                            state = STATE_SELF_CLOSING;
                            break;
                        case '>':
                            state = STATE_DATA;
                            emitTag();
                            return;
                        case EOF:
                            state = STATE_DATA;
                            reader.back();
                            break;
                        default:
                            discardAttribute();
                            // The first character of a new attribute name. A leading '=' is taken
                            // as part of the name, because it falls into this default branch.
                            attrName.append(normalizeNull(lower));
                            state = STATE_ATTR_NAME;
                    }
                    break;
                }

                case STATE_BEFORE_ATTR_VALUE:
                    switch (reader.peek()) {
                        case ' ':
                        case '\f':
                        case '\n':
                        case '\t':
                            break;
                        case '"':
                            state = STATE_ATTR_VALUE_DQUOT;
                            break;
                        // "name=" followed by '>' ends the tag. emitTag() stores the attribute
                        // with an empty value.
                        case '>':
                            state = STATE_DATA;
                            emitTag();
                            return;
                        case EOF:
                            state = STATE_DATA;
                            reader.back();
                            break;
                        case '&':
                            state = STATE_ATTR_VALUE_UNQUOT;
                            // Stepping back lets the unquoted-value state decode the reference.
                            reader.back();
                            break;
                        case '\'':
                            state = STATE_ATTR_VALUE_SQUOT;
                            break;
                        default:
                            // The first character of an unquoted value is copied here. The rest
                            // follow in STATE_ATTR_VALUE_UNQUOT.
                            attrValue.append(normalizeNull(reader.peek()));
                            state = STATE_ATTR_VALUE_UNQUOT;
                    }
                    break;

                case STATE_COMMENT:
                    // Each reader below produces a token itself, so tokenize() returns with the
                    // state back in data.
                    token = readComment();
                    state = STATE_DATA;
                    return;

                case STATE_BOGUS_COMMENT:
                    token = readBogusComment();
                    state = STATE_DATA;
                    return;

                case STATE_CONDITIONAL:
                    token = readConditionalData();
                    state = STATE_DATA;
                    return;

                case STATE_CDATA:
                    // CDATA text only goes into dataBuffer. The loop then carries on in the data
                    // state instead of returning.
                    readCdata();
                    state = STATE_DATA;
                    break;

                case STATE_DATA:
                    switch (reader.peek()) {
                        case '&':
                            // References in text are decoded as they are met, and the result is
                            // appended to the pending text.
                            StringBuilders.appendIfNotNull(dataBuffer, consumeCharRef(false));
                            break;
                        case '<':
                            state = STATE_TAG_OPEN;
                            break;
                        case EOF:
                            // The only place in the loop where text runs into end of input and
                            // produces a token.
                            emitEof();
                            return;
                        default:
                            dataBuffer.append(reader.peek());
                    }
                    break;

                case STATE_DOCTYPE:
                    token = readDoctype();
                    state = STATE_DATA;
                    return;

                case STATE_END_TAG_OPEN:
                    // End tag names are lower-cased like start tag names. newTag(false) marks the
                    // token as an end tag.
                    if (StringUtils3.isAsciiLetter(reader.peek())) {
                        newTag(false);
                        this.tagName.append(StringUtils3.toLowerAscii(reader.peek()));
                        state = STATE_TAG_NAME;
                    }
                    else {
                        switch (reader.peek()) {
                            // "</>" produces neither text nor a token.
                            case '>':
                                state = STATE_DATA;
                                break;
                            case EOF:
                                state = STATE_DATA;
                                // "</" at the end of input is kept as text.
                                StringBuilders.appendIfNotNull(dataBuffer, "</");
                                reader.back();
                                break;
                            default:
                                // "</" followed by a non-letter becomes a bogus comment that
                                // includes that character.
                                state = STATE_BOGUS_COMMENT;
                                reader.back();
                        }
                    }
                    break;

                case STATE_MARKUP_DECLARATION_OPEN:
                    // After the step back, consume() tests the characters after the '!'.
                    reader.back();
                    if (consume("--")) {
                        // a met condition continues as data, anything else is a comment
                        if (conditionalCommentType() == 3) {
                            state = STATE_DATA;
                        }
                        else {
                            state = STATE_COMMENT;
                        }
                    }
                    else if (consumeIgnoreCase("DOCTYPE")) {
                        state = STATE_DOCTYPE;
                    }
                    else if (!forceCdata && consume("[CDATA[")) {
                        state = STATE_CDATA;
                    }
                    else {
                        // A form like "<![if ...]>" without dashes. A met condition continues as
                        // data, while a failed or unparsable one makes its guarded content a
                        // single token. A later "<![endif]>" that is not consumed matches none of
                        // the checks and becomes a bogus comment.
                        int conditionalType = conditionalCommentType();
                        switch (conditionalType) {
                            case 0:
                                state = STATE_BOGUS_COMMENT;
                                break;
                            case 1:
                            case 2:
                                state = STATE_CONDITIONAL;
                                break;
                            case 3:
                                state = STATE_DATA;
                                break;
                            default:
                                throw new IllegalStateException();
                        }
                    }
                    break;

                case STATE_TAG_NAME: {
                    char lower = StringUtils3.toLowerAscii(reader.peek());
                    switch (lower) {
                        case ' ':
                        case '\f':
                        case '\n':
                        case '\t':
                            state = STATE_BEFORE_ATTR_NAME;
                            break;
                        case '/':
                            state = STATE_SELF_CLOSING;
                            break;
                        case '>':
                            state = STATE_DATA;
                            emitTag();
                            return;
                        case EOF:
                            state = STATE_DATA;
                            reader.back();
                            break;
                        default:
                            this.tagName.append(normalizeNull(lower));
                    }
                    break;
                }

                case STATE_TAG_OPEN:
                    // Only an ASCII letter after '<' starts a tag. The name is lower-cased.
                    if (StringUtils3.isAsciiLetter(reader.peek())) {
                        newTag(true);
                        tagName.append(StringUtils3.toLowerAscii(reader.peek()));
                        state = STATE_TAG_NAME;
                    }
                    else {
                        switch (reader.peek()) {
                            case '!':
                                state = STATE_MARKUP_DECLARATION_OPEN;
                                break;
                            case '/':
                                state = STATE_END_TAG_OPEN;
                                break;
                            case '?':
                                // "<?" becomes a bogus comment whose data starts with the '?'.
                                state = STATE_BOGUS_COMMENT;
                                reader.back();
                                break;
                            default:
                                // Any other character after '<', as in "a < b", leaves the '<' as
                                // text and is read again in the data state.
                                state = STATE_DATA;
                                dataBuffer.append('<');
                                reader.back();
                        }
                    }
                    break;

                case STATE_RCDATA:
                    // After readRawText() the reader sits before the end tag's '<', and the next
                    // pass reads it as a tag.
                    readRawText(true);
                    state = STATE_DATA;
                    break;

                case STATE_RAWTEXT:
                    readRawText(false);
                    state = STATE_DATA;
                    break;

                case STATE_PLAINTEXT:
                    // The rest of the input is copied as text with no markup recognised, and end
                    // of input follows.
                    while (reader.peek() != EOF) {
                        dataBuffer.append(normalizeNull(reader.peek()));
                        reader.next();
                    }
                    emitEof();
                    return;

                case STATE_SCRIPT_DATA:
                    // As with raw text, the matching end tag is left for the next pass to read as
                    // a tag.
                    readScriptData();
                    state = STATE_DATA;
                    break;

                case STATE_SELF_CLOSING:
                    switch (reader.peek()) {
                        case '>':
                            state = STATE_DATA;
                            // Only "/>" marks a tag self-closing. A '/' followed by anything else
                            // is ignored, and the character is read again as an attribute start.
                            selfClosing = true;
                            emitTag();
                            return;
                        case EOF:
                            state = STATE_DATA;
                            reader.back();
                            break;
                        default:
                            state = STATE_BEFORE_ATTR_NAME;
                            reader.back();
                    }
                    break;

                default:
                    break;

            }
        } while (reader.peek() != EOF);
    }
}
