package app.layout2;

import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reading context of one VML shape found in an imported HTML document (VmlShapeReader): the
 * VML markup of the shape read with the namespaces the HTML declares, the shape types (v:shapetype)
 * read so far in the document, and the images, which are loaded by their URL and embedded. HTML
 * has no package parts, so there are no embedded objects or relationship ids; the text of a VML
 * text box is not imported.
 */
final class TextboxRenderContext implements RtfResources {
    private final DocumentBuilder builder;
    private final HashMap<String, FontFaceParser> shapeTypes;
    private final ResourceLoader3 resources;
    private final ElementReader reader;
    /** The shapes read with an id, by id (connectors and groups refer to them). */
    private final HashMap<String, ShapeBase> namedShapes = new HashMap<String, ShapeBase>();
    /** The shapes read, in order. */
    private final ArrayList<ShapeBase> shapes = new ArrayList<ShapeBase>();
    /** Set while the children of a group are read: their coordinates are then in points. */
    private boolean enabled;

    /**
     * @param namespaces the VML namespace prefixes the HTML declares (VmlShapeReader.readNamespaces)
     * @param shapeTypes the shape types read so far, by id; the context adds the ones it reads
     * @param content the markup of the VML element
     */
    TextboxRenderContext(DocumentBuilder builder, HashMap<String, String> namespaces, HashMap<String, FontFaceParser> shapeTypes,
            ResourceLoader3 resources, String content) {
        this.builder = builder;
        this.shapeTypes = shapeTypes;
        this.resources = resources;
        this.reader = new ElementReader(content, namespaces);
    }

    @Override
    public DocumentNode2 getStyles() {
        return this.builder.getDocument();
    }

    @Override
    public void putNamedVoice(String key, ShapeBase shape) {
        this.namedShapes.put(key, shape);
    }

    /** No embedded objects exist in HTML: null. */
    @Override
    public NamedEntity find(String key) {
        return null;
    }

    /**
     * False: an image source of HTML is an address that is loaded and embedded (readBytes), never
     * a reference to a linked package part.
     */
    @Override
    public boolean contains(String key) {
        return false;
    }

    @Override
    public ShapeBase findNamedVoice(String shapeId) {
        return this.namedShapes.get(shapeId);
    }

    /** The text box content of a VML shape is not imported from HTML; false, as VmlPartReader. */
    @Override
    public boolean remove(ShapeBase shape) {
        return false;
    }

    @Override
    public void put(ShapeBase shape) {
        this.shapes.add(shape);
    }

    @Override
    public ElementReader getFonts() {
        return this.reader;
    }

    /** The image at the address (relative to the document), or the no-image placeholder. */
    @Override
    public byte[] readBytes(String shapeId) {
        return this.resources.loadBytesRequired("", shapeId);
    }

    @Override
    public FontFaceParser getPicture(String shapeId) {
        return this.shapeTypes.get(shapeId);
    }

    @Override
    public void putPicture(String shapeId, FontFaceParser picture) {
        if (StringUtils3.isNotEmpty(shapeId)) {
            this.shapeTypes.put(shapeId, picture);
        }
    }

    /** Nothing is pending between shapes (the DOCX and VML part readers keep nothing either). */
    @Override
    public void clear() {
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    /** An HTML address is already the name of the linked file. */
    @Override
    public String resolveName(String partName) {
        return partName;
    }
}
