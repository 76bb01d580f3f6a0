/*
 * Holds one token in two forms: bytes written through writeByte or setBytesFrom into byteReader,
 * and text in tokenText set by setChar, appendText or appendFrom. tokenLength splits the bytes:
 * the last tokenLength bytes are read as a number by parseNumber and startsWithNonZero, and the
 * bytes before them form getStringValue for type-1 tokens. getStringValue and parseNumber cache
 * their results, and reset clears every cache. A buffer must therefore be reset before reuse, or
 * stale values are returned.
 */
package app.layout2;

import app.core.BitConverter;
import app.core.Buffer2;
import app.core.SequenceConstants;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;

final class CssTokenBuffer {
    private Buffer2 byteReader;
    private StringBuilder textBuffer;
    private StringBuilder tokenText;
    private int tokenLength;
    private int tokenType;
    private String cachedText;
    private byte[] rawBytes;
    private int cachedInt;
    private boolean flagSet;
    private boolean numberCached;

    CssTokenBuffer() {
        byteReader = new Buffer2();
        textBuffer = new StringBuilder();
        tokenText = new StringBuilder();
    }

    CssTokenBuffer(int type) {
        byteReader = new Buffer2();
        textBuffer = new StringBuilder();
        tokenText = new StringBuilder();
        tokenType = type;
    }

    private void setToken(String value) {
        tokenText.setLength(0);
        StringBuilders.appendIfNotNull(tokenText, value);
    }

    private void setTokenChar(char ch) {
        tokenText.setLength(0);
        tokenText.append(ch);
    }

    final byte[] getRawBytes() { return rawBytes; }
    final int getTokenLength() { return tokenLength; }

    private String substringAt(int startIndex, int length) {
        return this.tokenText.substring(startIndex, startIndex + length);
    }

    final int parseIntAt(int offset) {
        // Converts the 8-character slice of tokenText starting at offset through hexToBytes, then
        // reads an int from the start of the resulting array.
        return BitConverter.toInt(getBytesAt(offset, 8), 0);
    }

    final void setTokenLength(int length) { this.tokenLength = length; }

    final int readByte() {
        return (int)byteReader.position();
    }

    final String getStringValue() {
        if (tokenType != 1) return "";
        if (cachedText != null) return cachedText;
        byteReader.seek(0);
        textBuffer.setLength(0);
        // Everything before the trailing tokenLength bytes is read, each byte widened to a char.
        // Bytes abc12 with tokenLength 2 give abc.
        int remaining = (int)byteReader.length() - tokenLength;
        for (int i = 0; i < remaining; i++) {
            textBuffer.append((char)byteReader.read());
        }
        cachedText = textBuffer.toString();
        return cachedText;
    }

    final void reset(int tokenType) {
        this.tokenType = tokenType;
        byteReader.reset(0);
        tokenLength = 0;
        cachedText = null;
        numberCached = false;
        cachedInt = 0;
        tokenText.setLength(0);
        rawBytes = null;
        flagSet = false;
    }

    final void writeByte(int value) { byteReader.write((byte)value); }
    final int length() { return tokenText.length(); }
    final void appendText(String text) { StringBuilders.appendIfNotNull(tokenText, text); }

    final void setBytesFrom(String text) {
        reset(1);
        for (int i = 0; i < text.length(); i++) {
            // Each char is cast to a byte, so only its low 8 bits are kept.
            byteReader.write((byte)text.charAt(i));
        }
    }

    final void appendFrom(TextEncoding encoding) {
        setToken(encoding.decodeBytes(byteReader.toBytes()));
    }

    final void setFlag(boolean value) { this.flagSet = value; }
    final byte[] getBytesAt(int startIndex, int length) {
        return StringUtils3.hexToBytes(substringAt(startIndex, length));
    }

    final void setRawBytes(byte[] value) { rawBytes = value; }

    final void setChar(char ch) {
        reset(4);
        setTokenChar(ch);
    }

    final String getText() { return tokenText.toString(); }
    final int getType() { return tokenType; }
    final boolean isFlagSet() { return flagSet; }

    // Reads the integer part of the numeric token from the byte buffer and caches it.
    final int parseNumber() {
        if (numberCached) {
            return cachedInt;
        }

        numberCached = true;
        cachedInt = 0;
        if (tokenLength == 0) return 0;

        // The sign byte is checked first. On a '-', reading continues from the byte after it;
        // otherwise the reader seeks back.
        byteReader.seek(byteReader.length() - tokenLength);
        boolean negative = byteReader.read() == '-';
        int adjustedLength = negative ? tokenLength - 1 : tokenLength;
        if (!negative) {
            byteReader.seek(byteReader.length() - tokenLength);
        }

        // Digits are read left to right until a '.'. For -12.5 with tokenLength 5 the loop sees 1,
        // 2, then stops at '.', giving -12.
        for (int i = adjustedLength - 1; i >= 0; i--) {
            int byteVal = byteReader.read();
            if (byteVal == '.') {
                break;
            }

            int digit = byteVal - '0';
            // Both checks stop accumulation before an int overflow. Eleven nines stop after nine
            // digits, leaving 999999999.
            if (cachedInt > 214748364) {
                break;
            }
            cachedInt *= 10;

            if ((long)cachedInt + digit > 2147483647) {
                break;
            }
            cachedInt += digit;
        }

        if (negative) {
            cachedInt = -cachedInt;
        }

        return cachedInt;
    }

    final boolean hasTerminator() {
        return StringUtils2.endsWithMode(tokenText.toString(), ";", SequenceConstants.FIVE);
    }

    final boolean isFunctionType() {
        return tokenType == 1;
    }

    final boolean isSemicolonToken() {
        return ";".equals(tokenText.toString());
    }

    final String getTextWithoutTerminator() {
        int startIndex = 0;
        String text = tokenText.toString();
        if (!hasTerminator()) {
            return text;
        } else {
            // Drops the final character when hasTerminator reports true, so color; becomes color.
            return text.substring(startIndex, text.length() - 1 + startIndex);
        }
    }

    final boolean startsWithNonZero() {
        // Only a single-byte numeric tail is checked: 0 gives false, while 05 or an empty tail
        // gives true.
        if (tokenLength == 1) {
            byteReader.seek(byteReader.length() - 1);
            int ch = byteReader.read();
            return ch != '0';
        }
        return true;
    }

    final byte[] getTextBytes() {
        return StringUtils3.hexToBytes(tokenText.toString());
    }

    final void clearFlags() {
        cachedText = null;
        flagSet = false;
    }
}
