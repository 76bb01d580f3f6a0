package app.layout;

/**
 * Makes the drawing surfaces the renderers draw into off screen. Kind 2 is a bitmap of width by
 * height pixels (a RasterCanvas, transparent to begin with) that is saved in imageFormat when it
 * is written out, draws with the settings given and looks its font names up through fonts.
 */
final class RendererFactory {

    /** The kind of surface that draws into a bitmap. */
    static final int KIND_IMAGE = 2;

    private RendererFactory() {
    }

    /**
     * A new surface of the kind asked for. The output stream and the content are those of the
     * vector surfaces (a metafile written as it is drawn, the shape it records); a bitmap surface
     * hands its image out through getImage instead, so it takes neither.
     */
    static Canvas2 create(int kind, int width, int height, int imageFormat, RenderSettings settings,
            ByteStream output, Object content, FontSubstitution fonts) {
        if (kind != KIND_IMAGE) {
            throw new IllegalArgumentException("Unsupported surface kind: " + kind);
        }
        return new RasterCanvas(Math.max(1, width), Math.max(1, height), imageFormat, settings, fonts);
    }
}
