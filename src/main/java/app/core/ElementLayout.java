package app.core;

/**
 * Options shared by the fixed-page writers (SVG, and the image writers built on them): the fonts,
 * the error listener, resolution and rendering quality, and where and how resources such as
 * images are saved.
 */
public abstract class ElementLayout {
    private final FontSource fonts;
    private ErrorListener errorListener = NoOpLogger.INSTANCE;
    private float resolution = 96f;
    private boolean antiAliasing;
    private int colorQuality = 95;
    private boolean transparent;
    private RenderSettings metrics;
    private Visitor handler;
    private String resourceFolder;
    private String baseUri;
    private boolean embedImages = true;
    private int textMode;
    private boolean indent;

    protected ElementLayout(FontSource fonts) {
        this.fonts = fonts;
    }

    /** The fonts text is drawn with. */
    public final FontSource getFonts() {
        return fonts;
    }

    public final ErrorListener getErrorListener() {
        return errorListener;
    }

    /** null selects the listener that ignores every message. */
    public final void setErrorListener(ErrorListener value) {
        errorListener = value != null ? value : NoOpLogger.INSTANCE;
    }

    /** Dots per inch of the output; 96 by default. */
    public final float getResolution() {
        return resolution;
    }

    public final void setResolution(float value) {
        resolution = value;
    }

    public final boolean isAntiAliasing() {
        return antiAliasing;
    }

    public final void setAntiAliasing(boolean value) {
        antiAliasing = value;
    }

    /** Quality of lossy image compression, 0 to 100. */
    public final int getColorQuality() {
        return colorQuality;
    }

    public final void setColorQuality(int value) {
        colorQuality = value;
    }

    public final boolean isTransparent() {
        return transparent;
    }

    public final void setTransparent(boolean value) {
        transparent = value;
    }

    /** The settings text is measured and laid out with; null when none were given. */
    public final RenderSettings getMetrics() {
        return metrics;
    }

    public final void setMetrics(RenderSettings value) {
        metrics = value;
    }

    /** Called for each resource before it is saved; may supply a stream or a file name. */
    public final Visitor getHandler() {
        return handler;
    }

    public final void setHandler(Visitor value) {
        handler = value;
    }

    /** The folder resources are saved in when no stream is supplied for them. */
    public final String getResourceFolder() {
        return resourceFolder;
    }

    public final void setResourceFolder(String value) {
        resourceFolder = value;
    }

    /** The URI resource file names are resolved against; null for bare names. */
    public final String getBaseUri() {
        return baseUri;
    }

    public final void setBaseUri(String value) {
        baseUri = value;
    }

    /** True (the default) to embed images as data URIs rather than save them as files. */
    public final boolean isEmbedImages() {
        return embedImages;
    }

    public final void setEmbedImages(boolean value) {
        embedImages = value;
    }

    /** How text is written: 0 as text with fonts, 1 with embedded fonts, 2 as glyph outlines. */
    public final int getTextMode() {
        return textMode;
    }

    public final void setTextMode(int value) {
        textMode = value;
    }

    /** True to indent the XML written. */
    public final boolean getWriterOptions() {
        return indent;
    }

    public final void setWriterOptions(boolean value) {
        indent = value;
    }
}
