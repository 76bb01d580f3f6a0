/*
 * Base for image handlers that accept only the formats a subclass allows through isAllowedFormat.
 * An image in a format that is not allowed is re-saved: format 9 becomes format 6 when 6 is
 * allowed, and anything else goes through saveWithQuality at the configured quality. Each such
 * conversion sends a warning to the ErrorListener under the constructor's category. cropImage and
 * ensureSupported both route through convertImage.
 */
package app.core;

public abstract class ImageProcessor2 {

    /**
     * The constructor always replaces this initial 95.
     */
    private int quality = 95;
    private ErrorListener logger;
    private int logCategory;

    protected ImageProcessor2(int imageQuality, ErrorListener logger, int logCategory) {
        super();
        this.quality = imageQuality;
        this.logger = logger;
        this.logCategory = logCategory;
    }

    abstract boolean isAllowedFormat(int format);

    final byte[] convertImage(BitmapImage image) {
        Buffer2 output = new Buffer2();
        // Allowed formats are still re-saved in their own format, not passed through byte for
        // byte.
        if (isAllowedFormat(image.getFormat())) {
            image.saveAs(output, image.getFormat());
        } else if (image.getFormat() == 9 && isAllowedFormat(6)) {
            image.saveAs(output, 6);
            logger.onMessage(2, logCategory, "GIF images are not supported, image converted to PNG");
        } else {
            // Fallback for every remaining format; the logged name is "Unknown" for format 0.
            image.saveWithQuality(output, quality);

            String formatName = image.getFormat() == 0 ? "Unknown" : FileFormats.getExtension(image.getFormat());
            logger.onMessageWith(2, logCategory, "{0} images are not supported, image converted to JPEG", formatName);
        }
        return StreamUtil.toByteArray(output);
    }

    final byte[] cropImage(byte[] imageBytes, Insets cropInsets) {
        try {
            // When the insets are null or hasAny is false, the input is returned unchanged.
            if (cropInsets != null && cropInsets.hasAny()) {
                BitmapImage image = cropInsets.cropImage(imageBytes);
                try {
                    imageBytes = convertImage(image);
                } finally {
                    if (image != null) {
                        image.release();
                    }
                }
            }
        } catch (Exception ex) {
            logger.onMessage(2, logCategory, StringUtils2.format("Image cannot be cropped because: {0}", ex.getMessage()));
        }
        return imageBytes;
    }

    boolean isSupportedImage(byte[] data) {
        return isAllowedFormat(ImageFormats.detectFormat(data));
    }

    final byte[] ensureSupported(byte[] data) {
        // A failed decode replaces data with the no-image bytes, and the loop checks those on its
        // next pass. A successful conversion returns at once without a recheck.
        while (!isSupportedImage(data)) {
            try {
                BitmapImage image = new BitmapImage(data);
                try {
                    return convertImage(image);
                } finally {
                    image.release();
                }
            } catch (Exception ignored) {
                data = ImageFormats.getNoImageBytes();
            }
        }

        return data;

    }
}
