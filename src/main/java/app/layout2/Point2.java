/*
 * Holds two Coordinate values with getters and no setters. Every constructor ends in the
 * two-Coordinate one; the long form takes x from the low 32 bits and y from the high 32 bits.
 */
package app.layout2;

import app.core.PointPacker;
import app.core.StringUtils2;

final class Point2
{
    private Coordinate x;
    Coordinate getX()
    {
        return x;
    }

    private Coordinate y;
    Coordinate getY()
    {
        return y;
    }

    Point2()
    {
        this(0L);
    }

    Point2(int x, int y)
    {
        this(PointPacker.pack(x, y));
    }

    /**
     * Example: 0x0000000500000003L gives x from 3 and y from 5. The int cast keeps the low word,
     * and the shift by 32 brings down the high word.
     */
    Point2(long packed)
    {
        this(new Coordinate((int) packed, false), new Coordinate((int) (packed >> 32), false));
    }

    Point2(Coordinate x, Coordinate y)
    {
        this.x = x;
        this.y = y;
    }

    @Override
    public final String toString()
    {
        return StringUtils2.format("X:{0}, Y:{1}", x.toString(), y.toString());
    }
}
