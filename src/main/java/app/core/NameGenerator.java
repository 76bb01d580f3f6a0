package app.core;

import java.util.ArrayList;
import java.util.Map;

/**
 * The resource context of the SVG writer. It hands out the ids of the definitions the page content
 * refers to (clip paths, gradients, patterns, images), keeps the fonts and characters the text
 * uses, and writes all those definitions into the document's defs element when flushed. The page
 * writers ({@link SvgRenderer}, {@link SvgTextRenderer}, {@link SvgPaintWriter}) work through it.
 */
final class NameGenerator extends ResourceSaver {

    /** The message category of the SVG writer. */
    private static final int SVG_CATEGORY = 5;

    /** Id groups: each has its own prefix and counter. */
    static final int GROUP_CLIP = 1;
    static final int GROUP_GRADIENT = 5;
    static final int GROUP_IMAGE = 6;
    static final int GROUP_PATTERN = 7;

    private static final String[] PREFIXES = {"id", "clip", "id", "id", "id", "grad", "img", "pat"};

    private final PageOptions settings;
    private final RenderSettings renderSettings;
    private final int[] counters = new int[PREFIXES.length];
    private final NameIndex<PathSegments> clips;
    private final SvgPaintWriter paints;
    private final ArrayList<EmbeddedImage> images = new ArrayList<EmbeddedImage>();
    private final PathSerializer pathEncoder = new PathSerializer((byte) 0);

    /** Takes the image formats an SVG viewer shows: JPEG, PNG and GIF. */
    private static final class SvgImageFormats extends ImageProcessor2 {
        SvgImageFormats(int quality, ErrorListener logger) {
            super(quality, logger, SVG_CATEGORY);
        }

        @Override
        final boolean isAllowedFormat(int format) {
            return format == 5 || format == 6 || format == 9;
        }
    }

    NameGenerator(XmlWriter2 writer, PageOptions settings, RenderSettings renderSettings) {
        super(writer, settings, SVG_CATEGORY);
        this.settings = settings;
        this.renderSettings = renderSettings;
        this.clips = new NameIndex<PathSegments>(this, GROUP_CLIP);
        this.paints = new SvgPaintWriter(this, writer);
    }

    /** A new id in the group, e.g. "grad3" for the third gradient. */
    final String nextName(int groupId) {
        int group = groupId >= 0 && groupId < PREFIXES.length ? groupId : 0;
        counters[group]++;
        return PREFIXES[group] + counters[group];
    }

    /** The writer of the SVG document. */
    final XmlWriter2 getWriter() {
        return getOptions();
    }

    /** The SVG save options. */
    final PageOptions getSettings() {
        return settings;
    }

    /** The metafile drawing options given with the save options; may be null. */
    final RenderSettings getRenderSettings() {
        return renderSettings;
    }

    /** Makes the image converter ready before a texture brush is turned into an image. */
    final void prepareTexture() {
        getContext();
    }

    /** The id of the clip path definition for the outline; "" when there is no clip. */
    final String getClipId(PathSegments clip) {
        return clip == null ? "" : clips.nameFor(clip);
    }

    /** The value of a fill or stroke attribute for the paint: a colour, url(#id) or none. */
    final String getPaintId(Template paint) {
        return paints.paintReference(paint);
    }

    /** The id of the image definition made for the image bytes cut by the insets. */
    final String getImageId(byte[] data, Insets crop) {
        return encode(data, crop);
    }

    /** Records the characters the text draws with the font, for the font definitions. */
    final void registerText(String text, FontProgram font, boolean shaped) {
        if (text != null && font != null) {
            getFontEntry(font).getFontData().addChars(text);
        }
    }

    final void addWarning(int infoType, String message) {
        writeInfo(infoType, message);
    }

    /** Writes the definitions referred to so far into a defs element. */
    final void flush() {
        prepare();
    }

    @Override
    final void prepare() {
        XmlWriter2 writer = getWriter();
        writer.startElement("defs");
        for (Map.Entry<String, PathSegments> clip : clips) {
            writer.startElement("clipPath");
            writer.setAttribute("id", clip.getKey());
            writer.startElement("path");
            writer.setAttribute("d", pathEncoder.serialize(clip.getValue()));
            writer.endElement();
            writer.endElement();
        }
        paints.writeAllDefinitions();
        for (EmbeddedImage image : images) {
            image.writeElement();
        }
        // Text mode 2 draws glyph outlines; the other modes refer to fonts.
        SvgFontWriter fonts = new SvgFontWriter(this);
        for (FontResources font : getResources()) {
            if (getDocument().getTextMode() == 2) {
                fonts.writeGlyphPaths(font);
            } else {
                fonts.writeFont(font);
            }
        }
        writer.endElement();
    }

    /** Makes an image definition of the (already converted) bytes and returns its id. */
    @Override
    protected final String transform(byte[] data, Insets extension) {
        byte[] cropped = getContext().cropImage(data, extension);
        String name = nextName(GROUP_IMAGE);
        images.add(new EmbeddedImage(name, cropped, this));
        return name;
    }

    @Override
    protected final ImageProcessor2 createContext() {
        return new SvgImageFormats(95, getInfo());
    }

    @Override
    final String getResourceKey(FontProgram data) {
        return data.getKey();
    }
}
