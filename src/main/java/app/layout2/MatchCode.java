package app.layout2;

import app.core.ByteSink2;
import app.core.PrimitiveWriter;

/**
 * One token of an LzCompressor chunk: a literal byte, or a two-byte copy token that repeats
 * earlier bytes of the same chunk. A copy token splits its 16 bits between offset (high bits)
 * and length (low bits); the offset takes as many bits as the position in the chunk needs, at
 * least 4 and at most 12, so the longest copy shrinks as the chunk fills.
 */
final class MatchCode {
    private final byte[] bytes;
    private final int count;

    private MatchCode(byte[] bytes, int count) {
        this.bytes = bytes;
        this.count = count;
    }

    /**
     * Offset bits for a token written at the given position in the chunk: ceil(log2(position)),
     * at least 4. Position 16 gives 4, 17 gives 5, 4095 gives 12.
     */
    private static int offsetBits(int position) {
        int bits = 4;
        while ((1 << bits) < position) {
            bits++;
        }
        return bits;
    }

    static MatchCode ofByte(byte value) {
        return new MatchCode(new byte[] {value}, 1);
    }

    /**
     * A copy token for the bytes at start repeating those at source. A match longer than the
     * token can hold is cut to the longest one; getCount tells how many bytes it covers.
     */
    static MatchCode encode(int start, int source, int length) {
        int bits = offsetBits(start);
        int maxLength = (0xFFFF >>> bits) + 3;
        int used = Math.min(length, maxLength);
        int token = ((start - source - 1) << (16 - bits)) | (used - 3);
        return new MatchCode(new byte[] {(byte) token, (byte) (token >>> 8)}, used);
    }

    /**
     * Expands a copy token read at the given position in the chunk's output: its bytes are copied
     * one at a time from earlier output, so a copy may overlap the bytes it writes.
     */
    static void decode(short token, int position, PrimitiveWriter output) {
        int bits = offsetBits(position);
        int value = token & 0xFFFF;
        int length = (value & (0xFFFF >>> bits)) + 3;
        int offset = (value >>> (16 - bits)) + 1;
        ByteSink2 stream = output.getStream();
        byte[] one = new byte[1];
        for (int i = 0; i < length; i++) {
            long end = stream.getPosition();
            stream.setPosition(end - offset);
            stream.read(one, 0, 1);
            stream.setPosition(end);
            output.writeByte(one[0]);
        }
    }

    /**
     * How many input bytes the token covers.
     */
    int getCount() {
        return this.count;
    }

    byte[] getBytes() {
        return this.bytes;
    }

    boolean isSingleByte() {
        return this.bytes.length == 1;
    }
}
