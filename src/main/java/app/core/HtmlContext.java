package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The resource context of the fixed-layout HTML writer (the HTML counterpart of
 * {@link NameGenerator}): the CSS classes the page markup ({@link HtmlBoxRenderer}) uses, the
 * fonts its text uses, the images it shows (saved as resource files or embedded as data URIs, by
 * the embed option), the tooltip title waiting for the next element, and the painter that turns a
 * page box into a markup fragment. {@link #prepare()} writes the style sheet for the classes and
 * fonts used so far.
 */
final class HtmlContext extends ResourceSaver {

    /** The message category of the HTML writer. */
    private static final int HTML_CATEGORY = 6;

    private static final String BOX_CLASS = "hbox";
    private static final String TEXT_CLASS = "htext";
    private static final String PAGE_CLASS = "hpage";
    private static final String IMAGE_CLASS = "himg";

    private final PageOptions settings;
    private final HtmlRenderOptions renderer;
    private final LinkedHashMap<String, FontProgram> fonts = new LinkedHashMap<String, FontProgram>();
    private String title = "";
    private int imageCount;

    /** Takes the image formats a browser shows: JPEG, PNG and GIF. */
    private static final class HtmlImageFormats extends ImageProcessor2 {
        HtmlImageFormats(int quality, ErrorListener logger) {
            super(quality, logger, HTML_CATEGORY);
        }

        @Override
        final boolean isAllowedFormat(int format) {
            return format == 5 || format == 6 || format == 9;
        }
    }

    HtmlContext(XmlWriter2 writer, PageOptions settings, HtmlRenderOptions renderer) {
        super(writer, settings, HTML_CATEGORY);
        this.settings = settings;
        this.renderer = renderer;
    }

    /** The HTML save options. */
    final PageOptions getSettings() {
        return settings;
    }

    /** How blocks HTML cannot show are drawn. */
    final HtmlRenderOptions getRenderer() {
        return renderer;
    }

    /** The class of the absolutely positioned boxes (divs). */
    final String getClassPrefix() {
        return BOX_CLASS;
    }

    /** The class every text span has, before its font class. */
    final String getPrefix() {
        return TEXT_CLASS;
    }

    /** The class of a page's div. */
    final String getLabelClass() {
        return PAGE_CLASS;
    }

    /** The class of the img elements. */
    final String getImageClass() {
        return IMAGE_CLASS;
    }

    /** The class of the text in the font: the font's resource id ("font1", ...), registered on first use. */
    final String getStyleClass(FontLayout font) {
        FontProgram face = font.getFace();
        String id = getFontId(face);
        if (!fonts.containsKey(id)) {
            fonts.put(id, face);
        }
        return id;
    }

    /** The tooltip the next element gets (written once, then cleared); empty for none. */
    final String getTitle() {
        return title;
    }

    final void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    /** Records the characters the text draws with the font, for the font resources. */
    final void registerText(String text, FontProgram font, boolean shaped) {
        if (text != null && font != null) {
            getFontEntry(font).getFontData().addChars(text);
        }
    }

    /**
     * A painter that writes the HTML of a page box into buf, through a context of its own that
     * shares these options.
     */
    final BaseRenderingController createPainter(Buffer2 buf) {
        return new HtmlPainter(new HtmlContext(new XmlWriter2(buf, getDocument().getWriterOptions()), settings, renderer));
    }

    /** Writes the style sheet: the box, text, page and image classes and one class per font. */
    @Override
    final void prepare() {
        StringBuilder css = new StringBuilder();
        css.append('.').append(BOX_CLASS).append("{position:absolute;}");
        css.append('.').append(TEXT_CLASS).append("{position:absolute;white-space:pre;}");
        css.append('.').append(PAGE_CLASS).append("{position:relative;overflow:hidden;}");
        css.append('.').append(IMAGE_CLASS).append("{position:absolute;}");
        for (Map.Entry<String, FontProgram> font : fonts.entrySet()) {
            FontProgram face = font.getValue();
            css.append('.').append(font.getKey()).append("{font-family:'")
                    .append(face.getFamily().replace("'", "\\'")).append("';");
            if (face.isBold()) {
                css.append("font-weight:bold;");
            }
            if (face.isItalic()) {
                css.append("font-style:italic;");
            }
            css.append('}');
        }
        XmlWriter2 writer = getOptions();
        writer.startElement("style");
        writer.setAttribute("type", "text/css");
        writer.writeText(css.toString());
        writer.endElement();
    }

    /**
     * The reference of the (already converted) image cut by the insets: a resource file
     * ("img1.png", ...) or, with embedded images, a data URI.
     */
    @Override
    protected final String transform(byte[] data, Insets extension) {
        byte[] cropped = getContext().cropImage(data, extension);
        int format = ImageFormats.detectFormat(cropped);
        if (getDocument().isEmbedImages()) {
            return StringUtils2.format("data:{0};base64,{1}", FileFormats.getMimeType(format), Base64Codec3.encode(cropped));
        }
        imageCount++;
        String fileName = StringUtils2.format("img{0}.{1}", imageCount, FileFormats.getExtension(format));
        return saveBytes(fileName, cropped, false);
    }

    @Override
    protected final ImageProcessor2 createContext() {
        return new HtmlImageFormats(settings.getQuality(), getInfo());
    }

    @Override
    final String getResourceKey(FontProgram data) {
        return data.getKey();
    }
}
