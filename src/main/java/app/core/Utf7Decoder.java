package app.core;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

/**
 * Decoder of the UTF-7 style charsets of {@link BaseCharset}, the counterpart of
 * {@link Ascii85Encoder}: bytes are characters as they stand until the lead byte, then 6-bit
 * groups of the alphabet carry UTF-16 units until a byte outside the alphabet (the end byte is
 * swallowed). The lead byte followed at once by the end byte stands for the lead byte itself.
 * The end flag only matters when encoding.
 */
final class Utf7Decoder extends CharsetDecoder {
    private final Base64Alphabet alphabet;
    private final byte endChar;
    private final byte leadChar;
    private boolean inGroup;
    private boolean groupEmpty;
    private int bitCount;
    private int bits;

    Utf7Decoder(BaseCharset source, Base64Alphabet alphabet, boolean forceEnd) {
        super(source, 0.6f, 1.0f);
        this.alphabet = alphabet;
        leadChar = source.defaultByte();
        endChar = source.replacementByte();
    }

    @Override
    protected final CoderResult decodeLoop(ByteBuffer src, CharBuffer dst) {
        while (src.hasRemaining()) {
            byte b = src.get();
            if (inGroup) {
                int index = alphabet.indexOf(b);
                if (index >= 0) {
                    bits = (bits << 6) | index;
                    bitCount += 6;
                    groupEmpty = false;
                    if (bitCount >= 16) {
                        if (!dst.hasRemaining()) {
                            src.position(src.position() - 1);
                            bitCount -= 6;
                            bits >>>= 6;
                            return CoderResult.OVERFLOW;
                        }
                        bitCount -= 16;
                        dst.put((char) (bits >>> bitCount));
                        bits &= (1 << bitCount) - 1;
                    }
                    continue;
                }
                boolean literalLead = groupEmpty && b == endChar;
                inGroup = false;
                bits = 0;
                bitCount = 0;
                if (literalLead) {
                    if (!dst.hasRemaining()) {
                        src.position(src.position() - 1);
                        inGroup = true;
                        return CoderResult.OVERFLOW;
                    }
                    dst.put((char) (leadChar & 0xff));
                    continue;
                }
                if (b == endChar) {
                    continue;
                }
            }
            if (b == leadChar) {
                inGroup = true;
                groupEmpty = true;
                continue;
            }
            if (!dst.hasRemaining()) {
                src.position(src.position() - 1);
                return CoderResult.OVERFLOW;
            }
            dst.put((char) (b & 0xff));
        }
        return CoderResult.UNDERFLOW;
    }

    @Override
    protected final void implReset() {
        inGroup = false;
        groupEmpty = false;
        bits = 0;
        bitCount = 0;
    }
}
