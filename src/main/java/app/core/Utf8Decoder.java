package app.core;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Strict UTF-8 to UTF-16 decoding into a caller's char array.
 */
final class Utf8Decoder {

    private Utf8Decoder() {
    }

    /**
     * Decodes all of utf8 into utf16 (from index 0) and returns the number of chars written, or -1
     * when the input is not valid UTF-8 or the chars do not fit.
     */
    static int decode(byte[] utf8, char[] utf16) {
        CharBuffer chars;
        try {
            chars = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(utf8));
        } catch (CharacterCodingException e) {
            return -1;
        }
        int count = chars.remaining();
        if (count > utf16.length) {
            return -1;
        }
        chars.get(utf16, 0, count);
        return count;
    }
}
