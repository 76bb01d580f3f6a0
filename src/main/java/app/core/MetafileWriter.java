package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import java.io.ByteArrayOutputStream;

/**
 * Rasterizes a metafile (EMF or WMF) into a PNG image, the way the picture decoder
 * ({@link BitmapRenderer}) draws one: the metafile is played into vector content by
 * {@link MetafilePlayer} and that content is drawn onto a bitmap of the picture's size.
 */
final class MetafileWriter {
    private MetafileWriter() {
    }

    /**
     * The metafile read from the stream, drawn at dpi: resolution is the resolution the
     * metafile's frame is measured in (packed floats, x low, y high), so a frame of 200 x 100
     * at 96 drawn at 192 gives a 400 x 200 image. Throws when the stream holds no playable
     * metafile.
     */
    static byte[] render(ByteSink2 stream, long resolution, float dpi) {
        Metafile metafile = new Metafile(stream);
        long frame = metafile.getFrame().getPackedSize();
        float scaleX = dpi / Float.intBitsToFloat((int) resolution);
        float scaleY = dpi / FloatPacker.highFloat(resolution);
        int width = Math.max(1, Math.round(Math.abs((int) frame) * scaleX));
        int height = Math.max(1, Math.round(Math.abs((int) (frame >>> 32)) * scaleY));
        long fitBounds = FloatPacker.pack((float) width, (float) height);

        RenderSettings settings = new RenderSettings(FontManager2.getInstance());
        settings.setLineJoin(1);
        Options content = new MetafilePlayer(metafile, settings).renderWithBounds(fitBounds);
        if (content == null) {
            throw new IllegalArgumentException("The metafile cannot be played.");
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            DocumentRenderer renderer = new DocumentRenderer(null, settings);
            try {
                renderer.disableOptimization();
                renderer.renderScaled(content, fitBounds, new Canvas(bitmap), 0f, 0f, width, height);
            } finally {
                renderer.release();
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            return png.toByteArray();
        } finally {
            bitmap.recycle();
        }
    }
}
