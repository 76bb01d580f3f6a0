package app.core;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds an XPS package: the fixed document sequence with one fixed document, a fixed page part
 * per page (the markup of its {@link OptionsConsumer}), and the fonts (subsets of the characters
 * drawn) and images the pages use as resource parts, each page naming the resources it needs.
 * {@link #reset()} completes the package (document parts, relationships, content types).
 */
final class ReaderMediator {
    private static final String XPS_NAMESPACE = "http://schemas.microsoft.com/xps/2005/06";
    private static final String FIXED_REPRESENTATION = "http://schemas.microsoft.com/xps/2005/06/fixedrepresentation";
    private static final String REQUIRED_RESOURCE = "http://schemas.microsoft.com/xps/2005/06/required-resource";
    private static final String SEQUENCE_PART = "/FixedDocumentSequence.fdseq";
    private static final String DOCUMENT_PART = "/Documents/1/FixedDocument.fdoc";

    private final OpcPackage2 pkg;
    private final RenderSettings2 owner;
    private ElementOptions options;
    private final ArrayList<String> pageParts = new ArrayList<String>();
    private final LinkedHashMap<String, FontResources> fonts = new LinkedHashMap<String, FontResources>();
    private final LinkedHashMap<String, String> fontParts = new LinkedHashMap<String, String>();
    private final ByteKeyMap<String> imageParts = new ByteKeyMap<String>();
    private final ArrayList<String> pageResources = new ArrayList<String>();
    private OptionsConsumer current;
    private String pendingLink;
    private float width;
    private float height;

    ReaderMediator(OpcPackage2 state, RenderSettings2 settings) {
        this.pkg = state;
        this.owner = settings;
    }

    void setOptions(ElementOptions options) {
        this.options = options;
    }

    RenderSettings2 getOwner() {
        return owner;
    }

    void beginPage() {
        current = new OptionsConsumer(this);
        pageResources.clear();
        width = 0f;
        height = 0f;
    }

    /** The writer of the page being drawn (a page is begun when none is). */
    OptionsConsumer currentHandler() {
        if (current == null) {
            beginPage();
        }
        return current;
    }

    /** A bookmark target on the current page. */
    void setFontName(FontNameKey key) {
        currentHandler().addAnchor(key.getSafeName(), key.getPosition());
    }

    /** A link value seen on the page; its label names the target the next anchor stands for. */
    void setTaggedValue(TaggedValue value) {
        pendingLink = value.getLabel();
        if (pendingLink != null && !pendingLink.isEmpty()) {
            currentHandler().addAnchor(FontNameKey.replaceWhitespace(pendingLink), value.getOffset());
        }
    }

    void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** Ends the page: its part is written with the content box given (in points). */
    void setBounds(Rectangle contentBox) {
        if (current == null) {
            return;
        }
        float scale = 96f / 72f;
        StringBuilder xml = new StringBuilder();
        xml.append("<FixedPage xmlns=\"").append(XPS_NAMESPACE).append("\" xml:lang=\"und\"");
        xml.append(" Width=\"").append(PdfWriter.formatFloat(width * scale)).append('"');
        xml.append(" Height=\"").append(PdfWriter.formatFloat(height * scale)).append('"');
        if (contentBox != null && !contentBox.isEmpty()) {
            xml.append(" ContentBox=\"").append(PdfWriter.formatFloat(contentBox.getX() * scale)).append(',')
                    .append(PdfWriter.formatFloat(contentBox.getY() * scale)).append(',')
                    .append(PdfWriter.formatFloat(contentBox.getWidth() * scale)).append(',')
                    .append(PdfWriter.formatFloat(contentBox.getHeight() * scale)).append('"');
        }
        xml.append('>');
        // Page content is laid out in points; one group maps them to XPS units (1/96 inch).
        xml.append("<Canvas RenderTransform=\"").append(PdfWriter.formatFloat(scale)).append(",0,0,")
                .append(PdfWriter.formatFloat(scale)).append(",0,0\">");
        xml.append(current.close());
        xml.append("</Canvas></FixedPage>");
        String name = StringUtils2.format("/Documents/1/Pages/{0}.fpage", pageParts.size() + 1);
        OpcPart part = addPart(name, "application/vnd.ms-package.xps-fixedpage+xml", xml.toString());
        for (String resource : pageResources) {
            part.getRelationshipManager().createRelationship(REQUIRED_RESOURCE, resource, false);
        }
        pageParts.add(name);
        current = null;
    }

    /**
     * The part name of the font for text, registering the characters used; the font is written
     * as a subset of all the characters drawn with it when the package is completed.
     */
    String fontUri(FontProgram font, String text) {
        String key = font.getKey();
        FontResources resources = fonts.get(key);
        if (resources == null) {
            resources = font.createResources(false);
            fonts.put(key, resources);
            fontParts.put(key, StringUtils2.format("/Resources/Font{0}.ttf", fontParts.size() + 1));
        }
        resources.addChars(text);
        String name = fontParts.get(key);
        usedOnPage(name);
        return name;
    }

    /** The part name of an image (PNG, JPEG or TIFF); null for a format XPS cannot hold. */
    String imageUri(byte[] data) {
        String name = imageParts.get(data, null);
        if (name == null) {
            String[] type = imageType(data);
            if (type == null) {
                return null;
            }
            name = StringUtils2.format("/Resources/Image{0}.{1}", imageParts.size() + 1, type[0]);
            OpcPart part = new OpcPart(name, type[1]);
            Buffer2 buffer = new Buffer2();
            buffer.write(data, 0, data.length);
            buffer.setPosition(0L);
            part.setData(buffer);
            pkg.getParts().add(part);
            imageParts.put(data, null, name);
        }
        usedOnPage(name);
        return name;
    }

    /** Completes the package: fonts, the document and sequence parts, relationships, content types. */
    void reset() {
        if (current != null) {
            setBounds(null);
        }
        for (Map.Entry<String, FontResources> entry : fonts.entrySet()) {
            Buffer2 buffer = new Buffer2();
            entry.getValue().save(buffer);
            buffer.setPosition(0L);
            OpcPart part = new OpcPart(fontParts.get(entry.getKey()), "application/vnd.ms-opentype");
            part.setData(buffer);
            if (!pkg.getParts().containsKey(part.getPartName())) {
                pkg.getParts().add(part);
            }
        }
        fonts.clear();
        StringBuilder document = new StringBuilder();
        document.append("<FixedDocument xmlns=\"").append(XPS_NAMESPACE).append("\">");
        for (String page : pageParts) {
            document.append("<PageContent Source=\"").append(escape(page)).append("\"/>");
        }
        document.append("</FixedDocument>");
        addPart(DOCUMENT_PART, "application/vnd.ms-package.xps-fixeddocument+xml", document.toString());
        addPart(SEQUENCE_PART, "application/vnd.ms-package.xps-fixeddocumentsequence+xml",
                "<FixedDocumentSequence xmlns=\"" + XPS_NAMESPACE + "\"><DocumentReference Source=\""
                        + DOCUMENT_PART + "\"/></FixedDocumentSequence>");
        if (pkg.getRootRelationships().findByType(FIXED_REPRESENTATION) == null) {
            pkg.getRootRelationships().createRelationship(FIXED_REPRESENTATION, SEQUENCE_PART, false);
        }
        PackageUtils.applyDefaults(pkg, true);
        PackageSealer.seal(pkg, true);
    }

    private void usedOnPage(String name) {
        if (!pageResources.contains(name)) {
            pageResources.add(name);
        }
    }

    private OpcPart addPart(String name, String contentType, String xml) {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        Buffer2 buffer = new Buffer2();
        buffer.write(bytes, 0, bytes.length);
        buffer.setPosition(0L);
        OpcPart part;
        if (pkg.getParts().containsKey(name)) {
            part = pkg.getParts().get(name);
            part.setData(buffer);
        } else {
            part = new OpcPart(name, contentType);
            part.setData(buffer);
            pkg.getParts().add(part);
        }
        return part;
    }

    /** Extension and content type by the image's signature bytes; null for other formats. */
    private static String[] imageType(byte[] data) {
        if (data.length >= 4 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return new String[] {"png", "image/png"};
        }
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) {
            return new String[] {"jpg", "image/jpeg"};
        }
        if (data.length >= 4 && ((data[0] == 'I' && data[1] == 'I' && data[2] == 42 && data[3] == 0)
                || (data[0] == 'M' && data[1] == 'M' && data[2] == 0 && data[3] == 42))) {
            return new String[] {"tif", "image/tiff"};
        }
        return null;
    }

    /** The XML attribute escape of a value. */
    static String escape(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default:
                    if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
                        sb.append(' ');
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
