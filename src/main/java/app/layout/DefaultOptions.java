package app.layout;

/**
 * The output defaults of the drawing code: the image format a rendered image is saved in (PNG,
 * ConverterFactory's code 6, for every caller that asks for the default, PNG or image format), and
 * the options object a canvas or a page's render settings start from (create).
 */
final class DefaultOptions {
    /** The image format the options save in. */
    final int imageFormat;

    private DefaultOptions(int imageFormat) {
        this.imageFormat = imageFormat;
    }

    /** New options with the default image format. */
    static DefaultOptions create() {
        return new DefaultOptions(getDefault());
    }

    /** The default image format: PNG (lossless, keeps transparency). */
    static int getDefault() {
        return ConverterFactory.FORMAT_PNG;
    }

    /** The PNG format code. */
    static int getPngFormat() {
        return ConverterFactory.FORMAT_PNG;
    }

    /** The format images made while drawing (blurred shadows ...) are saved in: the default. */
    static int getImageFormat() {
        return getDefault();
    }

    /** Same as getDefault (PictureRecord's spelling). */
    static int get() {
        return getDefault();
    }
}
