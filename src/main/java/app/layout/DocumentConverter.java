package app.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.core.BitmapImage;
import app.core.Color2;

import java.io.ByteArrayOutputStream;

/**
 * A bitmap, as System.Drawing.Bitmap: pixels held in an ARGB_8888 android.graphics.Bitmap, made
 * blank at a size, decoded from an image file or scaled from another bitmap, and saved as PNG,
 * JPEG or BMP. A bitmap made with a pixel format without alpha keeps its pixels opaque.
 */
public class DocumentConverter extends ConverterFactory {

    private Bitmap bitmap;

    private int pixelFormat;

    /**
     * The file format the bitmap was decoded from (5 JPEG, 6 PNG, 7 TIFF, 66 GIF, 67 BMP), 0 for a
     * bitmap made in memory.
     */
    private int rawFormat;

    /**
     * A transparent bitmap of 32 bits ARGB.
     */
    public DocumentConverter(int width, int height) {
        this(width, height, PIXEL_FORMAT_32BPP_ARGB);
    }

    /**
     * A blank bitmap reporting pixelFormat; without alpha in the format it starts opaque black.
     */
    public DocumentConverter(int width, int height, int pixelFormat) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Parameter is not valid.");
        }
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.pixelFormat = pixelFormat;
        if (!isAlphaFormat(pixelFormat)) {
            this.bitmap.eraseColor(0xFF000000);
        }
    }

    /**
     * Decodes the image file held from the position of stream to its end.
     */
    public DocumentConverter(ByteStream stream) {
        byte[] data = readToEnd(stream);
        this.rawFormat = detectFormat(data);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (decoded == null) {
            // formats the platform decoder does not read (TIFF ...) go through the core decoder
            try {
                BitmapImage image = new BitmapImage(data);
                decoded = image.getBitmap();
                setResolution(image.getHorizontalDpi(), image.getVerticalDpi());
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("Parameter is not valid.", e);
            }
            if (decoded == null) {
                throw new IllegalArgumentException("Parameter is not valid.");
            }
        }
        this.bitmap = decoded;
        this.pixelFormat = decoded.hasAlpha() ? PIXEL_FORMAT_32BPP_ARGB : PIXEL_FORMAT_32BPP_RGB;
    }

    /**
     * A copy of source scaled to width by height pixels, with its resolution.
     */
    public DocumentConverter(ConverterFactory source, int width, int height) {
        if (!(source instanceof DocumentConverter)) {
            throw new IllegalArgumentException("source");
        }
        DocumentConverter bitmapSource = (DocumentConverter) source;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmapSource.bitmap, width, height, true);
        if (scaled == bitmapSource.bitmap || !scaled.isMutable() || scaled.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap copy = scaled.copy(Bitmap.Config.ARGB_8888, true);
            if (scaled != bitmapSource.bitmap) {
                scaled.recycle();
            }
            scaled = copy;
        }
        this.bitmap = scaled;
        this.pixelFormat = bitmapSource.pixelFormat;
        setResolution(source.getHorizontalResolution(), source.getVerticalResolution());
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getPixelFormat() {
        return pixelFormat;
    }

    public int getRawFormat() {
        return rawFormat;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Color2 getPixel(int x, int y) {
        return new Color2(bitmap.getPixel(x, y));
    }

    public void setPixel(int x, int y, Color2 color) {
        prepare();
        int argb = color.getArgb();
        if (!isAlphaFormat(pixelFormat)) {
            argb |= 0xFF000000;
        }
        bitmap.setPixel(x, y, argb);
    }

    /**
     * The pixels as ARGB values, row by row from the top.
     */
    public int[] getArgbPixels() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /**
     * Makes the pixels writable: a bitmap decoded immutable is replaced by a mutable copy.
     */
    public void prepare() {
        if (!bitmap.isMutable()) {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = copy;
        }
    }

    /**
     * Draws source unscaled with its top-left corner at x, y, blending by its alpha.
     */
    public void drawImage(ConverterFactory source, int x, int y) {
        if (!(source instanceof DocumentConverter)) {
            throw new IllegalArgumentException("source");
        }
        prepare();
        Bitmap from = ((DocumentConverter) source).bitmap;
        new Canvas(bitmap).drawBitmap(from, null, new Rect(x, y, x + from.getWidth(), y + from.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
    }

    @Override
    public void save(ByteStream stream, int imageFormat) {
        save(stream, imageFormat, 80);
    }

    /**
     * Encodes as 5 JPEG (at quality 0 to 100), 6 PNG or 67 BMP (32 bits); other formats throw.
     */
    public void save(ByteStream stream, int imageFormat, int quality) {
        byte[] encoded;
        switch (imageFormat) {
            case FORMAT_JPEG:
                encoded = compress(Bitmap.CompressFormat.JPEG, quality);
                break;
            case FORMAT_PNG:
                encoded = compress(Bitmap.CompressFormat.PNG, 100);
                break;
            case FORMAT_BMP:
                encoded = encodeBmp();
                break;
            default:
                throw new IllegalStateException("Cannot save in this image format.");
        }
        stream.write(encoded, 0, encoded.length);
    }

    private byte[] compress(Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(format, quality, out)) {
            throw new IllegalStateException("The image could not be encoded.");
        }
        return out.toByteArray();
    }

    /**
     * A BITMAPFILEHEADER, a 40-byte BITMAPINFOHEADER and 32-bit BGRA rows from the bottom, with the
     * resolution in pixels per metre.
     */
    private byte[] encodeBmp() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int imageSize = width * height * 4;
        byte[] bmp = new byte[14 + 40 + imageSize];
        bmp[0] = 'B';
        bmp[1] = 'M';
        putInt(bmp, 2, bmp.length);
        putInt(bmp, 10, 14 + 40);
        putInt(bmp, 14, 40);
        putInt(bmp, 18, width);
        putInt(bmp, 22, height);
        bmp[26] = 1;
        bmp[28] = 32;
        putInt(bmp, 34, imageSize);
        putInt(bmp, 38, Math.round(getHorizontalResolution() / 0.0254f));
        putInt(bmp, 42, Math.round(getVerticalResolution() / 0.0254f));
        int[] pixels = getArgbPixels();
        int pos = 54;
        for (int row = height - 1; row >= 0; row--) {
            for (int col = 0; col < width; col++) {
                int argb = pixels[row * width + col];
                bmp[pos++] = (byte) argb;
                bmp[pos++] = (byte) (argb >> 8);
                bmp[pos++] = (byte) (argb >> 16);
                bmp[pos++] = (byte) (argb >>> 24);
            }
        }
        return bmp;
    }

    private static void putInt(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
        data[offset + 2] = (byte) (value >> 16);
        data[offset + 3] = (byte) (value >>> 24);
    }

    private static byte[] readToEnd(ByteStream stream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int count;
        while ((count = stream.read(chunk, 0, chunk.length)) > 0) {
            out.write(chunk, 0, count);
        }
        return out.toByteArray();
    }

    private static int detectFormat(byte[] data) {
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) {
            return FORMAT_JPEG;
        }
        if (data.length >= 4 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return FORMAT_PNG;
        }
        if (data.length >= 2 && data[0] == 'B' && data[1] == 'M') {
            return FORMAT_BMP;
        }
        if (data.length >= 4 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8') {
            return FORMAT_GIF;
        }
        if (data.length >= 4 && ((data[0] == 'I' && data[1] == 'I' && data[2] == 42 && data[3] == 0)
                || (data[0] == 'M' && data[1] == 'M' && data[2] == 0 && data[3] == 42))) {
            return FORMAT_TIFF;
        }
        return 0;
    }

    /**
     * Recycles the pixels; the bitmap is not used afterwards. Calling it again does nothing.
     */
    @Override
    public void dispose() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
