package app.layout;

import app.core.Color2;
import app.font.cff.LayerInfo;

/**
 * The picture fill of a background (BackgroundFill mode 1): the image file's bytes and the texture
 * brush they make, the picture stretched once over the filled shape's bounds.
 */
class PictureFill {
    private byte[] data;
    private ConverterFactory image;

    byte[] getData() {
        return this.data;
    }

    /** The image file (PNG, JPEG, ...) the fill shows; the decoded image is made again on next use. */
    void setData(byte[] data) {
        this.data = data;
        this.image = null;
    }

    /**
     * The brush that fills path with the picture stretched over its bounds; without a picture (or
     * at zero opacity) a transparent brush. The texture brush carries no alpha, so a partial
     * opacity draws the picture opaque.
     */
    ImageResource createPaint(Path2 path, float opacity) {
        if (this.data == null || this.data.length == 0 || opacity <= 0f) {
            return new ColorFill(Color2.TRANSPARENT);
        }
        if (this.image == null) {
            this.image = ConverterFactory.load(new ByteBuffer2(this.data));
        }
        return new LayerInfo(this.image, Geometry.getBounds(path), 1);
    }

    // ---- How the picture covers the shape (a drawing object's picture fill, ScoreLayoutBuilder.applyLineStyle):
    // ---- stretched (with insets of the picture from the shape's edges) or tiled (offsets, scales, flip, alignment).

    private boolean stretched = true;
    private double leftOffset;
    private double topOffset;
    private double rightOffset;
    private double bottomOffset;
    private int alignment;
    private int scaleMode;
    private int flipMode;
    private double tileOffsetX;
    private double tileOffsetY;
    private double tileScaleX = 1.0;
    private double tileScaleY = 1.0;
    private int tileAlignment;

    boolean isStretched() {
        return this.stretched;
    }

    void setStretched(boolean stretched) {
        this.stretched = stretched;
    }

    void setLeftOffset(double leftOffset) {
        this.leftOffset = leftOffset;
    }

    void setTopOffset(double topOffset) {
        this.topOffset = topOffset;
    }

    void setRightOffset(double rightOffset) {
        this.rightOffset = rightOffset;
    }

    void setBottomOffset(double bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    double getLeftOffset() {
        return this.leftOffset;
    }

    double getTopOffset() {
        return this.topOffset;
    }

    double getRightOffset() {
        return this.rightOffset;
    }

    double getBottomOffset() {
        return this.bottomOffset;
    }

    void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    int getAlignment() {
        return this.alignment;
    }

    void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    int getScaleMode() {
        return this.scaleMode;
    }

    void setFlipMode(int flipMode) {
        this.flipMode = flipMode;
    }

    int getFlipMode() {
        return this.flipMode;
    }

    void setTileOffsetX(double tileOffsetX) {
        this.tileOffsetX = tileOffsetX;
    }

    void setTileOffsetY(double tileOffsetY) {
        this.tileOffsetY = tileOffsetY;
    }

    void setTileScaleX(double tileScaleX) {
        this.tileScaleX = tileScaleX;
    }

    void setTileScaleY(double tileScaleY) {
        this.tileScaleY = tileScaleY;
    }

    double getTileOffsetX() {
        return this.tileOffsetX;
    }

    double getTileOffsetY() {
        return this.tileOffsetY;
    }

    double getTileScaleX() {
        return this.tileScaleX;
    }

    double getTileScaleY() {
        return this.tileScaleY;
    }

    void setTileAlignment(int tileAlignment) {
        this.tileAlignment = tileAlignment;
    }

    int getTileAlignment() {
        return this.tileAlignment;
    }
}
