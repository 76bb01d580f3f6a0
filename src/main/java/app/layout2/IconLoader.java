/*
 * Holds one image for a document. setData turns incoming bytes into stored image bytes in the
 * DataStore, choosing between the decoder, picture rendering, .ico extraction and normalization by
 * the format of the bytes. Readers then get the stored bytes or a lazily measured PageMetrics.
 * When nothing is stored, they get bytes read from the source's named file, or a no-image
 * placeholder. Each setData and release clears the cached metrics, so they are measured again from
 * the new data. tryLoad can also write each accepted input into a shared cache directory, named
 * with a counter shared by all loaders.
 */
package app.layout2;

import android.graphics.Bitmap;

import java.util.Objects;

final class IconLoader {
    private Document context;
    /**
     * Measured from the stored bytes by getImage. It is null until first asked for, and again
     * after each setData or release.
     */
    private PageMetrics cachedImage;
    private DataStore source;
    private ImageFilter decoder;
    /**
     * Directory for the copies tryLoad writes; when null, nothing is cached. It is static, so it
     * applies to every loader.
     */
    private static String cacheDir;
    /**
     * Last number handed out by nextFileId. It is shared by all loaders and is never reset here.
     */
    private static int fileCounter;

    IconLoader(Document context, DataStore source, ImageFilter decoder) {
        this.context = context;
        this.source = source;
        this.decoder = decoder;
    }

    /**
     * Walks the .ico directory to the requested entry and returns its bytes. PNG entries come back
     * as stored, and other entries are converted from their BMP data with the entry's width and
     * height. An out-of-range index, such as 3 when there are 2 images, throws
     * IllegalArgumentException naming the count.
     */
    private static byte[] extractIcoImage(app.core.ByteSink2 stream, int index) {
        app.core.DataReader reader = new app.core.DataReader(stream);
        // These are the reserved and type fields of the header; only the image count after them is
        // used.
        reader.readUShort();
        reader.readUShort();
        int imageCount = reader.readUShort() & '\uffff';
        if (index >= 0 && index < imageCount) {
            for (int i = 0; i < imageCount; ++i) {
                int w = reader.readByte() & 255;
                // A stored width or height of 0 stands for 256.
                w = w == 0 ? 256 : w;
                int h = reader.readByte() & 255;
                h = h == 0 ? 256 : h;
                // Colour count, reserved, planes and bit count are read and discarded. They must
                // still be consumed, because each directory entry is 16 bytes and the size and
                // offset come last.
                reader.readByte();
                reader.readByte();
                reader.readUShort();
                reader.readUShort();
                // The size and offset are unsigned 32-bit values, and the mask keeps values of
                // 2^31 and above from turning negative.
                int length = (int) (reader.readInt32() & 0xffffffffL);
                long pointer = reader.readInt32() & 0xffffffffL;
                if (i == index) {
                    byte[] data = new byte[length];
                    // Remembers where directory reading stopped before jumping to the image data.
                    long position = stream.getPosition();
                    stream.seek(pointer);
                    reader.read(data, 0, length);
                    if (imageCount > 1 && position != pointer) {
                        stream.seek(pointer);
                    } else {
                        stream.seek(position);
                    }

                    return app.core.ImageFormats.isPngBytes(data) ? data : app.core.ImageFormats.convertToBmpPart(reader, length, w, h);
                }
            }

            throw new IllegalStateException("Couldn't extract BMP/PNG image from .ico file.");
        } else {
            throw new IllegalArgumentException("Couldn't extract image with index " + index + " from .ico file, because it contains only " + imageCount + " image(s).");
        }
    }

    // Renders picture data to an image; a file carries a 512-byte header first.
    private byte[] renderBytes(byte[] data, boolean skipHeader) {
        // The data must be at least 512 bytes long here, since a shorter array gives a negative
        // array size and throws. For example, a 600-byte file leaves 88 bytes to decode.
        if (skipHeader) {
            byte[] trimmed = new byte[data.length - 512];
            app.core.ArrayUtils.copy(data, 512, trimmed, 0, trimmed.length);
            data = trimmed;
        }

        // decode yields the drawing content as the first element and its bounds as the second.
        app.core.ResourcePair result = (new app.core.Document2(this.context.getSettings())).decode(data);
        // Rendered as PNG (image type 6, save format 101).
        ImageSaveOptions saveOptions = new ImageSaveOptions(101);
        app.core.Options shapes = new app.core.Options();
        shapes.setTransform(new app.core.FloatMatrix());
        // Shifts the drawing so the top-left of its bounds lands at the origin, matching the
        // output size taken from those bounds.
        shapes.getTransform().translate(-result.getSecond().getLeft(), -result.getSecond().getTop(), 1);
        shapes.add(result.getFirst());
        app.core.Buffer2 output = new app.core.Buffer2();

        byte[] bytes;
        try {
            ImageWriter.write(shapes, result.getSecond().getSize(), output, saveOptions, null, this.context.getSettings());
            bytes = app.core.StreamUtil.toByteArray(output);
        } finally {
            output.close();
        }

        return bytes;
    }

    private void saveToCache(byte[] imageBytes) {
        try {
            if (!new java.io.File(cacheDir).exists()) {
                new java.io.File(cacheDir).mkdirs();
            }

            // The file is named cacheDir, separator, the document's file name, the next counter
            // value, then the extension of the detected format, joined with dots.
            app.core.ByteSink2 outputStream = app.core.FileStreams.create(cacheDir + app.core.PathUtils.separatorChar + app.core.PathUtils.getFileName(this.context.getFileName()) + "." + nextFileId() + "." + app.core.FileFormats.getExtension(app.core.ImageFormats.detectFormat(imageBytes)));

            try {
                outputStream.write(imageBytes, 0, imageBytes.length);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (Exception ignored) {
            // Caching is best-effort.
        }

    }

    static int readIconCount(byte[] icoData) {
        app.core.ImageFormats.isIco(icoData);
        // Reads the count as little-endian from bytes 4 and 5. For example, bytes 2 and 1 give 2 +
        // 256 = 258. Arrays shorter than 6 bytes throw ArrayIndexOutOfBoundsException.
        return (icoData[4] & 255) + ((icoData[5] & 255) << 8);
    }

    private byte[] loadFallback() {
        byte[] data = this.loadFromDisk();
        // Used by getData when nothing is stored: the named file first, then the placeholder.
        return data != null ? data : app.core.ImageFormats.getNoImageBytes();
    }

    private static int nextFileId() {
        // Pre-increment, so the first id handed out is 1.
        return ++fileCounter;
    }

    private boolean canDecode(byte[] data) {
        // All three must hold: the data is non-empty, a decoder is present and the bytes are
        // decodable.
        return app.core.ArrayOps.isNotEmpty(data) && this.decoder != null && app.core.ImageFormats.isDecodable(data);
    }

    /**
     * Returns null for null input. Otherwise it unwraps the payload header first. Formats accepted
     * by isKnownFormat get their EXIF orientation applied when present, and any other format is
     * converted to PNG.
     */
    static byte[] normalize(byte[] data) {
        if (data == null) {
            return null;
        } else {
            byte[] normalized = app.core.PayloadHeaderCodec.unwrap(data);
            int format = app.core.ImageFormats.detectFormat(normalized);
            if (isKnownFormat(format)) {
                if (app.core.ImageFormats.hasOrientation(normalized)) {
                    normalized = app.core.ImageFormats.applyOrientation(normalized, app.core.ImageFormats.getExifOrientation(normalized));
                }
            } else {
                normalized = app.core.ImageFormats.convertToPng(normalized);
            }

            return normalized;
        }
    }

    /**
     * Checks the entry's data range before reading. The in-memory stream is closed even when
     * extraction throws.
     */
    static byte[] extractImage(byte[] icoData, int index) {
        checkIcoEntry(icoData, index);
        app.core.Buffer2 stream = new app.core.Buffer2(icoData);

        byte[] image;
        try {
            image = extractIcoImage(stream, index);
        } finally {
            stream.close();
        }

        return image;
    }

    // The directory entry's image data must lie within the .ico data.
    private static void checkIcoEntry(byte[] icoData, int index) {
        // Returns quietly for null or short data, a negative index or an out-of-range entry,
        // leaving those cases to the reading that follows.
        if (icoData == null || icoData.length < 6 || index < 0) {
            return;
        }

        int imageCount = (icoData[4] & 255) + ((icoData[5] & 255) << 8);
        // Entries are 16 bytes each and follow the 6-byte header. For index 1 the entry starts at
        // 22, with its length at 30 and its offset at 34.
        int entry = 6 + 16 * index;
        if (index >= imageCount || icoData.length < entry + 16) {
            return;
        }

        long length = readUInt32(icoData, entry + 8);
        long pointer = readUInt32(icoData, entry + 12);
        // The values are longs, so adding two unsigned 32-bit values cannot overflow.
        if (pointer + length > icoData.length) {
            throw new IllegalStateException("Couldn't extract BMP/PNG image from .ico file.");
        }
    }

    private static long readUInt32(byte[] data, int offset) {
        // Little-endian unsigned read. The 255L masks keep sign bits out, so the bytes FF 00 00 00
        // give 255.
        return (data[offset] & 255L) | ((data[offset + 1] & 255L) << 8) | ((data[offset + 2] & 255L) << 16) | ((data[offset + 3] & 255L) << 24);
    }

    private static boolean isKnownFormat(int format) {
        return format == 2 || format == 3 || format == 4 || format == 5 || format == 6 || format == 44;
    }

    final byte[] getBytes() {
        return this.source.getData();
    }

    final PageMetrics getImage() {
        if (this.cachedImage == null) {
            // An image that only has a file name measures as 0 by 0, and the file is not read.
            this.cachedImage = this.isLocal() ? new PageMetrics(app.core.ImageFormats.readImageInfo(this.getBytes())) : new PageMetrics(0, 0);
        }

        return this.cachedImage;
    }

    final String getPath() {
        return this.source.getName();
    }

    final boolean isAvailable() {
        // True when bytes are stored or a file name is set.
        return this.isLocal() || this.isFilePresent();
    }

    final boolean isFilePresent() {
        return app.core.StringUtils3.isNotEmpty(this.source.getName());
    }

    final boolean isFileOnly() {
        // True when there is a name but no stored bytes.
        return this.isFilePresent() && !this.isLocal();
    }

    /**
     * The bitmap is encoded into a buffer and passed through readFrom, so it goes through the same
     * format dispatch as raw bytes. A null image throws NullPointerException with the message
     * "image".
     */
    final void setImage(Bitmap image) {
        Objects.requireNonNull(image, "image");
        app.core.Buffer2 stream = new app.core.Buffer2();

        try {
            app.core.BitmapImage.saveBitmap(image, stream);
            this.readFrom(stream);
        } finally {
            stream.close();
        }

    }

    final void setData(byte[] iconBytes) {
        this.cachedImage = null;
        // The order of the tests matters: the decoder takes precedence over every other format.
        // Null or empty input clears the stored data. Only the first image of an .ico file is
        // kept.
        if (!app.core.ArrayOps.isNotEmpty(iconBytes)) {
            this.source.setData(null);
        } else if (this.canDecode(iconBytes)) {
            // Decodable data is re-encoded in output format 2, with no target size and no crop.
            this.source.setData(this.decodeWith(iconBytes, null, null, 2));
        } else if (app.core.ImageFormats.isPictData(iconBytes)) {
            this.source.setData(this.renderBytes(iconBytes, false));
        } else if (app.core.ImageFormats.isPictFile(iconBytes)) {
            this.source.setData(this.renderBytes(iconBytes, true));
        } else if (app.core.ImageFormats.isIco(iconBytes)) {
            this.source.setData(extractImage(iconBytes, 0));
        } else {
            this.source.setData(normalize(iconBytes));
        }

    }

    /**
     * Drops what the loader measured from the data it held (the image size), as setData does, so a
     * copy that takes other data measures it again.
     */
    final void release() {
        this.cachedImage = null;
    }

    final void setSource(String path) {
        this.source.setName(path);
    }

    final byte[] getData() {
        byte[] bytes = this.getBytes();
        // Stored bytes are returned when non-empty; otherwise the named file is read, and failing
        // that the placeholder is used.
        return app.core.ArrayOps.isNotEmpty(bytes) ? bytes : this.loadFallback();
    }

    final boolean tryLoad(byte[] data) {
        boolean success = false;

        try {
            // Caching happens before conversion, so the cache holds the raw input. saveToCache
            // swallows its own errors, so a false result comes from setData failing.
            if (cacheDir != null) {
                this.saveToCache(data);
            }

            this.setData(data);
            success = true;
        } catch (Exception ignored) {
        }

        return success;
    }

    final byte[] decodeWith(byte[] data, DoublePair targetDimensions, DoublePair cropArea, int outputFormat) {
        // Needs a decoder: setData checks for one through canDecode, but a direct call with none
        // throws NullPointerException.
        return this.decoder.apply(data, this.context, targetDimensions, cropArea, outputFormat);
    }

    final int getSize() {
        // Returns the detected format code of the stored bytes. With only a name, it returns a
        // hash of the name; with neither, it returns 0.
        if (this.isLocal()) {
            return app.core.ImageFormats.detectFormat(this.getBytes());
        } else {
            return this.isFilePresent() && this.source.getName().length() > 0 ? app.core.ImageFormats.computeHash(this.source.getName()) : 0;
        }
    }

    final byte[] loadFromDisk() {
        return ResourceLoader.loadBytes(this.source.getName(), this.context);
    }

    final void readFrom(app.core.ByteSink2 stream) {
        Objects.requireNonNull(stream, "stream");
        // The stream is read fully into bytes, and a null stream throws NullPointerException.
        this.setData(app.core.StreamUtil.toByteArray(stream));
    }

    final boolean isLocal() {
        return this.source.isLoaded();
    }
}
