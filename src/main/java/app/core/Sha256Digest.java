/*
 * Computes SHA-256 on top of the BlockDigest framework. processBlock packs each four input bytes
 * into a big-endian word, and once sixteen words are buffered, finishBlock expands them and mixes
 * them into eight 32-bit state words. processLength places the message bit length in the block's
 * last two words. doFinal, after the superclass's padAndFinish, writes the state as 32 bytes and
 * resets. The copy constructor, getNext and linkTo copy the full state so a partly hashed message
 * can be forked.
 */
package app.core;

final class Sha256Digest extends BlockDigest {
    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;
    private int stateE;
    private int stateF;
    private int stateG;
    private int stateH;
    /**
     * Words 0 to 15 hold the current block; words 16 to 63 are the expanded schedule, rewritten by
     * each finishBlock.
     */
    private int[] wordBuffer = new int[64];
    /**
     * Counts the words buffered in the current block; it stays between 0 and 15 between calls.
     */
    private int bufferIndex;

    public Sha256Digest() {
        this.reset();
    }

    public Sha256Digest(Sha256Digest other) {
        super(other);
        this.copyStateFrom(other);
    }

    private void copyStateFrom(Sha256Digest other) {
        super.copyFrom(other);
        this.stateA = other.stateA;
        this.stateB = other.stateB;
        this.stateC = other.stateC;
        this.stateD = other.stateD;
        this.stateE = other.stateE;
        this.stateF = other.stateF;
        this.stateG = other.stateG;
        this.stateH = other.stateH;
        // Copies all 64 words, so a copy taken mid-block carries the buffered words with it.
        System.arraycopy(other.wordBuffer, 0, this.wordBuffer, 0, other.wordBuffer.length);
        this.bufferIndex = other.bufferIndex;
    }

    /**
     * For each bit, yields the value held by at least two of x, y and z.
     */
    private static int majority(int x, int y, int z) {
        return x & z ^ x & y ^ y & z;
    }

    /**
     * For each bit, takes y where x is 1 and z where x is 0.
     */
    private static int choose(int x, int y, int z) {
        return ~x & z ^ y & x;
    }

    /**
     * Rotations are written as paired shifts: (x >>> 19 | x << 13) rotates right by 19. The last
     * term is a plain shift, so its top bits are zero.
     */
    private static int smallSigma1(int x) {
        return (x >>> 19 | x << 13) ^ (x >>> 17 | x << 15) ^ x >>> 10;
    }

    private static int smallSigma0(int x) {
        return (x >>> 18 | x << 14) ^ (x >>> 7 | x << 25) ^ x >>> 3;
    }

    /**
     * Three right rotations; x << 7 | x >>> 25 is a right rotation by 25.
     */
    private static int bigSigma1(int x) {
        return (x >>> 6 | x << 26) ^ (x >>> 11 | x << 21) ^ (x << 7 | x >>> 25);
    }

    private static int bigSigma0(int x) {
        return (x << 10 | x >>> 22) ^ (x >>> 2 | x << 30) ^ (x >>> 13 | x << 19);
    }

    @Override
    public final String getAlgorithmName() {
        return "SHA-256";
    }

    @Override
    public final int doFinal(byte[] out, int outOff) {
        this.padAndFinish();
        // Each state word is written big-endian, A first, filling 32 bytes from outOff, so out
        // needs 32 free bytes there.
        ByteCodec.writeIntBE(this.stateA, out, outOff);
        ByteCodec.writeIntBE(this.stateB, out, outOff + 4);
        ByteCodec.writeIntBE(this.stateC, out, outOff + 8);
        ByteCodec.writeIntBE(this.stateD, out, outOff + 12);
        ByteCodec.writeIntBE(this.stateE, out, outOff + 16);
        ByteCodec.writeIntBE(this.stateF, out, outOff + 20);
        ByteCodec.writeIntBE(this.stateG, out, outOff + 24);
        ByteCodec.writeIntBE(this.stateH, out, outOff + 28);
        // The reset leaves the instance ready for a new message.
        this.reset();
        return 32;
    }

    @Override
    public final void linkTo(Linkable other) {
        // Throws ClassCastException unless other is a Sha256Digest.
        this.copyStateFrom((Sha256Digest) other);
    }

    @Override
    public final int getDigestSize() {
        return 32;
    }

    @Override
    public final Linkable getNext() {
        return new Sha256Digest(this);
    }

    @Override
    protected final void finishBlock() {
        // expand the 16 message words into the 64-word schedule
        for (int i = 16; i <= 63; ++i) {
            // int addition wraps, which gives the schedule arithmetic modulo 2^32.
            this.wordBuffer[i] =
                    smallSigma1(this.wordBuffer[i - 2]) + this.wordBuffer[i - 7] + smallSigma0(this.wordBuffer[i - 15])
                            + this.wordBuffer[i - 16];
        }
        int a = this.stateA;
        int b = this.stateB;
        int c = this.stateC;
        int d = this.stateD;
        int e = this.stateE;
        int f = this.stateF;
        int g = this.stateG;
        int h = this.stateH;
        int t = 0;

        // eight rounds per pass, rotating the roles of the working variables
        for (int pass = 0; pass < 8; ++pass) {
            // t runs from 0 to 63 over 8 passes of 8 steps, indexing one round constant and one
            // schedule word per step. Instead of shifting a to h after each round, each step
            // writes into the variable whose role comes next, so after eight steps the roles are
            // back where they started.
            h += bigSigma1(e) + choose(e, f, g) + ROUND_CONSTANTS[t] + this.wordBuffer[t];
            d += h;
            h += bigSigma0(a) + majority(a, b, c);
            ++t;

            g += bigSigma1(d) + choose(d, e, f) + ROUND_CONSTANTS[t] + this.wordBuffer[t];
            c += g;
            g += bigSigma0(h) + majority(h, a, b);
            ++t;

            f += bigSigma1(c) + choose(c, d, e) + ROUND_CONSTANTS[t] + this.wordBuffer[t];
            b += f;
            f += bigSigma0(g) + majority(g, h, a);
            ++t;

            e += bigSigma1(b) + choose(b, c, d) + ROUND_CONSTANTS[t] + this.wordBuffer[t];
            a += e;
            e += bigSigma0(f) + majority(f, g, h);
            ++t;

            d += bigSigma1(a) + choose(a, b, c) + ROUND_CONSTANTS[t] + this.wordBuffer[t];
            h += d;
            d += bigSigma0(e) + majority(e, f, g);
            ++t;

            c += bigSigma1(h) + choose(h, a, b) + ROUND_CONSTANTS[t] + this.wordBuffer[t];
            g += c;
            c += bigSigma0(d) + majority(d, e, f);
            ++t;

            b += bigSigma1(g) + choose(g, h, a) + ROUND_CONSTANTS[t] + this.wordBuffer[t];
            f += b;
            b += bigSigma0(c) + majority(c, d, e);
            ++t;

            a += bigSigma1(f) + choose(f, g, h) + ROUND_CONSTANTS[t] + this.wordBuffer[t];
            e += a;
            a += bigSigma0(b) + majority(b, c, d);
            ++t;
        }

        // Each working value is added into the state, wrapping modulo 2^32.
        this.stateA += a;
        this.stateB += b;
        this.stateC += c;
        this.stateD += d;
        this.stateE += e;
        this.stateF += f;
        this.stateG += g;
        this.stateH += h;

        // Only words 0 to 15 are cleared, because words 16 to 63 are recomputed from them on the
        // next block.
        this.bufferIndex = 0;

        for (int i = 0; i < 16; ++i) {
            this.wordBuffer[i] = 0;
        }
    }

    @Override
    protected final void processLength(long bitLength) {
        // Words 14 and 15 hold the 64-bit length, so if the buffer already reaches into them the
        // block is compressed first. For example, bufferIndex 15 triggers finishBlock, and the
        // length goes into a fresh, zeroed block.
        if (this.bufferIndex > 14) {
            this.finishBlock();
        }

        this.wordBuffer[14] = (int) (bitLength >>> 32);
        // The high 32 bits go in word 14 and the low 32 bits in word 15.
        this.wordBuffer[15] = (int) (bitLength & -1L);
    }

    @Override
    protected final void processBlock(byte[] in, int offset) {
        // The first byte is not masked because shifting it left by 24 discards its sign-extended
        // bits.
        int word = in[offset] << 24 | (in[offset + 1] & 255) << 16 | (in[offset + 2] & 255) << 8 | in[offset + 3] & 255;
        this.wordBuffer[this.bufferIndex] = word;
        ++this.bufferIndex;
        // At 16 words the block is full and is compressed, which also resets bufferIndex to 0.
        if (this.bufferIndex == 16) {
            this.finishBlock();
        }
    }

    @Override
    public final void reset() {
        super.reset();
        // Starting chaining values, which are also restored after each doFinal.
        this.stateA = 1779033703;
        this.stateB = -1150833019;
        this.stateC = 1013904242;
        this.stateD = -1521486534;
        this.stateE = 1359893119;
        this.stateF = -1694144372;
        this.stateG = 528734635;
        this.stateH = 1541459225;
        this.bufferIndex = 0;

        for (int i = 0; i != this.wordBuffer.length; ++i) {
            this.wordBuffer[i] = 0;
        }

    }

    /**
     * Sixty-four constants, one per round, read in order by finishBlock.
     */
    static final int[] ROUND_CONSTANTS = new int[]{1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993,
            -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716,
            -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122, 1555081692, 1996064986, -1740746414, -1473132947,
            -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291,
            1695183700, 1986661051, -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492,
            -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779, 1955562222,
            2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998};
}
