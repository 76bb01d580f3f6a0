/*
 * Base for decoders that keep a TextEncoding together with the CharsetDecoder it creates;
 * subclasses implement decode from a byte range into a char array.
 */
package app.core;

import java.nio.charset.CharsetDecoder;

public abstract class CharDecoder {
    protected final CharsetDecoder decoder;
    protected final TextEncoding owner;

    protected CharDecoder(TextEncoding textEncoding) {
        owner = textEncoding;
        decoder = textEncoding.newDecoder();
    }

    public abstract int decode(byte[] buffer, int offset, int nBytes, char[] resultBuffer, int charsOffset);
}
