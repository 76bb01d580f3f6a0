package app.layout2;

import app.core.FloatPacker;
import app.core.Rectangle;
import app.core.StringIndexMap2;

/**
 * The flow direction of a snake layout ("flowDir": row or column). The layout works in flow
 * space, where items always advance along x; a direction maps packed sizes and rectangles between
 * flow space and the drawing, and picks the transform that aligns an item across the flow.
 */
abstract class ByteWriter {
    private static final StringIndexMap2 directions = new StringIndexMap2("row", "col");

    /**
     * Returns the direction for the flowDir value: "row" keeps the axes, "col" swaps them; any
     * other value throws.
     */
    public static ByteWriter parse(String value) {
        switch (directions.indexOf(value)) {
        case 0:
            return new IdentityNodeFactory();
        case 1:
            return new ColumnFlow();
        default:
            throw new IllegalStateException("Unexpected flow direction parameter.");
        }
    }

    /** Maps a packed size or point from the drawing into flow space. */
    public abstract long encode(long value);

    /** Maps a packed size or point from flow space back to the drawing. */
    public abstract long decode(long value);

    /**
     * Returns the transform that aligns an item across the flow, from the horizontal (index) and
     * vertical (alignment) node alignment; only the one across the flow counts.
     */
    public abstract ValueTransform createNode(int index, int alignment);

    /** Maps a rectangle between flow space and the drawing (the mapping is its own inverse). */
    public abstract Rectangle normalize(Rectangle rectangle);

    /**
     * Column flow: items advance down the page, so x and y (and width and height) trade places.
     */
    private static final class ColumnFlow extends ByteWriter {
        @Override
        public final long encode(long value) {
            return FloatPacker.pack(FloatPacker.highFloat(value), Float.intBitsToFloat((int) value));
        }

        @Override
        public final long decode(long value) {
            return this.encode(value);
        }

        @Override
        public final ValueTransform createNode(int index, int alignment) {
            // Across a column the horizontal alignment counts: 0 left, 1 center, 2 right.
            switch (index) {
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
            return new Rectangle(rectangle.getY(), rectangle.getX(), rectangle.getHeight(), rectangle.getWidth());
        }
    }
}
