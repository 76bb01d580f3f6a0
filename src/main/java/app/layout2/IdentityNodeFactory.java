/*
 * A ByteWriter whose encode, decode and normalize return their input unchanged; only createNode
 * does real work.
 */
package app.layout2;

import app.core.Rectangle;

final class IdentityNodeFactory extends ByteWriter
{
    @Override
    public final long encode(long value) {
        return value;
    }

    @Override
    public final long decode(long value) {
        return value;
    }

    @Override
    public final ValueTransform createNode(int index, int alignment) {
        // The alignment alone picks the transform, and a new one is built on each call. Any value
        // outside 0 to 2 throws IllegalStateException.
        switch (alignment) {
        case 0:
            return new BaselineShifter();

        case 1:
            return new CenteredRectAdjuster();

        case 2:
            return new IdentityScaler();

        default:
            throw new IllegalStateException("Unexpected node alignment.");
        }
    }

    @Override
    public final Rectangle normalize(Rectangle rectangle) {
        return rectangle;
    }

    IdentityNodeFactory() {
    }
}
