package app.layout;

/**
 * The compact number form of cell values (CellValue3 type 6), the RK form of the BIFF cell
 * records: a 32-bit value whose bit 1 marks an integer in the upper 30 bits (else the upper 30
 * bits are the high bits of an IEEE double) and whose bit 0 marks a value stored times 100.
 */
final class NumberCodec {

    private NumberCodec() {
    }

    /** The number an RK value stands for. */
    static double decodeNumber(int rk) {
        double d;
        if ((rk & 2) != 0) {
            d = rk >> 2;
        } else {
            d = Double.longBitsToDouble(((long) (rk & 0xFFFFFFFC)) << 32);
        }
        return (rk & 1) != 0 ? d / 100.0 : d;
    }

    /** The RK value stored little-endian at offset of data. */
    static double decode(byte[] data, int offset) {
        int rk = (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
        return decodeNumber(rk);
    }

    /** The IEEE double bits of the number an RK value stands for, as a record's 8-byte value. */
    static long toLong(Integer rk) {
        return Double.doubleToLongBits(decodeNumber(rk));
    }

    /** The text of the number an RK value stands for: digits only for a whole number. */
    static String formatInteger(Integer rk) {
        double d = decodeNumber(rk);
        if (d == Math.rint(d) && Math.abs(d) < 1e15) {
            return Long.toString((long) d);
        }
        return Double.toString(d);
    }

    /**
     * Stores value into target: as a type 6 RK integer when it fits 30 bits (scaled marks a value
     * stored times 100), otherwise as a type 1 double.
     */
    static void assignInteger(long value, CellValue3 target, boolean scaled) {
        if (value >= -(1L << 29) && value < (1L << 29)) {
            target.type = 6;
            target.value = (int) ((value << 2) | 2 | (scaled ? 1 : 0));
        } else {
            target.type = 1;
            target.value = scaled ? value / 100.0 : (double) value;
        }
    }

    /** Stores value into target as a type 1 double. */
    static void assignDouble(double value, CellValue3 target) {
        target.type = 1;
        target.value = value;
    }
}
