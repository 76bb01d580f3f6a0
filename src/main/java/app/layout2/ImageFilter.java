package app.layout2;

/**
 * Converts picture data a document takes in (IconLoader) into the image format it keeps the
 * picture in. The format is an image type code as ImageFormats.detectFormat gives it (2 EMF,
 * 6 PNG, ...).
 */
interface ImageFilter {
    /**
     * The picture data converted to the given image type.
     *
     * @param data       the picture data as read
     * @param document   the document the picture goes into (fonts, base folder, warnings)
     * @param parentSize the size of the area the picture is laid out in, or null
     * @param size       the size the picture is shown at, or null for its own size
     * @param imageType  the image type code of the result
     */
    byte[] apply(byte[] data, Document document, DoublePair parentSize, DoublePair size, int imageType);
}
