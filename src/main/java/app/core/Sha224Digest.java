/*
 * Computes a 28-byte SHA-224 digest by packing input bytes into 32-bit big-endian words, expanding
 * each full block of sixteen into a 64-word schedule and compressing it into eight chaining words.
 * processBlock buffers one word per call and calls finishBlock at sixteen; processLength puts the
 * 64-bit bit count into words 14 and 15, closing the current block first if those slots are taken.
 * doFinal calls the base class's padAndFinish, writes seven chaining words and resets, so one
 * instance can hash again.
 */
package app.core;

final class Sha224Digest extends BlockDigest {
    private int h0;
    private int h1;
    private int h2;

    private int h3;
    private int h4;
    private int h5;
    private int h6;
    private int h7;
    private int wordIndex;
    private int[] words;

    /**
     * Sixty-four per-round constants, indexed in finishBlock together with the schedule word of
     * the same round.
     */
    static final int[] ROUND_CONSTANTS = new int[]{1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998};

    /**
     * Each output bit is set where at least two of the three input bits are set.
     */
    private static int majority(int x, int y, int z) {
        return (x & z) ^ (x & y) ^ (y & z);
    }

    /**
     * Takes each bit from y where x has a 1 and from z where x has a 0.
     */
    private static int choose(int x, int y, int z) {
        return (x & y) ^ ((~x) & z);
    }

    /**
     * Rotations right by 17 and 19 xored with an unsigned shift right by 10; used to expand the
     * schedule.
     */
    private static int smallSigma1(int x) {
        return ((x << 15) | (x >>> 17)) ^ ((x << 13) | (x >>> 19)) ^ (x >>> 10);
    }

    /**
     * Rotations right by 7 and 18 xored with an unsigned shift right by 3; used to expand the
     * schedule.
     */
    private static int smallSigma0(int x) {
        return ((x << 25) | (x >>> 7)) ^ ((x << 14) | (x >>> 18)) ^ (x >>> 3);
    }

    /**
     * Rotations right by 6, 11 and 25, applied to the word in the e position of each round.
     */
    private static int bigSigma1(int x) {
        return ((x << 26) | (x >>> 6)) ^ ((x << 21) | (x >>> 11)) ^ ((x << 7) | (x >>> 25));
    }

    /**
     * Rotations right by 2, 13 and 22, applied to the word in the a position of each round.
     */
    private static int bigSigma0(int x) {
        return ((x << 30) | (x >>> 2)) ^ ((x << 19) | (x >>> 13)) ^ ((x << 10) | (x >>> 22));
    }

    public Sha224Digest() {
        this.words = new int[64];
        // reset loads the starting chaining values and zeroes the schedule just allocated.
        this.reset();
    }

    public Sha224Digest(Sha224Digest sha224Digest) {
        super(sha224Digest);
        // Allocated before copyFrom because the arraycopy writes into it.
        this.words = new int[64];
        this.copyFrom(sha224Digest);
    }

    private void copyFrom(Sha224Digest sha224Digest) {
        super.copyFrom(sha224Digest);
        this.h0 = sha224Digest.h0;
        this.h1 = sha224Digest.h1;
        this.h2 = sha224Digest.h2;
        this.h3 = sha224Digest.h3;
        this.h4 = sha224Digest.h4;
        this.h5 = sha224Digest.h5;
        this.h6 = sha224Digest.h6;
        this.h7 = sha224Digest.h7;
        // All 64 schedule words are copied, so a half-filled block continues identically in the
        // copy.
        System.arraycopy(sha224Digest.words, 0, this.words, 0, sha224Digest.words.length);
        this.wordIndex = sha224Digest.wordIndex;
    }

    @Override
    public final String getAlgorithmName() {
        return "SHA-224";
    }

    /**
     * Only h0 to h6 are written: 7 words of 4 bytes give the 28 bytes returned, while h7 affects
     * later blocks but never the output. out needs 28 bytes from outOff.
     */
    @Override
    public final int doFinal(byte[] out, int outOff) {
        this.padAndFinish();
        ByteCodec.writeIntBE(this.h0, out, outOff);
        ByteCodec.writeIntBE(this.h1, out, outOff + 4);
        ByteCodec.writeIntBE(this.h2, out, outOff + 8);
        ByteCodec.writeIntBE(this.h3, out, outOff + 12);
        ByteCodec.writeIntBE(this.h4, out, outOff + 16);
        ByteCodec.writeIntBE(this.h5, out, outOff + 20);
        ByteCodec.writeIntBE(this.h6, out, outOff + 24);
        this.reset();
        return 28;
    }

    @Override
    public final void linkTo(Linkable linkable) {
        // Overwrites this digest's state with another's; anything but a Sha224Digest fails the
        // cast.
        this.copyFrom((Sha224Digest) linkable);
    }

    @Override
    public final int getDigestSize() {
        return 28;
    }

    @Override
    public final Linkable getNext() {
        // Returns an independent copy, so one can be finished while the other keeps absorbing
        // input.
        return new Sha224Digest(this);
    }

    @Override
    protected final void finishBlock() {
        // Expands words 0 to 15 into 16 to 63, each from the words 2, 7, 15 and 16 positions back.
        for (int t = 16; t <= 63; t++) {
            this.words[t] = smallSigma1(this.words[t - 2]) + this.words[t - 7] + smallSigma0(this.words[t - 15]) + this.words[t - 16];
        }
        int a = this.h0;
        int b = this.h1;
        int c = this.h2;
        int d = this.h3;
        int e = this.h4;
        int f = this.h5;
        int g = this.h6;
        int h = this.h7;
        int index = 0;
        // eight rounds per pass; the working variables rotate roles instead of being shifted
        for (int pass = 0; pass < 8; pass++) {
            // Each round adds into the word in the h position, feeds it into d, then completes it
            // with bigSigma0 and majority; the next line does the same for g and c, so after eight
            // rounds every variable is back in its first role.
            h += bigSigma1(e) + choose(e, f, g) + ROUND_CONSTANTS[index] + this.words[index];
            d += h;
            h += bigSigma0(a) + majority(a, b, c);
            index++;
            g += bigSigma1(d) + choose(d, e, f) + ROUND_CONSTANTS[index] + this.words[index];
            c += g;
            g += bigSigma0(h) + majority(h, a, b);
            index++;
            f += bigSigma1(c) + choose(c, d, e) + ROUND_CONSTANTS[index] + this.words[index];
            b += f;
            f += bigSigma0(g) + majority(g, h, a);
            index++;
            e += bigSigma1(b) + choose(b, c, d) + ROUND_CONSTANTS[index] + this.words[index];
            a += e;
            e += bigSigma0(f) + majority(f, g, h);
            index++;
            d += bigSigma1(a) + choose(a, b, c) + ROUND_CONSTANTS[index] + this.words[index];
            h += d;
            d += bigSigma0(e) + majority(e, f, g);
            index++;
            c += bigSigma1(h) + choose(h, a, b) + ROUND_CONSTANTS[index] + this.words[index];
            g += c;
            c += bigSigma0(d) + majority(d, e, f);
            index++;
            b += bigSigma1(g) + choose(g, h, a) + ROUND_CONSTANTS[index] + this.words[index];
            f += b;
            b += bigSigma0(c) + majority(c, d, e);
            index++;
            a += bigSigma1(f) + choose(f, g, h) + ROUND_CONSTANTS[index] + this.words[index];
            e += a;
            a += bigSigma0(b) + majority(b, c, d);
            index++;
        }
        // Feed-forward: the working values are added onto the chaining words, wrapping modulo 2^32
        // as int addition does.
        this.h0 += a;
        this.h1 += b;
        this.h2 += c;
        this.h3 += d;
        this.h4 += e;
        this.h5 += f;
        this.h6 += g;
        this.h7 += h;
        // Only words 0 to 15 need clearing; 16 to 63 are rewritten from them at the next block.
        this.wordIndex = 0;
        for (int t = 0; t < 16; t++) {
            this.words[t] = 0;
        }
    }

    @Override
    protected final void processLength(long bitLength) {
        // At wordIndex 15 the length words no longer fit, so the block is closed and the length
        // goes into the fresh zeroed one.
        if (this.wordIndex > 14) {
            this.finishBlock();
        }
        // High 32 bits go to word 14, low 32 to word 15; 24 bits of input give 0 and 24.
        this.words[14] = (int) (bitLength >>> 32);
        this.words[15] = (int) (bitLength & 4294967295L);
    }

    @Override
    protected final void processBlock(byte[] in, int inOff) {
        // Bytes 0x01, 0x02, 0x03, 0x04 form 0x01020304; the first byte needs no mask because
        // shifting by 24 pushes its sign bits out.
        this.words[this.wordIndex] = (in[inOff] << 24) | ((in[inOff + 1] & 255) << 16) | ((in[inOff + 2] & 255) << 8) | (in[inOff + 3] & 255);
        this.wordIndex++;
        // A full block is compressed at once, and finishBlock sets wordIndex back to 0.
        if (this.wordIndex == 16) {
            this.finishBlock();
        }
    }

    @Override
    public final void reset() {
        // Loads the fixed starting chaining values and clears all 64 schedule words.
        super.reset();
        this.h0 = -1056596264;
        this.h1 = 914150663;
        this.h2 = 812702999;
        this.h3 = -150054599;
        this.h4 = -4191439;
        this.h5 = 1750603025;
        this.h6 = 1694076839;
        this.h7 = -1090891868;
        this.wordIndex = 0;
        int i = 0;
        while (i != this.words.length) {
            this.words[i] = 0;
            i++;
        }
    }
}
