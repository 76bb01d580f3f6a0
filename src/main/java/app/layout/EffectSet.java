package app.layout;

/**
 * The shadow effect of a set of chart element properties (Properties.effects): its preset (0 none;
 * Properties gives a new set preset 46 when it fills in defaults), the blur radius, the offsets in
 * x and y and the angle, all in the scaled integer units Properties converts them to and from
 * (NumberUtil5.scaledInt / scaleFactor).
 */
class EffectSet {
    /** The preset number; 0 means no preset (Properties.hasEffects counts the set as unset). */
    int preset;

    private int blur;
    private int offsetX;
    private int offsetY;
    private int angle;

    void setPreset(int preset) {
        this.preset = preset;
    }

    int getBlur() {
        return this.blur;
    }

    void setBlur(int blur) {
        this.blur = blur;
    }

    int getOffsetX() {
        return this.offsetX;
    }

    void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    int getOffsetY() {
        return this.offsetY;
    }

    void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    int getAngle() {
        return this.angle;
    }

    void setAngle(int angle) {
        this.angle = angle;
    }

    /** Takes over all values of other. */
    void copyFrom(EffectSet other) {
        this.preset = other.preset;
        this.blur = other.blur;
        this.offsetX = other.offsetX;
        this.offsetY = other.offsetY;
        this.angle = other.angle;
    }

    /** Whether other holds the same values. */
    boolean isSame(EffectSet other) {
        return other != null && this.preset == other.preset && this.blur == other.blur
                && this.offsetX == other.offsetX && this.offsetY == other.offsetY && this.angle == other.angle;
    }
}
