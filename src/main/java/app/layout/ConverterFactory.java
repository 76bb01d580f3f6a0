package app.layout;

/**
 * A raster image, as System.Drawing.Image: a size in pixels, a resolution in dots per inch and a
 * pixel format, and saving in a file format. DocumentConverter is the bitmap that holds the
 * pixels.
 *
 * <p>Pixel formats use the GDI+ numbering: bits 8-15 are the bits per pixel, 0x10000 marks an
 * indexed (palette) format and 0x40000 a format with an alpha channel, e.g. 2498570 (0x26200A)
 * 32 bits ARGB, 139273 (0x22009) 32 bits RGB, 137224 (0x21808) 24 bits RGB. File formats are
 * numbered 5 JPEG, 6 PNG, 7 TIFF, 66 GIF, 67 BMP.</p>
 */
public abstract class ConverterFactory implements ImageAccess, AutoCloseable {

    public static final int PIXEL_FORMAT_24BPP_RGB = 137224;

    public static final int PIXEL_FORMAT_32BPP_RGB = 139273;

    public static final int PIXEL_FORMAT_32BPP_ARGB = 2498570;

    public static final int FORMAT_JPEG = 5;

    public static final int FORMAT_PNG = 6;

    public static final int FORMAT_TIFF = 7;

    public static final int FORMAT_GIF = 66;

    public static final int FORMAT_BMP = 67;

    private float horizontalResolution = 96f;

    private float verticalResolution = 96f;

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * The GDI+ pixel format code of the pixels.
     */
    public abstract int getPixelFormat();

    /**
     * Encodes the image into stream in a file format (5 JPEG, 6 PNG, 67 BMP).
     */
    public abstract void save(ByteStream stream, int imageFormat);

    /**
     * Makes what was drawn on the image final (Graphics.Flush). Drawing goes straight into the
     * pixels here, so nothing is pending.
     */
    public void flush() {
    }

    public IntSize getSize() {
        return new IntSize(getWidth(), getHeight());
    }

    public float getHorizontalResolution() {
        return horizontalResolution;
    }

    public float getVerticalResolution() {
        return verticalResolution;
    }

    public void setResolution(float horizontal, float vertical) {
        this.horizontalResolution = horizontal;
        this.verticalResolution = vertical;
    }

    /**
     * Same as dispose: the image is not used afterwards.
     */
    public void release() {
        dispose();
    }

    /**
     * Same as dispose.
     */
    @Override
    public void close() {
        dispose();
    }

    /**
     * Decodes an image file (PNG, JPEG, BMP, GIF, TIFF ...) from the position of stream to its end,
     * as Image.FromStream.
     */
    public static ConverterFactory load(ByteStream stream) {
        return new DocumentConverter(stream);
    }

    /**
     * Same as load.
     */
    public static ConverterFactory parse(ByteStream stream) {
        return load(stream);
    }

    /**
     * Same as load.
     */
    public static ConverterFactory create(ByteStream stream) {
        return load(stream);
    }

    /**
     * True for pixel formats with an alpha channel (flag 0x40000).
     */
    public static boolean isAlphaFormat(int pixelFormat) {
        return (pixelFormat & 0x40000) != 0;
    }

    /**
     * The bits per pixel of a pixel format: 32 for 2498570, 24 for 137224.
     */
    public static int bitsPerPixel(int pixelFormat) {
        return (pixelFormat >> 8) & 0xff;
    }
}
