/*
 * Holds handle settings as two anchors, six coordinate groups and seven boolean flags. toBitmask
 * packs the flags, and which coordinate groups are set, into one integer; the anchors take no part
 * in it.
 */
package app.layout2;

final class FlagSet
{
    PairValue startAnchor;
    PairValue endAnchor;
    Coordinate widthProps = new Coordinate();
    Coordinate heightProps = new Coordinate();
    Coordinate offsetProps = new Coordinate();
    Coordinate sizeProps = new Coordinate();
    Coordinate marginProps = new Coordinate();
    Coordinate spacingProps = new Coordinate();
    boolean featureA;
    boolean featureB;
    boolean featureC;
    /** Polar handle (v:h polar). */
    boolean featureD;
    /** Position coordinates swapped (v:h switch, handle-switched). */
    boolean featureE;
    /** Mirrored horizontally (v:h invx, handle-mirror-horizontal). */
    boolean featureF;
    /** Mirrored vertically (v:h invy, handle-mirror-vertical). */
    boolean featureG;

    /**
     * Bit layout from high to low: 0x2000 is featureA, then 0x1000 down to 0x80 mark the set state
     * of height, width, spacing, margin, size and offset. Next come 0x20 featureB, 0x10 featureC,
     * 0x08 featureD, 0x04 featureE, 0x02 featureG and 0x01 featureF; bit 0x40 is never set.
     * Example: only featureA and a set offset give 0x2080.
     */
    final int toBitmask()
    {
        int bitmask = 0;

        if(featureA)
        {
            bitmask |= 0x2000;
        }

        if(heightProps.isSet())
        {
            bitmask |= 0x1000;
        }

        if(widthProps.isSet())
        {
            bitmask |= 0x800;
        }

        if(spacingProps.isSet())
        {
            bitmask |= 0x400;
        }

        if(marginProps.isSet())
        {
            bitmask |= 0x200;
        }

        if(sizeProps.isSet())
        {
            bitmask |= 0x100;
        }

        if(offsetProps.isSet())
        {
            bitmask |= 0x80;
        }

        if(featureB)
        {
            bitmask |= 0x20;
        }

        if(featureC)
        {
            bitmask |= 0x10;
        }

        if(featureD)
        {
            bitmask |= 0x08;
        }

        if(featureE)
        {
            bitmask |= 0x04;
        }

        if(featureG)
        {
            bitmask |= 0x02;
        }

        if(featureF)
        {
            bitmask |= 0x01;
        }

        return bitmask;
    }
}
