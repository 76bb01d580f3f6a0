/*
 * Gives the alignment subclasses one shared way to pack an offset and a size into a single long
 * and to pass items to the draw list. The offset is read back from the packed high float and the
 * size from the low 32 bits. computeLength turns a packed value into a leading distance for each
 * alignment code.
 */
package app.layout2;

import app.core.FloatPacker;

abstract class AlignmentStrategy extends LinearDirection {

    @Override
    public final long encodeOffset(float offset, float size) {
        return FloatPacker.pack(offset, size);
    }

    @Override
    public final float decodeOffset(long packed) {
        return FloatPacker.highFloat(packed);
    }

    @Override
    public final float decodeSize(long packed) {
        // The size sits in the low 32 bits, so the int cast keeps exactly those bits before they
        // are read as a float.
        return Float.intBitsToFloat((int)packed);
    }

    @Override
    public final float computeLength(float start, long packed, int extra, int alignment) {
        // Alignment 0 gives the whole gap between start and the packed offset and 1 gives half of
        // it, so offset 10 with start 4 gives 6 or 3. Alignment 2 gives nothing, and any other
        // code throws.
        switch (alignment) {
            case 0:
                return FloatPacker.highFloat(packed) - start;
            case 1:
                return (FloatPacker.highFloat(packed) - start) / 2.0F;
            case 2:
                return 0.0F;
            default:
                throw new IllegalStateException("Unexpected node alignment.");
        }
    }

    @Override
    public final void layoutLine(LayoutItem2 item, float offset, DrawList list) {
        list.addOpB(offset, item);
    }

    @Override
    public final void layoutLineAt(LayoutItem2 item, long packed, DrawList list) {
        // Unlike layoutLine, this takes the offset from the packed value's high float and sends
        // the draw list operation A instead of B.
        list.addOpA(FloatPacker.highFloat(packed), item);
    }
}
