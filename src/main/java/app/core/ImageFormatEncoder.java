package app.core;

import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes bitmaps into image files: PNG (lossless), JPEG at a quality, baseline TIFF (8-bit RGBA,
 * uncompressed, with the resolution of the options) and raw pixel bytes. The options' bounds,
 * when set, select the part of the bitmap written; the bitmap actually written is left as the
 * options' result.
 */
public final class ImageFormatEncoder {

    private static Bitmap select(Bitmap bitmap, ImageFormatFactory.EncoderOptions options) {
        IntRect bounds = options == null ? null : options.getBounds();
        if (bounds == null || bounds.isEmpty()
                || (bounds.getX() == 0 && bounds.getY() == 0 && bounds.getWidth() == bitmap.getWidth()
                        && bounds.getHeight() == bitmap.getHeight())) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }

    private static void compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality, ByteSink2 output) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(format, quality, bytes);
        byte[] data = bytes.toByteArray();
        output.write(data, 0, data.length);
    }

    /** PNG. */
    public final void encode(Bitmap bitmap, ByteSink2 output, ImageFormatFactory.EncoderOptions options) {
        Bitmap image = select(bitmap, options);
        compress(image, Bitmap.CompressFormat.PNG, 100, output);
        options.setResult(image);
    }

    /** JPEG at the options' quality. */
    public final void encodeWithQuality(Bitmap bitmap, ByteSink2 output, ImageFormatFactory.EncoderOptions options) {
        Bitmap image = select(bitmap, options);
        int quality = Math.max(1, Math.min(100, options.getQuality()));
        compress(image, Bitmap.CompressFormat.JPEG, quality, output);
        options.setResult(image);
    }

    /** The pixels as bytes, four a pixel in the order blue, green, red, alpha, rows top to bottom. */
    public final void encodeRaw(Bitmap bitmap, ByteSink2 output) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] row = new int[width];
        byte[] bytes = new byte[width * 4];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int p = row[x];
                bytes[x * 4] = (byte) p;
                bytes[x * 4 + 1] = (byte) (p >> 8);
                bytes[x * 4 + 2] = (byte) (p >> 16);
                bytes[x * 4 + 3] = (byte) (p >>> 24);
            }
            output.write(bytes, 0, bytes.length);
        }
    }

    /**
     * TIFF; the file is always written uncompressed with 8 bits a sample, whatever compression,
     * method and sample size the options ask for.
     */
    public final void encodeWithOptions(Bitmap bitmap, ByteSink2 output, ImageFormatFactory.EncoderOptions options) {
        encodeTiff(bitmap, output, options);
    }

    /** Baseline TIFF: little-endian, one strip of 8-bit RGBA (unassociated alpha), uncompressed. */
    public final void encodeTiff(Bitmap bitmap, ByteSink2 output, ImageFormatFactory.EncoderOptions options) {
        Bitmap image = select(bitmap, options);
        int width = image.getWidth();
        int height = image.getHeight();
        final int entries = 14;
        int ifdSize = 2 + entries * 12 + 4;
        int bitsOffset = 8 + ifdSize;
        int xResOffset = bitsOffset + 8;
        int yResOffset = xResOffset + 8;
        int pixelOffset = yResOffset + 8;
        int pixelBytes = width * height * 4;
        ByteBuffer b = ByteBuffer.allocate(pixelOffset + pixelBytes).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8);
        b.putShort((short) entries);
        tag(b, 256, 4, 1, width);                 // ImageWidth
        tag(b, 257, 4, 1, height);                // ImageLength
        tag(b, 258, 3, 4, bitsOffset);            // BitsPerSample
        tag(b, 259, 3, 1, 1);                     // Compression: none
        tag(b, 262, 3, 1, 2);                     // Photometric: RGB
        tag(b, 273, 4, 1, pixelOffset);           // StripOffsets
        tag(b, 277, 3, 1, 4);                     // SamplesPerPixel
        tag(b, 278, 4, 1, height);                // RowsPerStrip
        tag(b, 279, 4, 1, pixelBytes);            // StripByteCounts
        tag(b, 282, 5, 1, xResOffset);            // XResolution
        tag(b, 283, 5, 1, yResOffset);            // YResolution
        tag(b, 284, 3, 1, 1);                     // PlanarConfiguration: chunky
        tag(b, 296, 3, 1, 2);                     // ResolutionUnit: inch
        tag(b, 338, 3, 1, 2);                     // ExtraSamples: unassociated alpha
        b.putInt(0);                              // no next IFD
        for (int i = 0; i < 4; i++) {
            b.putShort((short) 8);
        }
        float xDpi = options == null ? 96f : options.getHorizontalDpi();
        float yDpi = options == null ? 96f : options.getVerticalDpi();
        b.putInt(Math.round(xDpi * 100)).putInt(100);
        b.putInt(Math.round(yDpi * 100)).putInt(100);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            image.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int p = row[x];
                b.put((byte) (p >> 16)).put((byte) (p >> 8)).put((byte) p).put((byte) (p >>> 24));
            }
        }
        output.write(b.array(), 0, b.position());
        if (options != null) {
            options.setResult(image);
        }
    }

    /** One 12-byte IFD entry; a SHORT value sits in the low half of the value field. */
    private static void tag(ByteBuffer b, int tag, int type, int count, int value) {
        b.putShort((short) tag).putShort((short) type).putInt(count);
        if (type == 3 && count == 1) {
            b.putShort((short) value).putShort((short) 0);
        } else {
            b.putInt(value);
        }
    }
}
