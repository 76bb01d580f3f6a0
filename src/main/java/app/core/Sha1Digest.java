/*
 * Computes SHA-1 on top of a BlockDigest base. processBlock packs four input bytes big-endian into
 * the next of sixteen schedule words and compresses once the block is full; processLength places
 * the 64-bit message bit length in words 14 and 15; doFinal calls the base padAndFinish, writes
 * the five chaining words as 20 big-endian bytes and resets. The copy constructor and linkTo copy
 * base and local state, so a partly hashed message can be forked.
 */
package app.core;

final class Sha1Digest extends BlockDigest {
    /**
     * Chaining values h0 to h4, updated after each 64-byte block and emitted as the digest.
     */
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    /**
     * Words stored in the current block, 0 to 16; reaching 16 triggers finishBlock.
     */
    private int wordCount;
    /**
     * 80-word schedule: slots 0 to 15 take the block, 16 to 79 are expanded from them in
     * finishBlock.
     */
    private int[] messageSchedule;

    /**
     * Bitwise majority: each result bit is 1 when at least two inputs have it, e.g. bits 1, 1, 0
     * give 1.
     */
    private static int maj(int first, int second, int third) {
        return (first & third) | (first & second) | (second & third);
    }

    /**
     * Bitwise choice: takes second's bit where first is 1 and third's where it is 0.
     */
    private static int ch(int first, int second, int third) {
        return (~first & third) | (second & first);
    }

    public Sha1Digest(Sha1Digest other) {
        super(other);
        this.messageSchedule = new int[80];
        this.copyState(other);
    }

    private void copyState(Sha1Digest source) {
        this.h0 = source.h0;
        this.h1 = source.h1;
        this.h2 = source.h2;
        this.h3 = source.h3;
        this.h4 = source.h4;
        System.arraycopy(source.messageSchedule, 0, this.messageSchedule, 0, source.messageSchedule.length);
        this.wordCount = source.wordCount;
    }

    public Sha1Digest() {
        this.messageSchedule = new int[80];
        this.reset();
    }

    @Override
    public final String getAlgorithmName() {
        return "SHA-1";
    }

    @Override
    public final int doFinal(byte[] output, int outputOffset) {
        this.padAndFinish();
        ByteCodec.writeIntBE(this.h0, output, outputOffset);
        ByteCodec.writeIntBE(this.h1, output, outputOffset + 4);
        ByteCodec.writeIntBE(this.h2, output, outputOffset + 8);
        ByteCodec.writeIntBE(this.h3, output, outputOffset + 12);
        ByteCodec.writeIntBE(this.h4, output, outputOffset + 16);
        this.reset();
        return 20;
    }

    @Override
    public final int getDigestSize() {
        return 20;
    }

    @Override
    public final Linkable getNext() {
        return new Sha1Digest(this);
    }

    @Override
    protected final void processLength(long bitLength) {
        // With 15 words already stored, slot 14 is taken, so that block is compressed first and
        // the length goes into a fresh zeroed block.
        if (this.wordCount > 14) {
            this.finishBlock();
        }

        // High and low 32 bits of the length, e.g. 24 bits (3 bytes) gives 0 and 24.
        this.messageSchedule[14] = (int)(bitLength >>> 32);
        this.messageSchedule[15] = (int)(bitLength & -1L);
    }

    @Override
    protected final void processBlock(byte[] input, int offset) {
        // The first byte needs no mask since shifting by 24 pushes its sign-extension bits out,
        // e.g. 0x80 gives 0x80000000.
        int word = (input[offset++] << 24
                | (input[offset++] & 255) << 16
                | (input[offset++] & 255) << 8
                | input[offset++] & 255);
        this.messageSchedule[this.wordCount] = word;
        this.wordCount++;
        if (this.wordCount == 16) {
            this.finishBlock();
        }
    }

    @Override
    protected final void finishBlock() {
        // Each expanded word is the XOR of words t-3, t-8, t-14 and t-16 rotated left by one bit.
        for (int t = 16; t < 80; ++t) {
            int x = this.messageSchedule[t - 3] ^ this.messageSchedule[t - 8] ^ this.messageSchedule[t - 14] ^ this.messageSchedule[t - 16];
            this.messageSchedule[t] = (x << 1 | x >>> 31);
        }

        int a = this.h0;
        int b = this.h1;
        int c = this.h2;
        int d = this.h3;
        int e = this.h4;
        int idx = 0;

        int i;
        int temp;
        // Each pass runs five steps and the loop four passes, so every round covers 20 of the 80
        // steps and idx ends at 80; this round uses ch and constant 0x5A827999.
        for (i = 0; i < 4; ++i) {
            temp = (a << 5 | a >>> 27) + ch(b, c, d) + e + this.messageSchedule[idx++] + 1518500249;
            e = d;
            d = c;
            // Shifting left 30 and unsigned right 2 is a 30-bit left rotation of b.
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            temp = (a << 5 | a >>> 27) + ch(b, c, d) + e + this.messageSchedule[idx++] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            temp = (a << 5 | a >>> 27) + ch(b, c, d) + e + this.messageSchedule[idx++] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            temp = (a << 5 | a >>> 27) + ch(b, c, d) + e + this.messageSchedule[idx++] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            temp = (a << 5 | a >>> 27) + ch(b, c, d) + e + this.messageSchedule[idx++] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        // Steps 20 to 39 use the parity b ^ c ^ d and constant 0x6ED9EBA1.
        for (i = 0; i < 4; ++i) {
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.messageSchedule[idx++] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.messageSchedule[idx++] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.messageSchedule[idx++] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.messageSchedule[idx++] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.messageSchedule[idx++] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        // Steps 40 to 59 use maj; subtracting 1894007588 equals adding 0x8F1BBCDC modulo 2^32.
        for (i = 0; i < 4; ++i) {
            temp = (a << 5 | a >>> 27) + maj(b, c, d) + e + this.messageSchedule[idx++] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            temp = (a << 5 | a >>> 27) + maj(b, c, d) + e + this.messageSchedule[idx++] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            temp = (a << 5 | a >>> 27) + maj(b, c, d) + e + this.messageSchedule[idx++] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            temp = (a << 5 | a >>> 27) + maj(b, c, d) + e + this.messageSchedule[idx++] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            temp = (a << 5 | a >>> 27) + maj(b, c, d) + e + this.messageSchedule[idx++] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        // Steps 60 to 79 use parity again; subtracting 899497514 equals adding 0xCA62C1D6 modulo
        // 2^32.
        for (i = 0; i <= 3; ++i) {
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.messageSchedule[idx++] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.messageSchedule[idx++] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.messageSchedule[idx++] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.messageSchedule[idx++] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
            temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.messageSchedule[idx++] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }

        // int overflow gives the modulo 2^32 addition.
        this.h0 += a;
        this.h1 += b;
        this.h2 += c;
        this.h3 += d;
        this.h4 += e;
        this.wordCount = 0;

        // Only words 0 to 15 are cleared since the next expansion rewrites 16 to 79; slots not
        // filled by the next block must read as zero.
        for (i = 0; i < 16; ++i) {
            this.messageSchedule[i] = 0;
        }

    }

    @Override
    public final void reset() {
        super.reset();
        // Standard SHA-1 initial values as signed ints, e.g. -271733879 is 0xEFCDAB89.
        this.h0 = 1732584193;
        this.h1 = -271733879;
        this.h2 = -1732584194;
        this.h3 = 271733878;
        this.h4 = -1009589776;
        this.wordCount = 0;

        for (int i = 0; i != this.messageSchedule.length; ++i) {
            this.messageSchedule[i] = 0;
        }

    }

    @Override
    public final void linkTo(Linkable other) {
        // other must be a Sha1Digest or the cast throws ClassCastException; base state is copied
        // before the local words.
        Sha1Digest source = (Sha1Digest)other;
        super.copyFrom(source);
        this.copyState(source);
    }
}
