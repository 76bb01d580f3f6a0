/*
 * Reads a fixed run of eleven shorts, keeping a bounding box and a flags word and discarding the
 * rest; isValid and toRect derive the size from the box.
 */
package app.core;

final class RectHeader {

    private short left;
    private short top;
    private short right;
    private short bottom;
    private short flags;

    final int getFlags() {
        return this.flags;
    }

    final boolean isValid() {
        // Shorts are promoted to int before subtracting, so left -32768 and right 32767 give width
        // 65535 without overflow; a zero or negative extent is invalid.
        return (this.right - this.left > 0) && (this.bottom - this.top > 0);
    }

    final IntRect toRect() {
        return new IntRect(this.left, this.top,
                this.right - this.left,
                this.bottom - this.top);
    }

    final void read(DataReader reader) {
        reader.skipShort();
        reader.readShort();
        // HWmf (0): the placeable header is key, HWmf, box, inch, reserved, checksum (22 bytes).
        reader.readShort();
        this.left = reader.readShort();
        this.top = reader.readShort();
        this.right = reader.readShort();
        this.bottom = reader.readShort();
        this.flags = reader.readShort();
        reader.skipShort();
        reader.readShort();
        // checksum
        reader.readShort();
    }
}
