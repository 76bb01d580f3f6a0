package app.core;

/**
 * Converts lengths between the units the document model and the layout use.
 * <ul>
 * <li>points: 1/72 inch, the unit of the public model;</li>
 * <li>layout units: thousandths of a point, kept in ints by the line and page layout;</li>
 * <li>twips: 1/20 point (Word's section, paragraph and RTF lengths);</li>
 * <li>half points: font sizes;</li>
 * <li>EMU: English metric units, 12700 per point (DrawingML, shape properties and charts);</li>
 * <li>fixed: 16.16 fixed-point numbers of the shape property table (65536 is 1.0);</li>
 * <li>pixels: 96 per inch unless a resolution is given.</li>
 * </ul>
 */
public final class CoordinateCodec {
    /** Layout units per point. */
    public static final int UNITS_PER_POINT = 1000;
    public static final int TWIPS_PER_POINT = 20;
    public static final int EMU_PER_POINT = 12700;
    public static final int FIXED_ONE = 65536;
    public static final double SCREEN_DPI = 96.0;

    private CoordinateCodec() {
    }

    // ---- points <-> layout units -------------------------------------------------------------

    /** Points to layout units (thousandths of a point), rounded half away from zero. */
    public static int encode(double points) {
        return roundToInt(points * UNITS_PER_POINT);
    }

    /** Same as {@link #encode(double)} for whole points (keeps int arguments off the long overload). */
    public static int encode(int points) {
        return encode((double) points);
    }

    /**
     * A packed pair of layout-unit ints (x low, y high, as {@link PointPacker#pack(int, int)}) to a
     * packed pair of point floats (as {@link FloatPacker#pack(float, float)}).
     */
    public static long encode(long packedUnits) {
        int x = (int) packedUnits;
        int y = (int) (packedUnits >> 32);
        return FloatPacker.pack(toPoints(x), toPoints(y));
    }

    /** A stored length in points to layout units; the same conversion as {@link #encode(double)}. */
    public static int decode(double points) {
        return encode(points);
    }

    /** Same as {@link #encode(double)}. */
    public static int toUnits(double points) {
        return encode(points);
    }

    /** Same as {@link #encode(double)}. */
    public static int toLayoutUnits(double points) {
        return encode(points);
    }

    /** Half points (font sizes) to layout units. */
    public static int halfPointsToUnits(int halfPoints) {
        return halfPoints * (UNITS_PER_POINT / 2);
    }

    /** Layout units back to points. */
    public static double unitsToPoints(double units) {
        return units / UNITS_PER_POINT;
    }

    /** Same as {@link #encode(double)}. */
    public static int toCoord(double points) {
        return encode(points);
    }

    /** Same as {@link #encode(double)}. */
    public static int toCoordinate(double points) {
        return encode(points);
    }

    /** Same as {@link #encode(double)}. */
    public static int toIntCoord(double points) {
        return encode(points);
    }

    /** Same as {@link #encode(double)}. */
    public static int pointsToUnits(double points) {
        return encode(points);
    }

    /** Same as {@link #encode(double)}. */
    public static int lengthToUnits(double points) {
        return encode(points);
    }

    /** Same as {@link #encode(double)}. */
    public static int toCoordinateUnits(double points) {
        return encode(points);
    }

    /** Whole points to layout units; used for fixed widths such as the 12 point minimum. */
    public static int toWidthUnits(int points) {
        return points * UNITS_PER_POINT;
    }

    /** Layout units to points. */
    public static float toPoints(double units) {
        return (float) (units / UNITS_PER_POINT);
    }

    /** Same as {@link #toPoints(double)}. */
    public static float toPointUnits(double units) {
        return toPoints(units);
    }

    /** A points rectangle to a rectangle of layout units. */
    public static IntRect decode(Rectangle rect) {
        return new IntRect(encode(rect.getLeft()), encode(rect.getTop()), encode(rect.getWidth()), encode(rect.getHeight()));
    }

    /** A rectangle of layout units to a points rectangle. */
    public static Rectangle encodeRect(IntRect rect) {
        return new Rectangle(toPoints(rect.getLeft()), toPoints(rect.getTop()), toPoints(rect.getWidth()), toPoints(rect.getHeight()));
    }

    /** Same as {@link #encodeRect(IntRect)}. */
    public static Rectangle toRectangle(IntRect rect) {
        return encodeRect(rect);
    }

    /** A packed points size (low float width, high float height) rounded to whole points. */
    public static long toPackedSize(long packedPointsSize) {
        return FloatPacker.pack(round(Float.intBitsToFloat((int) packedPointsSize)), round(FloatPacker.highFloat(packedPointsSize)));
    }

    // ---- rounding ----------------------------------------------------------------------------

    /** Rounds half away from zero to an int. */
    public static int roundToInt(double value) {
        return (int) (value < 0 ? -Math.floor(-value + 0.5) : Math.floor(value + 0.5));
    }

    /** Rounds half away from zero. */
    public static int round(double value) {
        return roundToInt(value);
    }

    /** Same as {@link #roundToInt(double)}. */
    public static int toInt(double value) {
        return roundToInt(value);
    }

    /** Same as {@link #roundToInt(double)}. */
    public static int roundCoordinate(double value) {
        return roundToInt(value);
    }

    /** Same as {@link #roundToInt(double)}. */
    public static int roundSize(double value) {
        return roundToInt(value);
    }

    /** Same as {@link #roundToInt(double)}. */
    public static int pointsToInt(double points) {
        return roundToInt(points);
    }

    /** Same as {@link #roundToInt(double)}. */
    public static int pointsToIntRounded(double points) {
        return roundToInt(points);
    }

    /** Same as {@link #roundToInt(double)}. */
    public static int parseCoordinate(double value) {
        return roundToInt(value);
    }

    /** Rounds a point length to whole points. */
    public static int roundToCoord(double points) {
        return roundToInt(points);
    }

    /** Rounds a point length to the nearest twip and gives it back in points. */
    public static double roundValue(double points) {
        return pointToTwip(points) / (double) TWIPS_PER_POINT;
    }

    /** Same as {@link #roundValue(double)}. */
    public static double parseLength(double points) {
        return roundValue(points);
    }

    /** Same as {@link #roundValue(double)}. */
    public static double parseNumber(double points) {
        return roundValue(points);
    }

    /** Points to whole twips, rounded. */
    public static int roundTwips(double points) {
        return pointToTwip(points);
    }

    /** Rounds to the precision a float keeps (six significant digits), removing float noise. */
    public static double quantize(double value) {
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value))
            return value;
        return new java.math.BigDecimal(value).round(new java.math.MathContext(6)).doubleValue();
    }

    /** Same as {@link #quantize(double)}, for float ratios. */
    public static double normalize(float value) {
        return quantize(value);
    }

    /** A factor (zoom) to whole twentieths, rounded: 1.5 gives 30. */
    public static int normalize(double value) {
        return toTwips(value);
    }

    /** A rectangle with each edge quantized. */
    public static Rectangle normalize(Rectangle rect) {
        return Rectangle.fromLtrb((float) quantize(rect.getLeft()), (float) quantize(rect.getTop()),
                (float) quantize(rect.getRight()), (float) quantize(rect.getBottom()));
    }

    // ---- twips -------------------------------------------------------------------------------

    /** Points to twips, rounded. */
    public static int toTwips(double points) {
        return roundToInt(points * TWIPS_PER_POINT);
    }

    /** Same as {@link #toTwips(double)}. */
    public static int pointToTwip(double points) {
        return toTwips(points);
    }

    /** Same as {@link #toTwips(double)}. */
    public static int toStoredValue(double points) {
        return toTwips(points);
    }

    /** Same as {@link #toTwips(double)}. */
    public static int toXmlMeasure(double points) {
        return toTwips(points);
    }

    /** Points to twips, as a double for settings kept in doubles. */
    public static double convertFromPoints(double points) {
        return points * TWIPS_PER_POINT;
    }

    /** A border weight in eighths of a point to twips. */
    public static int weightToTwips(int eighths) {
        return roundToInt(eighths * TWIPS_PER_POINT / 8.0);
    }

    public static int inchToTwip(double inches) {
        return roundToInt(inches * 1440.0);
    }

    public static int cmToTwip(double cm) {
        return roundToInt(cm * 1440.0 / 2.54);
    }

    public static int mmToTwip(double mm) {
        return roundToInt(mm * 1440.0 / 25.4);
    }

    /** Points to centimetres. */
    public static double pointToCm(double points) {
        return points * 2.54 / 72.0;
    }

    /** Points to half points (font sizes), rounded. */
    public static int toHalfPoints(double points) {
        return roundToInt(points * 2.0);
    }

    /** Points to eighths of a point (border widths), rounded. */
    public static int toEighths(double points) {
        return roundToInt(points * 8.0);
    }

    /** A page size in inches, packed as whole twips (width low, height high). */
    public static long inchSize(double width, double height) {
        return PointPacker.pack(inchToTwip(width), inchToTwip(height));
    }

    /** A page size in millimetres, packed as whole twips (width low, height high). */
    public static long mmSize(double width, double height) {
        return PointPacker.pack(mmToTwip(width), mmToTwip(height));
    }

    /** Same as {@link #toTwips(double)}: page size tolerances are kept in twips. */
    public static int roundUnits(double points) {
        return toTwips(points);
    }

    // ---- EMU ---------------------------------------------------------------------------------

    /** Points to EMU, rounded. */
    public static int toEmu(double points) {
        return roundToInt(points * EMU_PER_POINT);
    }

    /** Same as {@link #toEmu(double)}. */
    public static int toEmus(double points) {
        return toEmu(points);
    }

    /** Same as {@link #toEmu(double)}. */
    public static int pointsToEmu(double points) {
        return toEmu(points);
    }

    /** Same as {@link #toEmu(double)}. */
    public static int fromPoints(double points) {
        return toEmu(points);
    }

    /** Same as {@link #toEmu(double)}. */
    public static int fromInt(int points) {
        return toEmu(points);
    }

    /** Same as {@link #toEmu(double)}. */
    public static int toRounded(double points) {
        return toEmu(points);
    }

    /** Same as {@link #toEmu(double)}. */
    public static int encodeValue(double points) {
        return toEmu(points);
    }

    /** Same as {@link #toEmu(double)}. */
    public static int fromFloat(float points) {
        return toEmu(points);
    }

    /** Same as {@link #toEmu(double)}. */
    public static int floatToCode(float points) {
        return toEmu(points);
    }

    /** EMU back to points. */
    public static double fromRaw(double emu) {
        return emu / EMU_PER_POINT;
    }

    /** Points to whole EMU, for the chart and drawing layout that measures in EMU. */
    public static int convert(double points) {
        return toEmu(points);
    }

    /** Same as {@link #convert(double)}. */
    public static float scaleValue(double points) {
        return convert(points);
    }

    /** Same as {@link #convert(double)}. */
    public static float toFloat(double points) {
        return convert(points);
    }

    /** Same as {@link #convert(double)}. */
    public static float scale(double points) {
        return convert(points);
    }

    /** Same as {@link #convert(double)}. */
    public static float defaultOffset(int points) {
        return convert(points);
    }

    /** Same as {@link #convert(double)}. */
    public static float offsetUnit(int points) {
        return convert(points);
    }

    /** Same as {@link #convert(double)}. */
    public static float getMargin(int points) {
        return convert(points);
    }

    /** Same as {@link #convert(double)}. */
    public static float getSpacing(int points) {
        return convert(points);
    }

    /** Scales a length by a percentage (100 keeps it). */
    public static int scale(int value, int percent) {
        return roundToInt((double) value * percent / 100.0);
    }

    /** Scales an available length by a percentage (100 keeps it). */
    public static float scaleValue(float value, double percent) {
        return (float) (value * percent / 100.0);
    }

    /** A points rectangle to an EMU rectangle. */
    public static Rectangle scaleBounds(Rectangle rect) {
        return new Rectangle(convert(rect.getLeft()), convert(rect.getTop()), convert(rect.getWidth()), convert(rect.getHeight()));
    }

    // ---- 16.16 fixed -------------------------------------------------------------------------

    /** A number to 16.16 fixed point, rounded. */
    public static int toFixed(double value) {
        return roundToInt(value * FIXED_ONE);
    }

    /** Same as {@link #toFixed(double)}. */
    public static int fromDouble(double value) {
        return toFixed(value);
    }

    /** Same as {@link #toFixed(double)}. */
    public static int toFixedPoint(double value) {
        return toFixed(value);
    }

    /** Same as {@link #toFixed(double)}. */
    public static int encodeUnit(double value) {
        return toFixed(value);
    }

    /** Same as {@link #toFixed(double)}. */
    public static int encodeFixed(double value) {
        return toFixed(value);
    }

    /** Degrees to the shape-property angle: 16.16 fixed degrees. */
    public static int encodeAngle(double degrees) {
        return toFixed(degrees);
    }

    /** Radians to the angle unit of DrawingML shape guides: 60000ths of a degree. */
    public static double fromRadians(double radians) {
        return Math.toDegrees(radians) * 60000.0;
    }

    /** An angle in 60000ths of a degree (DrawingML shape guides) to radians. */
    public static double toRadians(double angle) {
        return Math.toRadians(angle / 60000.0);
    }

    // ---- pixels ------------------------------------------------------------------------------

    /** Points to whole pixels at 96 dpi, rounded. */
    public static int toPixels(double points) {
        return roundToInt(points * SCREEN_DPI / 72.0);
    }

    /** Points to whole pixels at the given resolution, rounded. */
    public static int toPixels(double points, double dpi) {
        return roundToInt(points * dpi / 72.0);
    }

    /** Same as {@link #toPixels(double)}. */
    public static int unitsToPixels(double points) {
        return toPixels(points);
    }

    /** Pixels at 96 dpi to points. */
    public static double pixelsToPoints(double pixels) {
        return pixels * 72.0 / SCREEN_DPI;
    }

    /** Pixels at 96 dpi to EMU (the chart layout unit). */
    public static float fromPixels(int pixels) {
        return convert(pixelsToPoints(pixels));
    }

    /** Same as {@link #fromPixels(int)}. */
    public static float pixelsToUnits(int pixels) {
        return fromPixels(pixels);
    }

    /** A pixel count at the given resolution to points. */
    public static double pixelsToDots(int pixels, double dpi) {
        return pixels * 72.0 / dpi;
    }

    /** A packed points size (FloatPacker) to a packed whole-pixel size (PointPacker), rounded. */
    public static long toPixelSize(long packedPointsSize, float scale, float dpiX, float dpiY) {
        return PointPacker.pack(
                roundToInt(Float.intBitsToFloat((int) packedPointsSize) * scale * dpiX / 72.0),
                roundToInt(FloatPacker.highFloat(packedPointsSize) * scale * dpiY / 72.0));
    }

    /** Like {@link #toPixelSize}, but whole pixels are taken up so that no edge is cut off. */
    public static long toUnrotatedPixelSize(long packedPointsSize, float scale, float dpiX, float dpiY) {
        return PointPacker.pack(
                (int) Math.ceil(Float.intBitsToFloat((int) packedPointsSize) * scale * dpiX / 72.0),
                (int) Math.ceil(FloatPacker.highFloat(packedPointsSize) * scale * dpiY / 72.0));
    }

    /** Same as {@link #toPixelSize} with doubles for the resolution. */
    public static long toResolution(long packedPointsSize, float scale, double dpiX, double dpiY) {
        return toPixelSize(packedPointsSize, scale, (float) dpiX, (float) dpiY);
    }

    /** The size of a layout-unit length (a font size) in pixels at 96 dpi. */
    public static float toPixelSize(double units) {
        return (float) (toPoints(units) * SCREEN_DPI / 72.0);
    }

    /** Same as {@link #encode(long)}: a packed layout-unit point to a packed points point. */
    public static long toPoint(long packedUnits) {
        return encode(packedUnits);
    }

    // ---- other -------------------------------------------------------------------------------

    /** Milliseconds to hours. */
    public static double toHours(double millis) {
        return millis / 3600000.0;
    }

    /**
     * The pixel size (packed ints: width low, height high) of a drawing of the packed size in
     * points (floats, width low) rendered at the scale and resolutions (dpi), each side rounded.
     */
    public static long encodeCoordinates(long packedSize, float scale, int dpiX, int dpiY) {
        float width = Float.intBitsToFloat((int) packedSize);
        float height = FloatPacker.highFloat(packedSize);
        return LongOps.fromInts(roundToInt(width * scale * dpiX / 72.0), roundToInt(height * scale * dpiY / 72.0));
    }
}
