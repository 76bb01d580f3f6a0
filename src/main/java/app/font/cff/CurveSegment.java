/*
 * Wraps one CubicCurve as a layer and paints it through the visitor's visitCurve.
 */
package app.font.cff;

import app.layout.Point;

public class CurveSegment extends Layer
{
    private CubicCurve curve;

    /**
     * Leaves the curve null, and nothing here sets it later.
     */
    public CurveSegment()
    {
    }

    public CurveSegment( Point start, Point control1, Point control2, Point end )
    {
        curve = new CubicCurve();

        curve.setStart( start );
        curve.setControl1( control1 );
        curve.setControl2( control2 );
        curve.setEnd( end );
    }

    public CurveSegment( CubicCurve curve )
    {
        this.curve = curve;
    }

    @Override
    public void paint( TableCell visitor )
    {
        visitor.visitCurve( this );
    }

    public CubicCurve getCurve()
    {
        return curve;
    }
}
