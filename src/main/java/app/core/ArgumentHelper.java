package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Decodes JPEG-compressed strips and tiles (Compression 7): each is a JPEG stream, abbreviated
 * when the directory holds JPEGTables, in which case the tables are put in front of it. The
 * pixels come out as 8-bit RGB, or grey for one-sample images.
 */
public final class ArgumentHelper extends PredictorBase {
    @Override
    public final void decode(byte[] destination, int offset, int bitsPerPixel, int stride) throws IOException {
        byte[] strip = new byte[Math.max(length, 0)];
        input.seek(this.offset);
        input.readFully(strip, 0, strip.length);
        byte[] stream = withTables(directory != null ? directory.getJpegTables() : null, strip);
        Bitmap bitmap = BitmapFactory.decodeByteArray(stream, 0, stream.length);
        if (bitmap == null) {
            throw new IOException("Unable to decode the JPEG data of a TIFF strip.");
        }
        try {
            int rows = Math.min(tileHeight, bitmap.getHeight());
            int cols = Math.min(tileWidth, bitmap.getWidth());
            int bytesPerPixel = Math.max(1, bitsPerPixel / 8);
            for (int y = 0; y < rows; y++) {
                int at = offset + y * stride;
                for (int x = 0; x < cols; x++) {
                    int argb = bitmap.getPixel(x, y);
                    int p = at + x * bytesPerPixel;
                    if (bytesPerPixel < 3) {
                        destination[p] = (byte) (argb >> 16);
                    } else {
                        destination[p] = (byte) (argb >> 16);
                        destination[p + 1] = (byte) (argb >> 8);
                        destination[p + 2] = (byte) argb;
                    }
                }
            }
        } finally {
            bitmap.recycle();
        }
    }

    /** The tables' markers (without their end-of-image) followed by the strip's (without its start). */
    private static byte[] withTables(byte[] tables, byte[] strip) {
        if (tables == null || tables.length < 4) {
            return strip;
        }
        int tablesLength = tables.length;
        if ((tables[tablesLength - 2] & 0xFF) == 0xFF && (tables[tablesLength - 1] & 0xFF) == 0xD9) {
            tablesLength -= 2;
        }
        int skip = strip.length >= 2 && (strip[0] & 0xFF) == 0xFF && (strip[1] & 0xFF) == 0xD8 ? 2 : 0;
        byte[] joined = new byte[tablesLength + strip.length - skip];
        System.arraycopy(tables, 0, joined, 0, tablesLength);
        System.arraycopy(strip, skip, joined, tablesLength, strip.length - skip);
        return joined;
    }
}
