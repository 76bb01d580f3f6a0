/*
 * Holds four points packed into longs, in the order first, second, third, fourth, which are passed
 * as one cubic segment to FixedMath and CurveMath. The points can be set directly, read from a
 * QuadTable row, or built from a quadratic start, control and end through setFromPacked. reset
 * reverses the point order, applyTransform maps every point through a matrix, and isAdjacentTo
 * compares all four points.
 */
package app.core;

public class PackedColor extends TreeNode6
{
    private long first;
    private long fourth;
    private long second;
    private long third;

    public PackedColor(long start, long control, long end)
    {
        this.setFromPacked(start, control, end);
    }

    public PackedColor(long first, long second, long third, long fourth)
    {
        this.set(first, second, third, fourth);
    }

    public PackedColor(QuadTable points, int index)
    {
        this.setFromBuffer(points, index);
    }

    public PackedColor(PointList points, int index)
     {

        this.setFromPoint(points, index);
    }

    private void setFromBuffer(QuadTable points, int index)
    {
        this.set(
            points.getX(index),
            points.getY(index),
            points.getZ(index),
            points.getW(index)
        );
    }

    /**
     * Used by copy(), which thus returns a separate PackedColor holding the same four point
     * values.
     */
    private PackedColor(PackedColor other)
     {

        this(other.first, other.second, other.third, other.fourth);
    }

    /**
     * The array needs at least four elements; entries past the fourth are ignored.
     */
    public PackedColor(long[] values)
     {

        this(values[0], values[1], values[2], values[3]);
    }

    // Moves a quadratic control coordinate to the matching cubic one
    private static float toCubicControl(float end, float control)
    {
        return (end + control * 2.0F) / 3.0F;
    }

    @Override
    public TreeNode6 copy() 
    {
        return new PackedColor(this);
    }

    /**
     * Swaps first and fourth with three XORs, and second and third through a temporary, reversing
     * the point order: (a,b,c,d) becomes (d,c,b,a). Applying it twice restores the original.
     */
    @Override
    public void reset()
    {
        this.first ^= this.fourth;
        this.fourth ^= this.first;
        this.first ^= this.fourth;
        long second = this.second;
        this.second = this.third;
        this.third = second;
    }

    @Override
    public long getLength()
    {
        return this.fourth;
    }

    @Override
    public long getPosition()
    {
        return this.first;
    }

    @Override
    public void applyTransform(FloatMatrix mat)
    {
        this.first = mat.mapPackedPoint(this.first);
        this.second = mat.mapPackedPoint(this.second);
        this.third = mat.mapPackedPoint(this.third);
        this.fourth = mat.mapPackedPoint(this.fourth);
    }

    @Override
    public boolean accept(ValueChecker visitor)
    {
        return visitor.checkColor(this);
    }

    @Override
    public boolean isAdjacentTo(TreeNode6 node) {
        if (ObjectUtils.isSameObject(this, node)) {
            return true;
        } else if (ObjectUtils.isSameObject(null, node)) {
            return false;
        } else {
            PackedColor other = Casts.tryCast(node, PackedColor.class);

            // A node that is not a PackedColor gives false; otherwise all four points must match
            // under FixedMath.pointsEqual.
            return other == null ? false
                            : FixedMath.pointsEqual(other.first, this.first)
                            && FixedMath.pointsEqual(other.fourth, this.fourth)
                            && FixedMath.pointsEqual(other.second, this.second)
                            && FixedMath.pointsEqual(other.third, this.third);
        }
    }

    public long getThird()
    {
        return this.third;
    }

    public long getSecond()
    {
        return this.second;
    }

    public double computeScalar()
    {
        return FixedMath.cubicScalar(this.first, this.second, this.third, this.fourth);
    }

    public PointList toPoint()
    {
        return CurveMath.computeCoefficients(
            this.first,
            this.second,
            this.third,
            this.fourth
        );
    }

    public long getFourthRaw()
    {
        return this.fourth;
    }

    public long getFirstRaw()
    {
        return this.first;
    }

    public void set(long first, long second, long third, long fourth)
    {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public double interpolateDouble(float t)
    {
        return FixedMath.interpolateCubic(this.first, this.second, this.third, this.fourth, t);
    }

    public long interpolateLong(float t)
    {
        return FixedMath.interpolateCubicPacked(this.first, this.second, this.third, this.fourth, t);
    }

    // Builds the cubic form of a quadratic segment from its start, control and end points
    public void setFromPacked(long start, long control, long end)
    {
        // Each inner point lies two thirds of the way from an endpoint toward the control. Example
        // on x: start 0, control 3 and end 6 give second 2 and third 4, so the result is 0, 2, 4,
        // 6.
        this.first = start;
        // The x coordinate is read as float bits from the low 32 bits of the packed value; y comes
        // through PackedPoint.getY.
        float startX = Float.intBitsToFloat((int)start);
        int controlBits = (int)control;
        this.second = PackedPoint.pack(toCubicControl(startX, Float.intBitsToFloat(controlBits)), toCubicControl(PackedPoint.getY(start), PackedPoint.getY(control)));
        this.third = PackedPoint.pack(toCubicControl(Float.intBitsToFloat((int)end), Float.intBitsToFloat(controlBits)), toCubicControl(PackedPoint.getY(end), PackedPoint.getY(control)));
        this.fourth = end;
    }

    public void setFromPoint(PointList points, int index)
     {

        this.setFromPacked(points.getStart(index), points.getControl(index), points.getEnd(index));
    }

    public void setFourth(long fourth)
    {
        this.fourth = fourth;
    }

    public void setThird(long third)
    {
        this.third = third;
    }

    public void setSecond(long second)
    {
        this.second = second;
    }

    public void setFirst(long first)
    {
        this.first = first;
    }

}
