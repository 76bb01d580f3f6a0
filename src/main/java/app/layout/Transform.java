package app.layout;

/**
 * A 2-D affine transform held as six elements m11, m12, m21, m22, dx, dy: a point (x, y) goes
 * to (m11 x + m21 y + dx, m12 x + m22 y + dy). The operations take an order: 0 (the default)
 * applies the new operation before this transform, 1 after it.
 */
public class Transform {

    private float m11 = 1f;

    private float m12;

    private float m21;

    private float m22 = 1f;

    private float dx;

    private float dy;

    /**
     * The identity.
     */
    public Transform() {
    }

    public Transform(float m11, float m12, float m21, float m22, float dx, float dy) {
        this.m11 = m11;
        this.m12 = m12;
        this.m21 = m21;
        this.m22 = m22;
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * The six elements m11, m12, m21, m22, dx, dy.
     */
    public float[] getElements() {
        return new float[] {m11, m12, m21, m22, dx, dy};
    }

    /**
     * Combines other with this transform; with order 0 other is applied first, with order 1
     * after this one.
     */
    public void multiply(Transform other, int order) {
        Transform first = order == 1 ? this : other;
        Transform second = order == 1 ? other : this;
        float n11 = first.m11 * second.m11 + first.m12 * second.m21;
        float n12 = first.m11 * second.m12 + first.m12 * second.m22;
        float n21 = first.m21 * second.m11 + first.m22 * second.m21;
        float n22 = first.m21 * second.m12 + first.m22 * second.m22;
        float ndx = first.dx * second.m11 + first.dy * second.m21 + second.dx;
        float ndy = first.dx * second.m12 + first.dy * second.m22 + second.dy;
        m11 = n11;
        m12 = n12;
        m21 = n21;
        m22 = n22;
        dx = ndx;
        dy = ndy;
    }

    public void multiply(Transform other) {
        multiply(other, 0);
    }

    public void translate(float x, float y, int order) {
        multiply(new Transform(1f, 0f, 0f, 1f, x, y), order);
    }

    public void translate(float x, float y) {
        translate(x, y, 0);
    }

    public void scale(float sx, float sy) {
        multiply(new Transform(sx, 0f, 0f, sy, 0f, 0f), 0);
    }

    /**
     * Rotates by angle degrees, clockwise on a y-down surface.
     */
    public void rotate(float angle) {
        double r = Math.toRadians(angle);
        float cos = (float) Math.cos(r);
        float sin = (float) Math.sin(r);
        multiply(new Transform(cos, sin, -sin, cos, 0f, 0f), 0);
    }

    /**
     * Rotates by angle degrees about the given point.
     */
    public void rotateAt(float angle, Point center) {
        translate(center.getX(), center.getY());
        rotate(angle);
        translate(-center.getX(), -center.getY());
    }

    public void shear(float shearX, float shearY) {
        multiply(new Transform(1f, shearY, shearX, 1f, 0f, 0f), 0);
    }

    /**
     * Maps each point in place.
     */
    public void transformPoints(Point[] points) {
        for (Point p : points) {
            float x = p.getX();
            float y = p.getY();
            p.setX(m11 * x + m21 * y + dx);
            p.setY(m12 * x + m22 * y + dy);
        }
    }

    @Override
    public String toString() {
        return "[" + m11 + ", " + m12 + ", " + m21 + ", " + m22 + ", " + dx + ", " + dy + "]";
    }
}
