/*
 * Holds a static table of page dimensions packed into longs, which findPageSize unpacks as a low
 * and a high 32-bit half. findPageSize matches a queried size against the table within a tolerance
 * and returns the index of the match. A few static helpers convert StrokeStyle properties into
 * compact codes: dash lengths become an even-length short array, and composite mode and flatness
 * become small byte codes.
 */
package app.core;

final class PageSizes {

    /**
     * Matching tolerance of two units, as rounded by CoordinateCodec.roundUnits.
     */
    private static int tolerance = CoordinateCodec.roundUnits(2.0);
    /**
     * Twenty slots. Entries 13 and 19 are never filled and stay 0, and 19 doubles as the no-match
     * result of findPageSize.
     */
    private static long[] pageSizes = new long[20];

    static {
        pageSizes[0] = CoordinateCodec.inchSize(8.5, 11.0);
        pageSizes[1] = CoordinateCodec.inchSize(8.5, 14.0);
        pageSizes[2] = CoordinateCodec.mmSize(210.0, 297.0);
        pageSizes[3] = CoordinateCodec.inchSize(7.25, 10.5);
        pageSizes[4] = CoordinateCodec.inchSize(17.0, 11.0);
        pageSizes[5] = CoordinateCodec.mmSize(297.0, 420.0);
        pageSizes[6] = CoordinateCodec.inchSize(4.1d, 9.5d);
        pageSizes[7] = CoordinateCodec.inchSize(3.875d, 7.5d);
        pageSizes[8] = CoordinateCodec.mmSize(162.0, 229.0);
        pageSizes[9] = CoordinateCodec.mmSize(110.0, 220.0);
        pageSizes[10] = CoordinateCodec.mmSize(257.0, 364.0);
        pageSizes[11] = CoordinateCodec.mmSize(182.0, 257.0);
        pageSizes[12] = CoordinateCodec.mmSize(176.0, 250.0);
        pageSizes[14] = CoordinateCodec.mmSize(100.0, 148.0);
        pageSizes[15] = CoordinateCodec.mmSize(200.0, 148.0);
        pageSizes[16] = CoordinateCodec.mmSize(148.0, 210.0);
        pageSizes[17] = CoordinateCodec.mmSize(105.0, 148.0);
        pageSizes[18] = CoordinateCodec.mmSize(128.0, 182.0);
    }

    /**
     * The result length is always even: an odd count gets a trailing 0. Example: three dashes give
     * three packed shorts followed by 0, four entries in all.
     */
    static short[] toShortArray(StrokeStyle style) {
        int length = style.getActiveDashes().length;
        int paddedLength = length % 2 == 1 ? length + 1 : length;
        short[] result = new short[paddedLength];
        for (int i = 0; i < length; i++) {
            result[i] = toShort(style.getActiveDashes()[i]);
        }
        if (length != paddedLength) {
            result[length] = 0;
        }
        return result;
    }

    /**
     * Composite mode 0 or 3 gives 0, 1 gives 2, 2 gives 1, and any other value gives 3.
     */
    static byte getLayoutFlags(StrokeStyle style) {
        switch (style.getCompositeMode()) {
            case 0:
            case 3:
                return (byte) 0;
            case 1:
                return (byte) 2;
            case 2:
                return (byte) 1;
            default:
                return (byte) 3;
        }
    }

    /**
     * Flatness 1 gives 2, 2 gives 1, 3 gives 3, and 18 gives 1. The values 0, 16, 19, 20, 240 and
     * 255 give 0, and any other value gives 2.
     */
    static byte getSubtype(StrokeStyle style) {
        switch (style.getFlatness()) {
            case 0:
                return (byte) 0;
            case 1:
                return (byte) 2;
            case 2:
                return (byte) 1;
            case 3:
                return (byte) 3;
            case 16:
                return (byte) 0;
            case 18:
                return (byte) 1;
            case 19:
                return (byte) 0;
            case 20:
                return (byte) 0;
            case 240:
                return (byte) 0;
            case 255:
                return (byte) 0;
            default:
                return (byte) 2;
        }
    }

    /**
     * Scans in index order and returns the first match, so when tolerance windows overlap the
     * lower index wins. Slot 19 is skipped during the scan and returned when nothing matches. The
     * shape flag is only passed on to FixedMath.withinTolerance.
     */
    static int findPageSize(int phi, int q, boolean shape) {
        int i = 0;
        while (i < pageSizes.length) {
            if (i != 19 && FixedMath.withinTolerance(FloatPacker.pack((int) pageSizes[i], (int) (pageSizes[i] >>> 32)), FloatPacker.pack(phi, q), shape, tolerance)) {
                return i;
            }
            i++;
        }
        return 19;
    }

    /**
     * Converts the float with Base64Codec3.encodeFloat, then packs the result into a short.
     */
    static short toShort(float value) {
        return Base64Codec3.packShort(Base64Codec3.encodeFloat(value));
    }
}
