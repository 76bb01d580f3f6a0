/*
 * Holds the three corners of a mesh triangle, each a transformed offset whose getOffset packs a
 * point into a long. getBounds reads x from the low 32 bits as float bits and y through
 * PackedPoint, then takes the minimum and maximum of each.
 */
package app.core;

/**
 * One triangle of a {@link MeshShader}: three corners, each a packed point with its color.
 */
public final class ShadedTriangle {

    private final TransformedOffset vertex1;
    private final TransformedOffset vertex2;
    private final TransformedOffset vertex3;

    public ShadedTriangle(TransformedOffset vertex1, TransformedOffset vertex2, TransformedOffset vertex3) {
        this.vertex1 = vertex1;
        this.vertex2 = vertex2;
        this.vertex3 = vertex3;
    }

    public TransformedOffset getVertex1() {
        return vertex1;
    }

    public TransformedOffset getVertex2() {
        return vertex2;
    }

    public TransformedOffset getVertex3() {
        return vertex3;
    }

    /** The smallest rectangle holding the three corners. */
    public Rectangle getBounds() {
        float x1 = Float.intBitsToFloat((int) vertex1.getOffset());
        float x2 = Float.intBitsToFloat((int) vertex2.getOffset());
        float x3 = Float.intBitsToFloat((int) vertex3.getOffset());
        float y1 = PackedPoint.getY(vertex1.getOffset());
        float y2 = PackedPoint.getY(vertex2.getOffset());
        float y3 = PackedPoint.getY(vertex3.getOffset());
        // Width and height are maximum minus minimum, so x values 1, 4 and 2 give a left edge of 1
        // and a width of 3; a flat triangle gives zero size.
        float left = Math.min(x1, Math.min(x2, x3));
        float top = Math.min(y1, Math.min(y2, y3));
        return new Rectangle(left, top, Math.max(x1, Math.max(x2, x3)) - left, Math.max(y1, Math.max(y2, y3)) - top);
    }
}
