/*
 * Reads a frame record from the loader's reader and decodes its image on demand. init reads the
 * fixed header fields in order and remembers the stream position where the image data starts.
 * getPixels decodes once on its first call: it seeks to that position, reads either a 32-bit
 * top-down or bottom-up pixel block or a block converted through ImageFormats, and may scale
 * alpha. The result is re-encoded to bytes and cached, including a null result.
 */
package app.core;

final class FrameDecoder extends AbstractLoader {
    private Rectangle previewBounds;
    private Rectangle bounds;
    private FloatMatrix colorModel;
    private byte disposal;
    private int compression;
    private int dataSize;
    private int stride;
    private long dataOffset;
    private byte[] encoded;
    private boolean initialized;

    // Undoes premultiplied alpha on one channel, clamped to 255.
    private static byte scaleChannel2(byte value, float scale) {
        // Divides a premultiplied channel by alpha over 255; for example 100 at alpha 128 gives
        // 100 / 0.502, which is 199, while 200 gives 398, clamped to 255.
        return (byte) Math.min((int) ((value & 255) / scale), 255);
    }

    private static void applyAlpha2(BitmapImage image, byte alpha) {
        ColorTransform2 matrix = new ColorTransform2();
        // Only the alpha-to-alpha element of the colour matrix is set, so applying it scales each
        // pixel's alpha by the given byte over 255.
        matrix.setElement(3, 3, (alpha & 255) / 255.0f);
        ImageEffects filter = new ImageEffects();
        filter.applyColorMatrix(matrix);
        image.applyFilter(filter);
    }

    private BitmapImage readCompressed2() {
        // The start position is saved so that stride can be applied from the beginning of the info
        // header.
        int imageOffset = (int) getReader().getStream().getPosition();
        InfoHeader header = AbstractBlock.readInfoHeader(getReader());
        if (!isValidHeader2(header, this.dataSize)) {
            return null;
        }
        // Pixel data starts stride bytes after the header start, not directly after the header
        // that was just read.
        getReader().getStream().seek(imageOffset + this.stride);
        // A positive height means rows are stored bottom to top, following the usual bitmap rule;
        // a negative height means top to bottom.
        boolean bottomUp = header.getHeight() > 0;
        int imageHeight = Math.abs(header.getHeight());
        BitmapImage result = new BitmapImage(header.getWidth(), imageHeight);
        ImagePixels dest = result.toPixmap();
        for (int y = 0; y < imageHeight; y++) {
            for (int x = 0; x < header.getWidth(); x++) {
                byte blue = getReader().readByte();
                byte green = getReader().readByte();
                byte red = getReader().readByte();
                byte alpha = getReader().readByte();
                int a = alpha & 255;
                byte red2 = red;
                byte green2 = green;
                byte blue2 = blue;
                // A zero alpha skips the division, which avoids dividing by zero and leaves the
                // colour bytes as stored.
                if (a > 0) {
                    float scale = a / 255.0f;
                    blue2 = scaleChannel2(blue, scale);
                    green2 = scaleChannel2(green, scale);
                    red2 = scaleChannel2(red, scale);
                }
                // In a bottom-up image with height 3, source row 0 goes to destination row 2.
                dest.setPixel((bottomUp ? imageHeight - y - 1 : y) * header.getWidth() + x, (byte) a, red2, green2, blue2);
            }
        }
        dest.flush();
        return result;
    }

    private BitmapImage readUncompressed2() {
        return new BitmapImage(ImageFormats.convertToBmp(getReader(), this.stride, this.dataSize));
    }

    private BitmapImage readImage2() {
        // Only compression value 1 takes the raw 32-bit path; every other value goes through the
        // bitmap conversion.
        return this.compression == 1 ? readCompressed2() : readUncompressed2();
    }

    private byte[] decodeBytes2() {
        getReader().getStream().seek(this.dataOffset);
        BitmapImage decoded = readImage2();
        if (decoded == null) {
            if (decoded != null) {
                decoded.dispose();
            }
            return null;
        }
        try {
            // A byte of 255 would scale alpha by 1, so the filter is skipped in that case.
            if ((this.disposal & 255) != 255) {
                applyAlpha2(decoded, this.disposal);
            }
            // The image is saved to an in-memory buffer and copied out as bytes; the buffer and
            // the image are disposed both on success and when an exception is thrown.
            Buffer2 stream = new Buffer2();
            try {
                decoded.saveEncoded(stream);
                byte[] bytes = stream.toByteArray();
                stream.dispose();
                if (decoded != null) {
                    decoded.dispose();
                }
                return bytes;
            } catch (Throwable th) {
                stream.dispose();
                throw th;
            }
        } catch (Throwable th2) {
            if (decoded != null) {
                decoded.dispose();
            }
            throw th2;
        }
    }

    private static boolean isValidHeader2(InfoHeader info, int imageSize) {
        if (info.getBitCount() != 32) {
            return false;
        }
        if (info.getCompression() != 3 && info.getCompression() != 0) {
            return false;
        }
        int bi_width = info.getWidth();
        // Height Integer.MIN_VALUE is rejected because Math.abs cannot make it positive.
        if (bi_width < 0 || info.getHeight() == Integer.MIN_VALUE) {
            return false;
        }
        int bi_height = Math.abs(info.getHeight());
        int bi_sizeImage = imageSize;
        // The product is computed in long so large sizes do not wrap; for example a 10 by -5
        // header needs exactly 200 bytes.
        return (long) bi_sizeImage == (long) bi_width * (long) bi_height * 4L;
    }

    @Override
    protected final void init() {
        getReader().readBox();
        int left = getReader().readInt();
        int top = getReader().readInt();
        int right = getReader().readInt();
        int bottom = getReader().readInt();
        getReader().readByte();
        getReader().readByte();
        this.disposal = getReader().readByte();
        this.compression = getReader().readByte() & 255;
        int previewLeft = getReader().readInt();
        int previewTop = getReader().readInt();
        this.colorModel = getReader().readMatrix();
        getReader().readColorRgb();
        getReader().readInt();
        getReader().readInt();
        this.stride = getReader().readInt();
        getReader().readInt();
        this.dataSize = getReader().readInt();
        int previewWidth = getReader().readInt();
        int previewHeight = getReader().readInt();
        this.previewBounds = new Rectangle(previewLeft, previewTop, previewWidth, previewHeight);
        this.bounds = new Rectangle(left, top, right, bottom);
        // This position marks the start of the image data, and decodeBytes2 seeks back to it
        // later.
        this.dataOffset = getReader().getStream().getPosition();
    }

    public final FloatMatrix getColorModel() {
        return this.colorModel;
    }

    public final Rectangle getPreviewBounds() {
        return this.previewBounds;
    }

    public final Rectangle getBounds() {
        return this.bounds;
    }

    /**
     * The initialized flag is set even when decoding returns null, so a failed decode is not
     * retried.
     */
    public final byte[] getPixels() {
        if (!this.initialized) {
            this.encoded = decodeBytes2();
            this.initialized = true;
        }
        return this.encoded;
    }
}
