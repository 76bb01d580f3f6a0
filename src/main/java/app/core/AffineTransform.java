/*
 * Holds a 4x4 transform of 3D points: a 3x3 linear part, a translation column, a perspective row
 * (d, h, l), a w term m, and a flags mask recording which parts differ from identity. The
 * factories build transforms that drop z after shifting x and y in proportion to z. rotate,
 * translate and multiply change the matrix in place. transform and multiply switch on the flags to
 * skip terms known to be zero, so every mutator except translate and the case 0 path of multiply
 * recomputes them through updateFlags.
 */
package app.core;

public final class AffineTransform {

    /**
     * Identity: the four diagonal entries are 1, every other field keeps its default 0, and so
     * flags is 0.
     */
    public AffineTransform() {
        a = 1.0D;
        f = 1.0D;
        k = 1.0D;
        m = 1.0D;
    }

    /**
     * Identity except that z is dropped (k = 0), z shifts x by v and y by w, and z adds x to w.
     * Example: v = 0.5, w = 0, x = 0.25 send (2, 4, 4) to (4, 4, 0), and dividing by |0.25*4 + 1|
     * = 2 gives (2, 2, 0).
     */
    private AffineTransform(double v, double w, double x)
    {
        a = 1.0D;
        b = 0.0D;
        c = 0.0D;
        d = 0.0D;
        e = 0.0D;
        f = 1.0D;
        g = 0.0D;
        h = 0.0D;
        i = v;
        j = w;
        k = 0.0D;
        l = x;
        entityX = 0.0D;
        entityY = 0.0D;
        entityZ = 0.0D;
        m = 1.0D;
        updateFlags();
    }

    // Bits: 1 translation, 2 diagonal, 4 off-diagonal, 8 perspective, 0x10 non-unit w
    private void updateFlags()
    {
        flags = 0;
        if(entityX != 0.0D || entityY != 0.0D || entityZ != 0.0D)
            flags |= 1;
        if(d != 0.0D || h != 0.0D || l != 0.0D)
            flags |= 8;
        if(m != 1.0D)
            flags |= 0x10;
        // Bit 4 alone marks a zero diagonal, which lets transform and multiply drop the a, f and k
        // terms; otherwise bits 2 and 4 are both set.
        if(e != 0.0D || i != 0.0D || b != 0.0D || j != 0.0D || c != 0.0D || g != 0.0D)
        {
            if(a == 0.0D && f == 0.0D && k == 0.0D)
                flags |= 4;
            else
                flags |= 6;
        } else
        if(a != 1.0D || f != 1.0D || k != 1.0D)
            flags |= 2;
        if(flags == 0)
            flags = 0;
    }

    private static void throwMissingCase()
    {
        throw new IllegalStateException("Missing case in transform state switch."); //NOI18N
    }

    /**
     * Adds the float held in the low 32 bits of packed_point and PackedPoint.getY to the point's x
     * and y, then scales both by -1 / z. Example: sums of 2 and 0 with z = -4 give factor 0.25, so
     * v = 0.5, w = 0 and the perspective term is 0.25.
     */
    public static AffineTransform fromPoint(Point3 point, long packed_point)
    {
        double x = ((Float.intBitsToFloat((int) packed_point) + point.getX()));
        double y = ((PackedPoint.getY(packed_point) + point.getY()));
        double factor = (-1.0D / point.getZ());
        return new AffineTransform(x * factor, y * factor, factor);
    }

    /**
     * Example: if toRadians gives pi/2, rad is pi/2, so i is about 0 and j is -0.5, and (1, 1, 2)
     * maps to about (1, 0, 0). An angle of 0 skips the trigonometry and only drops z.
     */
    public static AffineTransform fromAngle(double angle)
    {
        double x = 0.0D;
        double y = 0.0D;
        if(angle != 0.0D)
        {
            double rad = (3.1415926535897931D - MathUtil.toRadians(angle));
            x = Math.cos(rad) / 2D;
            y = Math.sin(rad) / 2D;
        }
        return new AffineTransform(-x, -y, 0.0D);
    }

    /**
     * Rotates the output x and y of the whole matrix, translation included, so the turn acts after
     * everything already in it; d, h, l and m feed only w and stay unchanged. Returns early when
     * the cosine is exactly 1.
     */
    private void rotateZ(double angle)
    {
        angle = MathUtil.toRadians(angle);
        double p1 = Math.sin(angle);
        double p0 = Math.cos(angle);
        if(p0 == 1.0D)
            return;
        
        double p00 = a;
        double p01 = b;
        a = (p0 * p00) - (p1 * p01);
        b = (p00 * p1) + (p01 * p0);
        p00 = e;
        p01 = f;
        e = (p0 * p00) - (p1 * p01);
        f = (p00 * p1) + (p01 * p0);
        p00 = i;
        p01 = j;
        i = (p0 * p00) - (p1 * p01);
        j = (p00 * p1) + (p01 * p0);
        p00 = entityX;
        p01 = entityY;
        entityX = (p0 * p00) - (p1 * p01);
        entityY = (p00 * p1) + (p01 * p0);
        updateFlags();
    }

    /**
     * Same scheme for the output x and z pairs, with the signs of the usual turn about y: x gains
     * sin times z and z loses sin times x.
     */
    private void rotateY(double angle)
    {
        angle = MathUtil.toRadians(angle);
        double p1 = Math.sin(angle);
        double p0 = Math.cos(angle);
        if(p0 == 1.0D)
            return;
        
        double p00 = a;
        double p01 = c;
        a = (p0 * p00) + (p1 * p01);
        c = (p00 * -p1) + (p01 * p0);
        p00 = e;
        p01 = g;
        e = (p0 * p00) + (p1 * p01);
        g = (p00 * -p1) + (p01 * p0);
        p00 = i;
        p01 = k;
        i = (p0 * p00) + (p1 * p01);
        k = (p00 * -p1) + (p01 * p0);
        p00 = entityX;
        p01 = entityZ;
        entityX = (p0 * p00) + (p1 * p01);
        entityZ = (p00 * -p1) + (p01 * p0);
        updateFlags();
    }
    
    private void rotateX(double angle)
    {
        angle = MathUtil.toRadians(angle);
        double p1 = Math.sin(angle);
        double p0 = Math.cos(angle);
        if(p0 == 1.0D)
            return;
        double p00 = b;
        double p01 = c;
        b = (p0 * p00) - (p1 * p01);
        c = (p00 * p1) + (p01 * p0);
        p00 = f;
        p01 = g;
        f = (p0 * p00) - (p1 * p01);
        g = (p00 * p1) + (p01 * p0);
        p00 = j;
        p01 = k;
        j = (p0 * p00) - (p1 * p01);
        k = (p00 * p1) + (p01 * p0);
        p00 = entityY;
        p01 = entityZ;
        entityY = (p0 * p00) - (p1 * p01);
        entityZ = (p00 * p1) + (p01 * p0);
        updateFlags();
    }

    public final double getTranslationY()
    {
        return entityY;
    }

    public final double getTranslationX()
    {
        return entityX;
    }

    public final double getScaleY()
    {
        return f;
    }

    /**
     * The amount input y adds to output x; getM01 gives the amount input x adds to output y.
     */
    public final double getM10()
    {
        return e;
    }

    public final double getM01()
    {
        return b;
    }

    public final double getScaleX()
    {
        return a;
    }

    /**
     * Turns about y, then x, then z, each after the matrix built so far; rotations do not commute,
     * so this order fixes the result. Zero angles are skipped.
     */
    public final void rotate(double x, double y, double z)
    {
        if(y != 0.0D)
            rotateY(y);
        if(x != 0.0D)
            rotateX(x);
        if(z != 0.0D)
            rotateZ(z);
    }

    /**
     * Returns a new point; the argument is never modified.
     */
    public final Point3 transform(Point3 point)
    {
        int state = flags;
        Point3 point1 = new Point3(point.getX(), point.getY(), point.getZ());
        double a = point1.getX();
        double b = point1.getY();
        double c = point1.getZ();
        double k = 1.0D;
        // The divisor w is computed only when the perspective row or m differs from identity, and
        // it is taken as an absolute value, so a negative w does not flip the point.
        if((state & 0x18) != 0)
            k = Math.abs((this.d * a) + (this.h * b) + (this.l * c) + this.m);
        // A zero divisor skips the transform and returns an untransformed copy.
        if(k == 0.0D)
        {
            point1 = new Point3(a, b, c);
            return point1;
        }
        // Bit 1 adds the translation, bit 2 alone scales by the diagonal, bit 4 alone uses only
        // off-diagonal terms, and 6 or 7 use the full 3x3 product.
        switch(state & 7)
        {
            default:
                AffineTransform.throwMissingCase();
                break;

            case 0:
                break;

            case 1:
                point1 = new Point3(a + entityX, b + entityY, c + entityZ);
                break;

            case 2:
                point1 = new Point3(a * this.a, b * this.f, c * this.k);
                break;

            case 3:
                point1 = new Point3((a * this.a) + this.entityX, (b * this.f) + this.entityY, (c * this.k) + this.entityZ);
                break;

            case 4:
                point1 = new Point3((b * this.e) + (c * this.i), (a * this.b) + (c * this.j), (a * this.c) + (b * this.g));
                break;

            case 5:
                point1 = new Point3(((b * this.e) + (c * this.i)) + entityX, ((a * this.b) + (c * this.j)) + entityY, ((a * this.c) + (b * this.g)) + entityZ);
                break;

            case 6:
                point1 = new Point3((a * this.a) + (b * this.e) + (c * this.i), (a * this.b) + (b * this.f) + (c * this.j), (a * this.c) + (b * this.g) + (c * this.k));
                break;

            case 7:
                point1 = new Point3(((a * this.a) + (b * this.e) + (c * this.i)) + entityX, ((a * this.b) + (b * this.f) + (c * this.j)) + entityY, ((a * this.c) + (b * this.g) + (c * this.k)) + entityZ);
                break;
        }
        Point3 point2 = point1;
        Point3 point3 = point2;
        // With no perspective bits k is 1 and this division leaves the point unchanged.
        point3.setX(point2.getX() / k);
        point3.setY(point2.getY() / k);
        point3.setZ(point2.getZ() / k);
        point1 = point3;
        return point1;
    }

    /**
     * The shift is added straight to the translation column, so it follows the linear part and is
     * not scaled or rotated. With bit 1 clear the values are assigned and the bit is set even if
     * all three are 0.
     */
    public final void translate(double x, double y, double z)
    {
        if(((flags & 1) == 1))
        {
            entityX += x;
            entityY += y;
            entityZ += z;
            return;
        }
        entityX = x;
        entityY = y;
        entityZ = z;
        flags |= 1;
    }

    /**
     * Replaces this with argument × this, so a point is mapped first by this transform and then by
     * the argument; a null argument leaves this unchanged.
     */
    public final void multiply(AffineTransform transformer)
    {
        if(transformer == null)
            return;
        int ownFlags = flags;
        int otherFlags = transformer.flags;
        // These locals shadow the fields: a bare name below is the argument's entry, and this.name
        // is this transform's own.
        double a = transformer.a;
        double e = transformer.e;
        double i = transformer.i;
        double entityX = transformer.entityX;
        double b = transformer.b;
        double f = transformer.f;
        double j = transformer.j;
        double entityY = transformer.entityY;
        double c = transformer.c;
        double g = transformer.g;
        double k = transformer.k;
        double entityZ = transformer.entityZ;
        double d = transformer.d;
        double h = transformer.h;
        double l = transformer.l;
        double m = transformer.m;
        // With a translation or non-unit m, the new last column is the argument applied to this
        // side's (tx, ty, tz, m); otherwise that column is (0, 0, 0, 1), and the argument's column
        // is copied.
        if((ownFlags & 0x11) != 0)
        {
            double me = this.entityX;
            double mf = this.entityY;
            double mg = this.entityZ;
            double mh = this.m;
            this.entityX = me * a + mf * e + mg * i + mh * entityX;
            this.entityY = me * b + mf * f + mg * j + mh * entityY;
            this.entityZ = me * c + mf * g + mg * k + mh * entityZ;
            this.m = me * d + mf * h + mg * l + mh * m;
        } else
        {
            this.entityX = entityX;
            this.entityY = entityY;
            this.entityZ = entityZ;
            this.m = m;
        }
        // Bits 2, 4 and 8 of this pick the case, so the values reaching the switch are 0, 2, 4,
        // 6, 8, 10, 12 or 14.
        switch(ownFlags & 14)
        {
            default:
                AffineTransform.throwMissingCase();
                break;

            // Off-diagonal only: this.a, this.f and this.k are 0, so their products are dropped.
            case 4:
            {
                double m1 = this.b;
                double m2 = this.c;
                this.a = m1 * e + m2 * i;
                this.b = m1 * f + m2 * j;
                this.c = m1 * g + m2 * k;
                this.d = m1 * h + m2 * l;
                double m3 = this.e;
                double m10 = this.g;
                this.e = m3 * a + m10 * i;
                this.f = m3 * b + m10 * j;
                this.g = m3 * c + m10 * k;
                this.h = m3 * d + m10 * l;
                double m5 = this.i;
                double m6 = this.j;
                this.i = a * m5 + e * m6;
                this.j = m5 * b + m6 * f;
                this.k = m5 * c + m6 * g;
                this.l = m5 * d + m6 * h;
                break;
            }

            // Diagonal only: each new column is the argument's column scaled by this side's a, f
            // or k.
            case 2:
            {
                double a1 = this.a;
                this.a = a * a1;
                this.b = a1 * b;
                this.c = a1 * c;
                this.d = a1 * d;
                double f1 = this.f;
                this.e = e * f1;
                this.f = f1 * f;
                this.g = f1 * g;
                this.h = f1 * h;
                double k1 = this.k;
                this.i = k1 * i;
                this.j = k1 * j;
                this.k = k1 * k;
                this.l = k1 * l;
                break;
            }

            // No perspective here, so the argument's translation terms, which would multiply
            // this.d, this.h and this.l, drop out.
            case 6:
            {
                double a1 = this.a;
                double b1 = this.b;
                double c1 = this.c;
                this.a = a1 * a + b1 * e + c1 * i;
                this.b = a1 * b + b1 * f + c1 * j;
                this.c = a1 * c + b1 * g + c1 * k;
                this.d = a1 * d + b1 * h + c1 * l;
                double e1 = this.e;
                double f1 = this.f;
                double g1 = this.g;
                this.e = e1 * a + f1 * e + g1 * i;
                this.f = e1 * b + f1 * f + g1 * j;
                this.g = e1 * c + f1 * g + g1 * k;
                this.h = e1 * d + f1 * h + g1 * l;
                double i1 = this.i;
                double j1 = this.j;
                double k1 = this.k;
                this.i = a * i1 + e * j1 + k1 * i;
                this.j = i1 * b + j1 * f + k1 * j;
                this.k = i1 * c + j1 * g + k1 * k;
                this.l = i1 * d + j1 * h + k1 * l;
                break;
            }

            // Each new column is the argument's column scaled by the diagonal entry plus its
            // translation column scaled by the perspective entry.
            case 10:
            {
                double a1 = this.a;
                double d1 = this.d;
                this.a = a * a1 + d1 * entityX;
                this.b = a1 * b + d1 * entityY;
                this.c = a1 * c + d1 * entityZ;
                this.d = a1 * d + d1 * m;
                double f1 = this.f;
                double h1 = this.h;
                this.e = e * f1 + h1 * entityX;
                this.f = f1 * f + h1 * entityY;
                this.g = f1 * g + h1 * entityZ;
                this.h = f1 * h + h1 * m;
                double k1 = this.k;
                double l1 = this.l;
                this.i = k1 * i + l1 * entityX;
                this.j = k1 * j + l1 * entityY;
                this.k = k1 * k + l1 * entityZ;
                this.l = k1 * l + l1 * m;
                break;
            }

            case 8:
            case 14:
            {
                double a1 = this.a;
                double b1 = this.b;
                double c1 = this.c;
                double d1 = this.d;
                this.a = a1 * a + b1 * e + c1 * i + d1 * entityX;
                this.b = a1 * b + b1 * f + c1 * j + d1 * entityY;
                this.c = a1 * c + b1 * g + c1 * k + d1 * entityZ;
                this.d = a1 * d + b1 * h + c1 * l + d1 * m;
                double e1 = this.e;
                double f1 = this.f;
                double g1 = this.g;
                double h1 = this.h;
                this.e = e1 * a + f1 * e + g1 * i + h1 * entityX;
                this.f = e1 * b + f1 * f + g1 * j + h1 * entityY;
                this.g = e1 * c + f1 * g + g1 * k + h1 * entityZ;
                this.h = e1 * d + f1 * h + g1 * l + h1 * m;
                double i1 = this.i;
                double j1 = this.j;
                double k1 = this.k;
                double l1 = this.l;
                this.i = a * i1 + e * j1 + k1 * i + l1 * entityX;
                this.j = i1 * b + j1 * f + k1 * j + l1 * entityY;
                this.k = i1 * c + j1 * g + k1 * k + l1 * entityZ;
                this.l = i1 * d + j1 * h + k1 * l + l1 * m;
                break;
            }

            // Off-diagonal plus perspective: the a, f and k terms of this side are 0 and are left
            // out.
            case 12:
            {
                double b1 = this.b;
                double c1 = this.c;
                double d1 = this.d;
                this.a = b1 * e + c1 * i + d1 * entityX;
                this.b = b1 * f + c1 * j + d1 * entityY;
                this.c = b1 * g + c1 * k + d1 * entityZ;
                this.d = b1 * h + c1 * l + d1 * m;
                double e1 = this.e;
                double g1 = this.g;
                double h1 = this.h;
                this.e = e1 * a + g1 * i + h1 * entityX;
                this.f = e1 * b + g1 * j + h1 * entityY;
                this.g = e1 * c + g1 * k + h1 * entityZ;
                this.h = e1 * d + g1 * l + h1 * m;
                double i1 = this.i;
                double j1 = this.j;
                double l1 = this.l;
                this.i = a * i1 + e * j1 + l1 * entityX;
                this.j = i1 * b + j1 * f + l1 * entityY;
                this.k = i1 * c + j1 * g + l1 * entityZ;
                this.l = i1 * d + j1 * h + l1 * m;
                break;
            }

            // This side's linear part is identity with no perspective, so the argument's entries
            // are copied and the flags become the union of both masks without recomputation.
            case 0:
                this.a = a;
                this.e = e;
                this.i = i;
                this.d = d;
                this.b = b;
                this.f = f;
                this.j = j;
                this.h = h;
                this.c = c;
                this.g = g;
                this.k = k;
                this.l = l;
                this.flags = ownFlags | otherFlags;
                return;
        }
        updateFlags();
    }

    /**
     * Column order: the entries fed by input x (a, b, c, d), then those for y and z, then the
     * translation and m.
     */
    @Override
    public final String toString()
    {
        return StringUtils2.format("{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}, {10}, {11}, {12}, {13}, {14}, {15}", new Object[] //NOI18N
        {
            a,b,c,d,e,f,g,h,i,j,k,l,entityX,entityY,entityZ,m
        });
    }

    /**
     * As transform uses them: x' = a*x + e*y + i*z + entityX, y' = b*x + f*y + j*z + entityY, z' =
     * c*x + g*y + k*z + entityZ, and w = d*x + h*y + l*z + m.
     */
    private double b;
    private double c;
    private double d;
    private double e;
    private double g;
    private double h;
    private double i;
    private double j;
    private double k;
    private double l;
    private double a;
    private double f;
    private double m;
    private double entityX;
    private double entityY;
    private double entityZ;
    private int flags;
}
