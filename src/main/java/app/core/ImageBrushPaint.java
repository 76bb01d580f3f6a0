package app.core;

import android.graphics.Bitmap;

/**
 * The paint of an image brush ({@link PathShape}): the image stretched over its placement
 * rectangle (or over the painted bounds when it has none), then moved by the brush matrix, and
 * repeated or mirrored beyond it as the brush's wrap mode says (0 tile, 1 flip x, 2 flip y, 3
 * flip both, 4 clamp).
 */
final class ImageBrushPaint extends BitmapPaint {

    ImageBrushPaint(PathShape brush, Rectangle bounds) {
        Bitmap image;
        try {
            image = new BitmapImage(brush.getPayload()).toBitmap();
        } catch (RuntimeException e) {
            // undecodable image data paints nothing rather than failing the page
            setShader(defaultShader);
            return;
        }
        this.bitmap = image;
        Rectangle place = brush.getTransform() != null && !brush.getTransform().isEmpty() ? brush.getTransform() : bounds;
        FloatMatrix matrix = new FloatMatrix();
        matrix.scale(place.getWidth() / image.getWidth(), place.getHeight() / image.getHeight(), 1);
        matrix.translate(place.getX(), place.getY(), 1);
        if (brush.getMatrix() != null) {
            matrix.concat(brush.getMatrix(), 1);
        }
        setShader(createShader(image, brush.getCounter(), matrix));
    }
}
