/*
 * Holds an x and y PairValue fixed at construction; toString renders them as "X:<x>, Y:<y>" from
 * each value's own toString.
 */
package app.layout2;

import app.core.StringUtils2;

final class CoordinatePair
{
    private PairValue x;
    private PairValue y;

    CoordinatePair(PairValue x, PairValue y)
    {
        this.x = x;
        this.y = y;
    }

    final PairValue getY()
    {
        return y;
    }

    final PairValue getX()
    {
        return x;
    }

    @Override
    public final String toString()
    {
        return StringUtils2.format("X:{0}, Y:{1}", x.toString(), y.toString());
    }
}
