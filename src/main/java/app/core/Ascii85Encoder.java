/*
 * Encodes chars that the source charset cannot write directly as runs of 6-bit alphabet symbols;
 * chars it can write pass through as single bytes. A run opens with the lead byte and carries each
 * 16-bit char value split over symbols, with leftover bits kept in pendingBits. The started,
 * bitCount and pendingBits fields carry a run across encodeLoop calls until finishGroup or
 * implFlush closes it.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

final class Ascii85Encoder extends CharsetEncoder {
    private final Base64Alphabet alphabet;
    private final BaseCharset source;
    private final byte endChar;
    private final byte leadChar;
    private boolean started;
    private int bitCount;
    private int pendingBits;
    private final boolean forceEnd;
    
    Ascii85Encoder(BaseCharset source, Base64Alphabet alphabet, boolean forceEnd) {
        super(source, 1.5f, 5.0f);
        this.source = source;
        this.alphabet = alphabet;
        this.forceEnd = forceEnd;
        leadChar = source.defaultByte();
        endChar = source.replacementByte();
    }
    
    /**
     * bitCount counts bits not yet emitted. For the first char of a run it goes from 0 to 16, two
     * symbols take bits 15-10 and 9-4, and the low 4 bits wait in pendingBits shifted up by two.
     * The next char then starts at 20 bits, and its top two bits are added into those two low
     * positions.
     */
    private void encodeSymbol(char symbol, ByteBuffer buffer) {
        if (!this.started) {
            buffer.put(leadChar);
        } 
        started = true;
        bitCount += 16;
        while (true) {
            if (bitCount < 6) {
                break;
            }
            bitCount -= 6;
            pendingBits = pendingBits + (symbol >> bitCount) & 0x3F;
            buffer.put(alphabet.charAt(pendingBits));
            pendingBits = 0;
        }
        pendingBits = symbol << 6 - bitCount & 0x3F;
    }

    /**
     * Emits any pending partial symbol, then writes the end byte when forceEnd is set or when the
     * following direct char is an alphabet symbol or the end byte itself, so that char cannot be
     * read as part of the run.
     */
    private void finishGroup(ByteBuffer buffer, char symbol) {
        if (!started) {
            return;
        }
        if (bitCount != 0) {
            buffer.put(alphabet.charAt(pendingBits));
        }
        if (alphabet.isValidChar(symbol) || symbol == endChar || forceEnd) {
            buffer.put(endChar);
        } 
        started = false;
        pendingBits = 0;
        bitCount = 0;
    }

    @Override
    protected final CoderResult encodeLoop(CharBuffer src, ByteBuffer dst) {
        while (src.hasRemaining()) {
            // Four free bytes are needed, more than the three that one char can produce.
            if (dst.remaining() < 4) {
                return CoderResult.OVERFLOW;
            }
            char ch = src.get();
            byte output;
            if (!source.isValidChar(ch)) {
                if (started) {
                    encodeSymbol(ch, dst);
                    continue;
                } 
                // Outside a run, a lead char is written as the lead byte followed by the end byte
                // instead of opening a run.
                if (ch == leadChar) {
                    dst.put(leadChar);
                    output = endChar;
                } else {
                    encodeSymbol(ch, dst);
                    continue;
                } 
            } else {
                finishGroup(dst, ch);
                output = (byte)ch;
            }
            dst.put(output);
        }
        float limit = src.limit() * 5.0f;
        if (started && !src.hasRemaining() && dst.limit() > limit) {
            return CoderResult.OVERFLOW;
        }
        return CoderResult.UNDERFLOW;
    }

    @Override
    protected final CoderResult implFlush(ByteBuffer dst) {
        if (started) {
            if (dst.remaining() < 2) {
                return CoderResult.OVERFLOW;
            }
            if (bitCount != 0) {
                dst.put(alphabet.charAt(pendingBits));
            }
            dst.put(endChar);
        }
        return CoderResult.UNDERFLOW;
    }

    @Override
    protected final void implReset() {
        started = false;
        pendingBits = 0;
        bitCount = 0;
    }
}
