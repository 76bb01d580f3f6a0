/*
 * Bit helpers for ints split into a low 20-bit field (mask 1048575) and the high bits above it.
 */
package app.layout;

class FlagUtil {
    static int mergeLow20Bits(int value, int lowBits) {
        int lowMask = 1048575;
        int highMask = ~lowMask;
        // The masks do not overlap, so the addition acts as a bitwise OR and cannot carry.
        return (value & highMask) + (lowBits & lowMask);
    }

    static boolean hasHighFlag(int value) {
        //         0x03000000=0000 0011 0000 0000 0000 0000 0000 0000
        int mask = 50331648;
        // Only bits 24 and 25 can pass the mask, so clearing the low 20 bits first makes no
        // difference.
        return (value & ~1048575 & mask) != 0;
    }

    static boolean containsBits(int value, int bits) {
        int lowBits = bits & 1048575;
        // Only the low 20 bits of bits are tested, and every one of them must be set in value;
        // zero passes.
        return (value & lowBits) == lowBits;
    }

    static boolean intersectsHighBits(int value, int mask) {
        int highMask = ~1048575;
        return (value & highMask & mask) != 0;
    }
}
