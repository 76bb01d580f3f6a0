/*
 * Converts between typographic points and pixels, inches, micrometers, millimetres and EMUs. It
 * uses 72 points per inch and 96 dpi when no resolution is given, and the rounded variants pass
 * the result to MathUtil.round.
 */
package app.font.cff;

public class UnitConverter {
    public static double pointsToPixels(double points) {
        return UnitConverter.pointsToPixelsAtDpi(points, 96.0);
    }

    public static double pointsToPixelsAtDpi(double points, double dpi) {
        // 12 points at 96 dpi gives 12 / 72 * 96 = 16 pixels.
        return points / 72.0 * dpi;
    }

    public static double emuToInches(int emu) {
        // 914400 EMUs make one inch, so 457200 gives 0.5.
        return emu / 914400.0;
    }

    public static int pointsToRoundedPixels(double points) {
        return MathUtil.round(UnitConverter.pointsToPixels(points));
    }

    public static int pointsToRoundedPixelsAtDpi(double points, double dpi) {
        return MathUtil.round(UnitConverter.pointsToPixelsAtDpi(points, dpi));
    }

    public static double pointsToMicrometers(double points) {
        // The divisor is about 72 / 25400, the number of points in one micrometer.
        return points / 0.0028346457984298468;
    }

    public static double pixelsToPointsAtDpi(double pixels, double dpi) {
        return pixels / dpi * 72.0;
    }

    public static int pointsToRoundedMicrometers(double points) {
        return MathUtil.round(UnitConverter.pointsToMicrometers(points));
    }

    public static double pixelsToPoints(double pixels) {
        return UnitConverter.pixelsToPointsAtDpi(pixels, 96.0);
    }

    public static double pointsToInches(double points) {
        return points / 72.0;
    }

    public static double mmToPoints(double mm) {
        // There are 72 / 25.4 points per millimetre, so 25.4 mm gives 72 points.
        return mm * 2.834645669291339;
    }

    public static int pointsToRoundedEmu(double points) {
        // There are 12700 EMUs per point, which is 914400 EMUs per inch divided by 72.
        return MathUtil.round(points * 12700.0);
    }
}
