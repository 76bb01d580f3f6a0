package app.core;

/**
 * The header of a StarView metafile ("VCLMTF"): its versioned block, compression mode, map mode
 * (unit, origin, x and y scale), preferred size and number of actions.
 */
final class MetafileHeader {
    private int width;
    private int height;
    private int recordCount;

    /** Reads the header from the start of the stream, signature included. */
    final void read(MetafileReader input) {
        input.readBytes(6); // "VCLMTF"
        input.readShort(); // version of the header block
        input.readInt(); // length of the header block
        input.readInt(); // compression mode
        // map mode, in a versioned block of its own
        input.readShort();
        input.readInt();
        input.readShort(); // map unit
        input.readInt(); // origin x
        input.readInt(); // origin y
        input.readInt(); // scale x numerator
        input.readInt(); // scale x denominator
        input.readInt(); // scale y numerator
        input.readInt(); // scale y denominator
        input.readByte(); // simple map mode
        this.width = input.readInt();
        this.height = input.readInt();
        this.recordCount = input.readInt();
    }

    /** The preferred width, in map units. */
    final int getWidth() {
        return width;
    }

    /** The preferred height, in map units. */
    final int getHeight() {
        return height;
    }

    /** The number of actions that follow the header (unsigned). */
    final int getRecordCount() {
        return recordCount;
    }
}
