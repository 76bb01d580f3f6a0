package app.core;

/**
 * An accented character (the seac form of endchar): a base glyph and an accent glyph placed at
 * (adx - sideBearing, ady) from it. Codes are standard-encoding character codes.
 */
final class CharStringResult {
    private double adx;
    private double ady;
    private int baseChar;
    private int accentChar;
    private double sideBearing;

    public final double getAdx() {
        return this.adx;
    }

    public final void setAdx(double adx) {
        this.adx = adx;
    }

    public final double getAdy() {
        return this.ady;
    }

    public final void setAdy(double ady) {
        this.ady = ady;
    }

    public final int getBaseChar() {
        return this.baseChar;
    }

    public final void setBaseChar(int baseChar) {
        this.baseChar = baseChar;
    }

    public final int getAccentChar() {
        return this.accentChar;
    }

    public final void setAccentChar(int accentChar) {
        this.accentChar = accentChar;
    }

    public final double getSideBearing() {
        return this.sideBearing;
    }

    public final void setSideBearing(double sideBearing) {
        this.sideBearing = sideBearing;
    }
}
