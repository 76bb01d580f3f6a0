/*
 * Holds a one-byte bit buffer and a bit offset for subclasses that write bits one at a time.
 */
package app.core;

abstract class BitWriter2 {
    protected boolean useHighBit;
    protected byte buffer;
    protected int bitOffset;

    protected BitWriter2(boolean useHighBit) {
        this.useHighBit = useHighBit;
        reset();
    }

    protected final byte getMask() {
        // With useHighBit, offset 0 selects the top bit and offset 7 the lowest; otherwise offset
        // 0 selects the lowest.
        return (byte) (this.useHighBit ? 128 >> this.bitOffset : 1 << this.bitOffset);
    }

    protected final void reset() {
        this.buffer = (byte) 0;
        this.bitOffset = 0;
    }
}
