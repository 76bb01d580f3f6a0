/*
 * Bit interleaving built from delta swaps: each step masks the bits of two blocks that must trade
 * places and XORs them across. Swapping 16, 8, 4, 2 and then 1-bit blocks spreads a half-word onto
 * alternate bits, and the reverse order gathers them back.
 */
package app.core;

public final class BitInterleaver {
    /**
     * Gathers even-indexed bits into the low 32 bits and odd-indexed bits into the high 32, so
     * 0b110 gives 0x100000002.
     */
    public static long compactLong(long value) {
        long temp = (value ^ value >>> 1) & 0x2222222222222222L;
        long result = value ^ temp ^ temp << 1;
        temp = (result ^ result >>> 2) & 0xC0C0C0C0C0C0C0CL;
        result ^= temp ^ temp << 2;
        temp = (result ^ result >>> 4) & 0xF000F000F000F0L;
        result ^= temp ^ temp << 4;
        temp = (result ^ result >>> 8) & 0xFF000000FF00L;
        result ^= temp ^ temp << 8;
        temp = (result ^ result >>> 16) & 0xFFFF0000L;
        return result ^ temp ^ temp << 16;
    }

    /**
     * out[offset] gets the low 32 bits of value spread onto even positions and out[offset + 1]
     * gets the high 32 bits, so out needs two free slots.
     */
    public static void spreadLongInto(long value, long[] out, int offset) {
        long temp = (value ^ value >>> 16) & 0xFFFF0000L;
        long result = value ^ temp ^ temp << 16;
        temp = (result ^ result >>> 8) & 0xFF000000FF00L;
        result ^= temp ^ temp << 8;
        temp = (result ^ result >>> 4) & 0xF000F000F000F0L;
        result ^= temp ^ temp << 4;
        temp = (result ^ result >>> 2) & 0xC0C0C0C0C0C0C0CL;
        result ^= temp ^ temp << 2;
        temp = (result ^ result >>> 1) & 0x2222222222222222L;
        result ^= temp ^ temp << 1;
        out[offset] = result & 0x5555555555555555L;
        out[offset + 1] = result >>> 1 & 0x5555555555555555L;
    }

    /**
     * The low 16 bits are spread into the low word and the high 16 bits into the high word, so
     * 0x00010001 gives 0x100000001.
     */
    public static long spreadInt(int value) {
        int temp = (value ^ value >>> 8) & 0xFF00;
        int result = value ^ temp ^ temp << 8;
        temp = (result ^ result >>> 4) & 0xF000F0;
        result ^= temp ^ temp << 4;
        temp = (result ^ result >>> 2) & 0xC0C0C0C;
        result ^= temp ^ temp << 2;
        temp = (result ^ result >>> 1) & 0x22222222;
        result ^= temp ^ temp << 1;
        long left = (result >>> 1 & 0x55555555L) << 32;
        return left | 0x55555555L & result;
    }

    /**
     * Bit i of the low 16 bits moves to bit 2i, so 3 gives 5.
     */
    public static int compactInt(int value) {
        int temp = value & 0xFFFF;
        temp = (temp | temp << 8) & 0xFF00FF;
        temp = (temp | temp << 4) & 0xF0F0F0F;
        temp = (temp | temp << 2) & 0x33333333;
        return (temp | temp << 1) & 0x55555555;
    }

    /**
     * The same spread for the low 8 bits: 0xFF gives 0x5555.
     */
    public static int compactShort(int value) {
        int temp = value & 0xFF;
        temp = (temp | temp << 4) & 0xF0F;
        temp = (temp | temp << 2) & 0x3333;
        return (temp | temp << 1) & 0x5555;
    }
}
