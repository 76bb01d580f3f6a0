package app.core;

/**
 * The options of a PostScript output ({@link PostScriptWriter2}, {@link ProcessorCache}): the
 * JPEG quality of the images it embeds (0 to 100, default 95) and their colour mode (as
 * {@link ImageEncodeOptions#setColorMode(int)}: 0 keeps the image colours, other values CMYK).
 */
public final class ErrorException {
    private final int quality = 95;
    private final int mode = 0;

    /** The JPEG quality of embedded images, 0 to 100. */
    public final int getHeight() {
        return quality;
    }

    /** The colour mode of embedded images. */
    public final int getMode() {
        return mode;
    }
}
