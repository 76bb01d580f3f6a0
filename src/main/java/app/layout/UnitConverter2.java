package app.layout;

/**
 * Length units: points (1/72 inch), EMUs (12700 to the point), twips (20 to the point) and
 * device pixels at getDpi() dots per inch, which is 96. CSS pixels are always 96 to the inch.
 */
public final class UnitConverter2 {

    public static final int EMU_PER_POINT = 12700;

    private static final int DPI = 96;

    private UnitConverter2() {
    }

    public static int getDpi() {
        return DPI;
    }

    public static double pointsToPixels(double points) {
        return points * DPI / 72.0;
    }

    public static double pixelsToPoints(double pixels) {
        return pixels * 72.0 / DPI;
    }

    public static double pointsToCssPixels(double points) {
        return points * 96.0 / 72.0;
    }

    /**
     * Whole pixels for a length in twips, rounded to the nearest.
     */
    public static int twipsToPixels(double twips) {
        return (int) Math.rint(pointsToPixels(twips / 20.0));
    }

    /**
     * Points from EMUs: 12700 gives 1.
     */
    public static double emuFromInt(int emu) {
        return emu / (double) EMU_PER_POINT;
    }

    /**
     * Whole device pixels at dpi from a stored length in EMUs (914400 to the inch): 241300 EMUs
     * (a slicer's default row height) give 25 at 96 dpi.
     */
    public static int fromStorage(int emu, int dpi) {
        return (int) Math.round(emu * (double) dpi / 914400.0);
    }

    /** A stored length in EMUs from device pixels at dpi (the inverse of fromStorage). */
    public static int toStorage(int pixels, int dpi) {
        return (int) Math.round(pixels * 914400.0 / dpi);
    }

    /**
     * EMUs from points, rounded to the nearest whole EMU.
     */
    public static int toEmuRounded(double points) {
        return (int) Math.round(points * EMU_PER_POINT);
    }
}
