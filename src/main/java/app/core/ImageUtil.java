package app.core;

/**
 * Questions asked of the bytes of an image file.
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    /** The pixel size and resolution of the image, read from its header. */
    public static PageBox readSize(byte[] imageBytes) {
        return ImageFormats.readImageInfo(imageBytes);
    }

    /** True when there is no image: null or no bytes. */
    public static boolean isEmptyImage(byte[] imageBytes) {
        return imageBytes == null || imageBytes.length == 0;
    }
}
