/*
 * Takes a one-time copy of a bitmap's pixel bytes, together with its size and row stride, for
 * later reading.
 */
package app.core;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public final class BitmapPixels2
{
    private final int width;
    private final int height;
    private final int stride;
    private final byte[] pixels;

    public BitmapPixels2(Bitmap bitmap)
    {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        // Rows are assumed to be packed at 4 bytes per pixel, with no padding.
        this.stride = bitmap.getWidth() * 4;

        this.pixels = copyPixels(bitmap, stride);
    }

    private static byte[] copyPixels(Bitmap bmp, int stride)
    {
        // The buffer is sized as stride × height so it holds the whole copy; its backing array is
        // returned as is.
        final ByteBuffer buffer = ByteBuffer.allocate(stride * bmp.getHeight());
        bmp.copyPixelsToBuffer(buffer);

        return buffer.array();
    }

    public final byte[] getPixels()
    {
        return pixels;
    }

    public final int getHeight()
    {
        return height;
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getStride()
    {
        return stride;
    }
}
