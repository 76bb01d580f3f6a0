package app.layout;

/**
 * The picture of a chart element's picture fill (Renderer.getFillFormat): the picture settings with
 * the image bytes (getImageSource, an ImageOptions such as SymbolEntry) and the pixel size of the
 * image. getImageInfo() hands out the fill itself, which answers getImageSize().
 */
class ImageFill {
    private ImageOptions imageSource;
    private IntSize imageSize = IntSize.empty();

    /** The picture settings holding the image bytes; null while the fill has no picture. */
    ImageOptions getImageSource() {
        return this.imageSource;
    }

    void setImageSource(ImageOptions imageSource) {
        this.imageSource = imageSource;
    }

    /** The information on the decoded image (this fill: see getImageSize). */
    ImageFill getImageInfo() {
        return this;
    }

    /** The image's size in pixels; empty while unknown. */
    IntSize getImageSize() {
        return this.imageSize;
    }

    void setImageSize(IntSize imageSize) {
        this.imageSize = imageSize == null ? IntSize.empty() : imageSize;
    }

    /** Whether both fills show the same picture (the same settings object and size). */
    boolean sameAs(ImageFill other) {
        if (other == null) {
            return false;
        }
        return this.imageSource == other.imageSource
                && this.imageSize.getWidth() == other.imageSize.getWidth()
                && this.imageSize.getHeight() == other.imageSize.getHeight();
    }
}
