/*
 * A path point keeping x and y in a Size, width as x and height as y, plus a smoothness flag that
 * is false unless set.
 */
package app.font.cff;

import app.layout.Size;

public class PointSegment extends Segment
{
    private boolean smooth = false;
    private Size point;

    public PointSegment( float x, float y )
    {
        this( new Size( x, y ) );
    }

    public PointSegment( Size size )
    {
        point = size;
    }

    @Override
    public void paint( TableCell visitor )
    {
        // Brackets the base painting between start and end visits so the visitor sees the point's
        // own visits grouped.
        visitor.visitPointStart( this );
        super.paint( visitor );
        visitor.visitPointEnd( this );
    }

    public Size getPoint()
    {
        return point;
    }

    public void setSmooth( boolean value )
    {
        smooth = value;
    }

    public float getX()
    { 
        return point.getWidth(); 
    }

    public float getY()
    {
        return point.getHeight();
    }

    public int getIntX()
    {
        // Rounded through UnitConverter's point-to-pixel conversion.
        return UnitConverter.pointsToRoundedPixels( getX() );
    }

    public int getIntY()
    {
        return UnitConverter.pointsToRoundedPixels( getY() );
    }

    public boolean isSmooth()
    {
        return smooth;
    }
}
