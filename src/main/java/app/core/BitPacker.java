/*
 * Packs bits most-significant first into a caller-supplied byte array: accumulate adds the current
 * mask bit to the byte being built, and advance shifts the mask right or, after the lowest bit,
 * stores the byte and moves to the next index. flush stores a partly filled byte; seek flushes,
 * then restarts at a new index.
 */
package app.core;

final class BitPacker {

    private byte[] bytes;
    private int mask;
    private int index;
    private int current;

    public BitPacker(byte[] data) {
        bytes = data;
        reset();
    }

    private boolean isFull() {
        return mask == 0x01;
    }

    private void writeByte() {
        bytes[index] = (byte) current;
    }

    private void reset() {
        mask = 0x80;
        current = 0;
    }

    public final void flush() {
        if (mask != 0x80 && index < bytes.length) {
            writeByte();
        }
    }

    public final void seek(int pos) {
        flush();
        reset();
        index = pos;
    }

    public final void advance() {
        if (isFull()) {
            writeByte();
            seek(index + 1);
        } else {
            mask >>= 1;
        }
    }

    public final void accumulate() {
        current += (byte) mask & 0xFF;
    }
}
