package app.layout;

/**
 * Converts lengths given in one unit into points (1/72 inch), the unit of the page model. The unit
 * is a mode in the numbering of graphics units: 0 world and 3 point (kept as they are), 1 display
 * and 2 pixel (device pixels at UnitConverter2.getDpi() to the inch), 4 inch, 5 document (1/300
 * inch), 6 millimetre. A new mapper keeps lengths as they are (mode 3).
 */
class UnitMapper {

    static final int WORLD = 0;

    static final int DISPLAY = 1;

    static final int PIXEL = 2;

    static final int POINT = 3;

    static final int INCH = 4;

    static final int DOCUMENT = 5;

    static final int MILLIMETER = 6;

    private int mode = POINT;

    int getMode() {
        return this.mode;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    /** The length value, given in the mapper's unit, in points. */
    double convert(float value) {
        switch (this.mode) {
            case DISPLAY:
            case PIXEL:
                return UnitConverter2.pixelsToPoints(value);
            case INCH:
                return value * 72.0;
            case DOCUMENT:
                return value * 72.0 / 300.0;
            case MILLIMETER:
                return value * 72.0 / 25.4;
            default:
                return value;
        }
    }
}
