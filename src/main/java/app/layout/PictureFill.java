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
}
