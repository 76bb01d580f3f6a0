package app.core;

/**
 * Writes signed values in the magnitude dependent code of MicroType Express, most significant bit
 * first: 0 is the single bit 0; any other value v is |v| one bits, a zero bit, then its sign (0
 * positive, 1 negative). Small values, which predicted metrics mostly leave, take few bits.
 */
final class MagnitudeWriter {
    private final BitWriter bits;

    MagnitudeWriter(ByteSink2 output) {
        this.bits = new BitWriter(output, true);
    }

    /**
     * Writes value and gives the number of bits it took.
     */
    int writeShort(short value) {
        if (value == 0) {
            this.bits.WriteBit(false);
            return 1;
        }
        int magnitude = Math.abs((int) value);
        for (int i = 0; i < magnitude; i++) {
            this.bits.WriteBit(true);
        }
        this.bits.WriteBit(false);
        this.bits.WriteBit(value < 0);
        return magnitude + 2;
    }

    /**
     * Writes the last, partly filled byte (padded with zero bits).
     */
    void finish() {
        this.bits.flushPartial();
        this.bits.finish();
    }
}
