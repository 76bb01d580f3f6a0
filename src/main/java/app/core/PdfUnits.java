package app.core;

/**
 * Unit and name conversions for XPS output: XPS measures in device-independent units of 1/96
 * inch, and names tile modes as strings.
 */
final class PdfUnits {
    private PdfUnits() {
    }

    /** A length in points (1/72 inch) as XPS units (1/96 inch): 72 points give 96. */
    static double toPoints(double points) {
        return points * 96.0 / 72.0;
    }

    /**
     * The XPS TileMode of a brush wrap mode: 0 Tile, 1 FlipX, 2 FlipY, 3 FlipXY; 4 (clamp) and
     * anything else None.
     */
    static String tileModeName(int wrapMode) {
        switch (wrapMode) {
            case 0:
                return "Tile";
            case 1:
                return "FlipX";
            case 2:
                return "FlipY";
            case 3:
                return "FlipXY";
            default:
                return "None";
        }
    }
}
