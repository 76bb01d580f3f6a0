/*
 * Static helpers that write a Bitmap or an encoded image to a ByteSink2 or an OutputStream, using
 * Android's Bitmap.compress, a BitmapCompressor behind a StreamOutputAdapter, a BmpEncoder, or an
 * ImageEncoder2. Each method that takes a Bitmap writes the bytes from
 * ImageFormats.getNoImageBytes() when the bitmap is null. writeEncodedImage makes no null check
 * and hands all of its arguments to ImageEncoder2.
 */
package app.core;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

public final class OxpsImageWriter {
    public static void writeEmptyImage(ByteSink2 output) {
        byte[] noImageData = ImageFormats.getNoImageBytes();
        output.write(noImageData, 0, noImageData.length);
    }

    public static void writeBitmapBuffered(Bitmap bitmap, ByteSink2 output) {
        if (bitmap == null) {
            writeEmptyImage(output);
            return;
        }

        BitmapCompressor compressor = null;
        StreamOutputAdapter adapter = null;
        // Any exception while encoding is rethrown unchecked, so the caller learns the write failed.
        try {
            adapter = new StreamOutputAdapter(output);
            compressor = new BitmapCompressor();
            compressor.setOutput(adapter);
            compressor.encode(bitmap);
            compressor.finish();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (adapter != null) {
                try {
                    adapter.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    adapter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void writePng(Bitmap bitmap, OutputStream output) throws IOException {
        if (bitmap != null) {
            // Uses quality 100; Android ignores the quality setting for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        } else {
            byte[] noImageData = ImageFormats.getNoImageBytes();
            output.write(noImageData);
        }
    }

    public static void writeJpeg(Bitmap bitmap, OutputStream output, int quality) throws IOException {
        if (bitmap != null) {
            // quality is passed straight to Bitmap.compress, which expects a value from 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        } else {
            byte[] noImageData = ImageFormats.getNoImageBytes();
            output.write(noImageData);
        }
    }

    public static void writeBitmapViaHelper(Bitmap bitmap, ByteSink2 output) {
        if (bitmap != null) {
            BmpEncoder encoder = new BmpEncoder();
            try {
                encoder.setOutput(output);
                encoder.encode(bitmap);
            } catch (Exception e) {
                // encoding errors are passed to the caller
                throw new RuntimeException(e);
            } finally {
                // Flushes the encoder even when encode throws; the sink itself is not closed here.
                encoder.flush();
            }
        } else {
            writeEmptyImage(output);
        }
    }

    /**
     * Width, height and format are passed to ImageEncoder2 unchecked.
     */
    public static void writeEncodedImage(BitmapImage image, ByteSink2 output, int width, int height, byte format) {
        ImageEncoder2 encoder = new ImageEncoder2();
        encoder.encode(image, output, width, height, format);
    }
}
