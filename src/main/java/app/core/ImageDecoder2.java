/*
 * Turns the bytes of a ByteSink2 into an Android Bitmap, choosing one of three decoders from the
 * value getMaxBitmapSize returns. Every decoding path puts the sink back at the position it had
 * before the call. A thrown failure is rethrown as a BitmapCreationException carrying its message.
 */
package app.core;

import android.graphics.Bitmap;

import java.io.IOException;

public final class ImageDecoder2 extends ChainedBitmapReader {

    /**
     * Returns null for a null or empty sink. The value 8 selects the TIFF decoder, 9 selects the
     * GIF decoder, and any other value is passed on to BitmapDecoder; a null value fails inside
     * the try and is reported like any other error.
     */
    @Override
    protected final Bitmap readBitmap(ByteSink2 pclXlReader, ImageRequestBuilder.ImageDecodeOptionsBuilder imageDecodeOptions) {
        Bitmap bitmap = null;
        if (!(pclXlReader == null || pclXlReader.getLength() == 0)) {
            Integer maxBitmapSize = imageDecodeOptions.getMaxBitmapSize();
            long position = pclXlReader.getPosition();
            Throwable error = null;
            try {
                if (maxBitmapSize.intValue() == 8) {
                    bitmap = decodeWithStreamDecoder(pclXlReader);
                } else if (maxBitmapSize == 9) {
                    bitmap = decodeGif(pclXlReader);
                } else {
                    bitmap = ImageDecoder2.decodeWithDecoder(pclXlReader, maxBitmapSize);
                }
            } catch (Throwable throwable) {
                error = throwable;
            }
            // The position is restored even after a throw, before the exception is rethrown.
            pclXlReader.seek(position);
            if (bitmap == null && error != null) {
                throw new BitmapCreationException(error.getMessage());
            }
        }
        return bitmap;
    }

    /**
     * Decodes from the sink's current position, unlike the two decoders below, which start at
     * offset 0.
     */
    private static Bitmap decodeWithDecoder(ByteSink2 inputStream, Integer maxBitmapSize) throws IOException {
        long position = inputStream.getPosition();
        BitmapDecoder decoder = new BitmapDecoder(inputStream, maxBitmapSize);
        try {
            return decoder.decode();
        } finally {
            inputStream.seek(position);
        }
    }

    /**
     * A missing first frame raises IllegalStateException, which readBitmap turns into a
     * BitmapCreationException.
     */
    private static Bitmap decodeGif(ByteSink2 stream) {
        long position = 0;
        try {
            position = stream.getPosition();
            stream.seek(0);
            GifDecoder decoder = new GifDecoder();
            decoder.read(new StreamAdapter(stream));
            Bitmap bitmap = decoder.getFrame(0);
            if (bitmap != null) {
                return bitmap;
            }
            throw new IllegalStateException("GifDecoder didn't manage to read this image, try Android's native decoder.");
        } finally {
            stream.seek(position);
        }
    }

    private static Bitmap decodeWithStreamDecoder(ByteSink2 tiffImageByteSink) throws IOException {
        long position = 0;
        try {
            position = tiffImageByteSink.getPosition();
            tiffImageByteSink.seek(0);
            TiffImageDecoder tiffImageDecoder = new TiffImageDecoder();
            tiffImageDecoder.decode(tiffImageByteSink);
            return tiffImageDecoder.toBitmap();
        } finally {
            tiffImageByteSink.seek(position);
        }
    }
}
