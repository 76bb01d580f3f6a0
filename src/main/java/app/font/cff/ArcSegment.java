/*
 * Describes an elliptical arc by the top-left corner and size of its bounding box plus a start
 * angle and sweep in degrees, and turns it into cubic Bezier curves. Radii and center are derived
 * from start and extent on every call, so both must be set before any geometry is asked for.
 * splitIntoBeziers negates the stored angles, cuts the sweep into pieces and hands each to
 * arcToBezier, which places end points with pointAtAngle and control points along the ellipse
 * tangents.
 */
package app.font.cff;

import app.layout.Point;
import app.layout.Size;

public class ArcSegment extends Layer
{
    private Point start;
    private Size extent;
    private float startAngle;
    private float sweepAngle;

    /**
     * Maps an angle seen from the center to the ellipse's parametric angle as atan2(sin/ry,
     * cos/rx); a circle leaves it unchanged, while with rx = 2 and ry = 1 an input of 45 degrees
     * becomes about 63.4 degrees.
     */
    private float toParametricAngle( float angle )
    {
        return (float) Math.atan2( 1 / getRadii().getHeight() * Math.sin ( angle ),
                                   1 / getRadii().getWidth()  * Math.cos( angle ) );
    }

    /**
     * Takes radians; y is subtracted, so positive angles go upward in a y-down space.
     */
    public Point pointAtAngle( float angle )
    {
        angle = toParametricAngle( angle );

        return new Point( getCenter().getX() + getRadii().getWidth() * (float) Math.cos( angle ),
                          getCenter().getY() - getRadii().getHeight() * (float) Math.sin ( angle ) );
    }

    // Approximates the part of the arc given in degrees by one cubic curve.
    private CubicCurve arcToBezier( float startAngle, float sweepAngle )
    {
        startAngle = (float) Angles.toRadians( startAngle );
        sweepAngle = (float) Angles.toRadians( sweepAngle );

        float eta1 = toParametricAngle( startAngle );
        float endAngle = sweepAngle + startAngle;
        float eta2 = toParametricAngle( endAngle );
        // For a 90 degree parametric span alpha is 1 * (sqrt(4 + 3) - 1) / 3, about 0.549; for 45
        // degrees it is about 0.265.
        float alpha = (float) ( Math.sin( eta2 - eta1 )
                                      * (Math.sqrt( 4 + 3 * Math.pow( Math.tan(
                                              (eta2 - eta1) / 2 ), 2 ) ) - 1) / 3 );

        CubicCurve curve = new CubicCurve();
        curve.setStart( pointAtAngle( startAngle ) );
        // The tangent of pointAtAngle at eta is (-rx sin, -ry cos): control1 steps forward from
        // the start along it at eta1, control2 steps back from the end along it at eta2.
        curve.setControl1( new Point( curve.getStart().getX()
                                      - getRadii().getWidth() * alpha * (float) Math.sin( eta1 ),
                                      curve.getStart().getY() - getRadii().getHeight() * alpha
                                                                * (float) Math.cos( eta1 ) ) );
        curve.setEnd( pointAtAngle( endAngle ) );
        curve.setControl2( new Point( curve.getEnd().getX()
                                      + getRadii().getWidth() * alpha * (float) Math.sin(
                                              eta2 ),
                                      curve.getEnd().getY() + alpha * getRadii().getHeight()
                                                              * (float) Math.cos( eta2 ) ) );

        return curve;
    }

    @Override
    public void paint( TableCell visitor )
    {
        visitor.visitArc( this );
    }

    /**
     * Both end points negate the stored angles, as splitIntoBeziers does, so stored angles run
     * opposite to pointAtAngle's.
     */
    public Point getStartPoint()
    {
        return pointAtAngle( (float) Angles.toRadians( -getStartAngle() ) );
    }

    public Point getEndPoint()
    {
        return pointAtAngle( (float) Angles.toRadians( -getStartAngle() + -getSweepAngle() ) );
    }

    // Splits the arc into curves of at most 45 degrees each, at most 8 of them.
    public CubicCurve[] splitIntoBeziers()
    {
        float startAngle = -getStartAngle();
        float sweepAngle = -getSweepAngle();

        float sweep = (sweepAngle < 0) ? -45 : 45;
        // Example: a stored sweep of 100 gives -100, sweep -45 and count 2 + 1 = 3, so pieces of
        // -45, -45 and -10; a zero sweep or an exact multiple of 45 ends with a zero-length piece,
        // and the cap limits coverage to 360 degrees.
        int count = (int) (sweepAngle / sweep) + 1;
        count = Math.min( count, 8 );

        CubicCurve[] beziers = new CubicCurve[count];
        float currAngle = startAngle;
        for ( int i = 0; i < count; ++i )
        {
            float currSweep = Math.signum( sweep ) * Math.min( Math.abs( sweep ),
                                                               Math.abs( startAngle + sweepAngle
                                                                         - currAngle ) );

            beziers[i] = arcToBezier( currAngle, currSweep );
            currAngle += currSweep;
        }

        return beziers;
    }

    public void setStart( Point point )
    {
        start = point;
    }

    public Point getStart()
    {
        return start;
    }

    public void setExtent( Size size )
    {
        extent = size;
    }

    public Size getExtent()
    {
        return extent;
    }

    public void setStartAngle( float startAngle )
    {
        this.startAngle = startAngle;
    }

    public float getStartAngle()
    {
        return startAngle;
    }

    public void setSweepAngle( float sweepAngle )
    {
        this.sweepAngle = sweepAngle;
    }

    public float getSweepAngle()
    {
        return sweepAngle;
    }

    public Size getRadii()
    {
        return new Size( getExtent().getWidth() / 2,
                         getExtent().getHeight() / 2 );
    }

    /**
     * Top-left corner plus the radii.
     */
    public Point getCenter()
    {
        return new Point( getStart().getX() + getRadii().getWidth(),
                          getStart().getY() + getRadii().getHeight() );
    }
}
