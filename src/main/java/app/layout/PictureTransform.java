package app.layout;

/**
 * The picture settings of a picture object as a VML style sets them (StyleSpec.apply): rotation
 * in degrees, offsets of the picture inside its frame, horizontal skew, zoom in percent, scale as a
 * 16.16 fixed-point factor and the aspect ratio (width over height, in the style's units).
 */
class PictureTransform {

    private double rotation;
    private double offsetX;
    private double offsetY;
    private double skew;
    private int zoomPercent = 100;
    private int scale = 0x10000;
    private double ratio = -1.0;

    double getRotation() {
        return this.rotation;
    }

    void setRotation(double rotation) {
        this.rotation = rotation;
    }

    double getOffsetX() {
        return this.offsetX;
    }

    void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    double getOffsetY() {
        return this.offsetY;
    }

    void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    double getSkew() {
        return this.skew;
    }

    void setSkew(double skew) {
        this.skew = skew;
    }

    int getZoomPercent() {
        return this.zoomPercent;
    }

    void setZoomPercent(int zoomPercent) {
        this.zoomPercent = zoomPercent;
    }

    /** The scale as a 16.16 fixed-point factor (0x10000 = 1). */
    int getScale() {
        return this.scale;
    }

    void setScale(int scale) {
        this.scale = scale;
    }

    /** The aspect ratio; -1 when not set. */
    double getRatio() {
        return this.ratio;
    }

    void setRatio(double ratio) {
        this.ratio = ratio;
    }
}
