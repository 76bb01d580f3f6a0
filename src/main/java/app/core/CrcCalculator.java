/*
 * Computes a CRC-32 checksum of a byte array using a 256-entry lookup table. The constructor calls
 * configure, which sets the parameters, derives the mask and top bit, builds the table and stores
 * the start register. computeCrc reads that stored start value and never changes it, so every call
 * is independent of earlier calls.
 */
package app.core;

public final class CrcCalculator {
    /**
     * These initial values are replaced by configure before any table is built.
     */
    private int width = 16;
    private long topBit;
    /**
     * Start register for each computation; with reflectIn set to 1 it is simply initValue.
     */
    private long crcValue;
    private long mask;
    private long xorOut = 0;
    private long polynomial = 4129;
    private int reflectIn = 1;
    private int reflectOut = 0;
    private int reflectInOut = 0;
    private long[] table = new long[256];
    private long initValue = 65535;

    public CrcCalculator() {
        configure();
    }

    private void buildTable() {
        // Each entry is built from the bit-reversed index, shifted into the top byte and run
        // through eight shift-and-xor rounds, then reversed across the full width, which gives a
        // table for the right-shifting loop in computeCrc.
        for (int i = 0; i < 256; i = (int) (((long) i) + 1)) {
            long v = (long) i;
            if (this.reflectOut != 0) {
                v = reverseBits(v, 8);
            }
            long r = v << (this.width - 8);
            int j = 0;
            while (true) {
                if (j < 8) {
                    long temp = (r & this.topBit) != 0 ? this.polynomial : 0;
                    r <<= 1;
                    r ^= temp;
                    j = (int) (((long) j) + 1);
                } else {
                    break;
                }
            }
            if (this.reflectOut != 0) {
                r = reverseBits(r, this.width);
            }
            long entry = r & this.mask;
            this.table[i] = entry;
        }
    }

    // Sets up CRC-32 parameters (polynomial 0x04C11DB7, reflected, final xor).
    private void configure() {
        this.width = 32;
        this.reflectIn = 1;
        this.polynomial = 79764919;
        this.initValue = 4294967295L;
        this.xorOut = 4294967295L;
        this.reflectOut = 1;
        this.reflectInOut = 1;
        // For width 32 this gives 0xFFFFFFFF; the shift is split in two steps so the same formula
        // also works for width 64 without shifting by 64.
        this.mask = ((1L << (this.width - 1)) - 1L << 1) | 1L;
        this.topBit = 1L << (this.width - 1);
        buildTable();
        // This branch runs only when reflectIn is 0, which configure never sets.
        long r = this.initValue;
        if (this.reflectIn == 0) {
            long v = r;
            int i = 0;
            while (i < this.width) {
                long temp = (this.topBit & v) != 0 ? this.polynomial : 0;
                v <<= 1;
                v ^= temp;
                i++;
            }
            r = v & this.mask;
        }
        this.crcValue = r;
    }

    /**
     * For an empty array the loop does nothing, so the result is 0xFFFFFFFF xor 0xFFFFFFFF, which
     * is 0.
     */
    public final int computeCrc(byte[] input) {
        long r = this.crcValue;
        // Reversing the all-ones start value leaves it unchanged, so this step has an effect only
        // when initValue is not symmetric.
        if (this.reflectOut != 0) {
            r = reverseBits(r, this.width);
        }
        if (this.reflectOut == 0) {
            for (int i = 0; i < input.length; i++) {
                r = (r << 8) ^ this.table[(int) (((long) (input[i] & 255)) ^ ((r >> (this.width - 8)) & 255))];
            }
        } else {
            for (int i = 0; i < input.length; i++) {
                r = (r >> 8) ^ this.table[(int) (((long) (input[i] & 255)) ^ (r & 255))];
            }
        }
        long crc = r;
        // With reflectInOut and reflectOut both 1 the xor is 0, so no final reversal is done
        // before xorOut is applied.
        if ((this.reflectInOut ^ this.reflectOut) != 0) {
            crc = reverseBits(crc, this.width);
        }
        return (int) ((crc ^ this.xorOut) & this.mask);
    }

    /**
     * Mirrors the low bits positions; for example, v = 1 with bits = 8 gives 0x80, because source
     * bit 0 is reached when the output bit is 0x80.
     */
    private static long reverseBits(long v, int bits) {
        long newv = 0;
        long sourceBit = 1L << (bits - 1);
        for (long i = 1; sourceBit != 0; i <<= 1) {
            if ((v & sourceBit) != 0) {
                newv |= i;
            }
            sourceBit >>= 1;
        }
        return newv;
    }
}
