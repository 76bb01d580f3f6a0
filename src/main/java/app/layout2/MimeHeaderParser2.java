/*
 * Checks whether text opens with MIME headers. parseMimeHeaders reads name and value pairs until a
 * name starting with content-type or mime-version, then returns an ASCII block state; a blank
 * line, a NUL in a value, an unterminated value or the end of input yields null. readHeaderName
 * and readHeaderValue share the reader's position, and resetLimit is called after each value
 * before the next name is read.
 */
package app.layout2;

import app.core.DecodingReader;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.ArrayAccessor;

final class MimeHeaderParser2
{
    /**
     * Collects a value, keeping its line breaks, up to a break not followed by space or tab;
     * folded lines continue it. A backslash consumes the next character without storing it.
     * Example: text/plain CR LF X returns the value with its CR LF and leaves X unread. Null on
     * NUL, on end of input, or on a nonblank value with no printable ASCII.
     */
    private static String readHeaderValue(DecodingReader reader)
    {
        StringBuilder value = new StringBuilder();
        boolean isEmpty = true;
        boolean hasPrintableChars = false;
        while (reader.hasNextChar())
        {
            char ch = reader.nextChar();
            if (ch == 0)
                return null;
            value = value.append(ch);
            if (isEmpty && !StringUtils3.isWhitespaceCode(ch))
                isEmpty = false;
            if (ch == '\\' || ch == '\r' || ch == '\n')
            {
                if (reader.hasNextChar())
                {
                    char nextCh = reader.nextChar();
                    if (ch != '\\')
                    {
                        if (nextCh == 0)
                            return null;
                        // The character after the break is only peeked, so it starts the next line
                        // or the next name.
                        reader.unread();
                        if (ch == '\r' && nextCh == '\n')
                        {
                            continue;
                        }
                        if (nextCh == ' ' || nextCh == '\t')
                        {
                            reader.resetLimit();
                            continue;
                        }
                        if (!hasPrintableChars && !isEmpty)
                            return null;
                        return value.toString();
                    }
                }
                continue;
            }
            if (!hasPrintableChars)
                hasPrintableChars = isPrintable(ch);
        }

        return null;
    }

    private static boolean isPrintable(char ch)
    {
        return ch >= ' ' && ch <= '~' || ch == '\t';
    }

    private static boolean isTokenChar(char ch)
    {
        return StringUtils3.isAsciiLetter(ch) || StringUtils3.isDigit(ch) || ch == '-';
    }

    /**
     * Returns 0 for a nonempty name of letters, digits and hyphens ended by a colon, 1 for a bad
     * name or a line with no colon, and 2 for a line empty but for spaces and tabs. Whitespace is
     * dropped, but any name character after it marks the name invalid, so Name : is valid while A
     * B: is not.
     */
    private static int readHeaderName(DecodingReader reader, ArrayAccessor<String> outName)
    {
        StringBuilder headerName = new StringBuilder();
        outName.set("");
        boolean hasInvalidChars = false;
        boolean hasLeadingWhitespace = false;
        while (reader.hasNextChar())
        {
            char ch = reader.nextChar();
            if (ch == '\t' || ch == ' ')
            {
                hasLeadingWhitespace = true;
                continue;
            }
            switch (ch)
            {
                case 10: // '\n'
                    outName.set(headerName.length() != 0 ? headerName.toString() : null);
                    if (headerName.length() != 0)
                        return 1;
                    return 2;

                case 58: // ':'
                    outName.set(headerName.length() != 0 ? headerName.toString() : null);
                    if (headerName.length() != 0 && !hasInvalidChars)
                        return 0;
                    return 1;

                case 13: // '\r'
                    // A CR swallows a following LF so CR LF counts as one line end.
                    if (reader.hasNextChar() && reader.nextChar() != '\n')
                        reader.unread();
                    outName.set(headerName.length() != 0 ? headerName.toString() : null);
                    if (headerName.length() != 0)
                        return 1;
                    return 2;
            }
            if (!isTokenChar(ch) || hasLeadingWhitespace)
                hasInvalidChars = true;
            headerName.append(ch);
        }

        return hasInvalidChars ? 1 : 0;
    }

    static BlockParserState parseMimeHeaders(DecodingReader reader)
    {
        reader.reloadChars();
        boolean foundKnownHeader = false;
        while (!foundKnownHeader)
        {
            ArrayAccessor<String> nameAccessor =  new ArrayAccessor<>(null);
            int nameReadResult = readHeaderName(reader, nameAccessor);
            String headerName = nameAccessor.get();
            if (nameReadResult == 0)
            {
                String headerValue = readHeaderValue(reader);
                if (headerValue == null)
                    return null;
                if (StringUtils3.startsWith(headerName, "content-type") || StringUtils3.startsWith(headerName, "mime-version"))
                    foundKnownHeader = true;
                reader.resetLimit();
                continue;
            }
            if (nameReadResult == 2)
                return null;
        }
        BlockParserState blockParserState = new BlockParserState();
        blockParserState.setBlockType(51);
        blockParserState.setContent(TextEncoding.ascii());
        return blockParserState;
    }
}
