package app.layout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One element of an SVG document as the renderer walks it: its local name, its attributes, the
 * style properties set on it (styles, filled from its style attribute and the style sheet), its
 * text and its child elements. Children are kept by position (0, 1, ...) in document order.
 */
class ElementNode {

    /** The local name ("rect", "g" ...). */
    private String name = "";

    /** The name as written, with its prefix ("svg:rect"). */
    private String qualifiedName = "";

    private final LinkedHashMap attributes = new LinkedHashMap();

    private final LinkedHashMap styles = new LinkedHashMap();

    private final LinkedHashMap children = new LinkedHashMap();

    private String text = "";

    private ElementNode parent;

    /** Position of the node among the nodes a filter chain renders (feImage inputs ...). */
    private int order;

    /** An empty element, filled by the parser. */
    ElementNode() {
    }

    /**
     * A synthetic element (a path or rect the text renderer makes for glyph outlines and
     * decoration lines): name is both its local and its qualified name, the attributes are copied
     * in, parent is kept (null: a detached element).
     */
    ElementNode(String name, HashMap attributes, ElementNode parent) {
        this.name = name;
        this.qualifiedName = name;
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
        this.parent = parent;
    }

    String name() {
        return this.name;
    }

    String tagName() {
        return this.qualifiedName;
    }

    /** The attributes by name; values are strings. */
    HashMap attributes() {
        return this.attributes;
    }

    /** The attributes as read from the document (the same map the renderer edits). */
    HashMap rawAttributes() {
        return this.attributes;
    }

    /** The style properties of the element by name. */
    HashMap styles() {
        return this.styles;
    }

    /** The child elements by position. */
    HashMap children() {
        return this.children;
    }

    /** The text directly inside the element (CSS of a style element, text of a tspan ...). */
    String text() {
        return this.text;
    }

    ElementNode parent() {
        return this.parent;
    }

    /** The DOM-style spellings of the accessors above, as the SVG text renderers call them. */
    HashMap getAttributes() {
        return this.attributes();
    }

    ElementNode getParent() {
        return this.parent();
    }

    String getText() {
        return this.text();
    }

    String getTagName() {
        return this.tagName();
    }

    HashMap getChildren() {
        return this.children();
    }

    void setOrder(int order) {
        this.order = order;
    }

    /** Sets the style properties of style on this node (null: none). */
    void applyStyle(ElementStyle style) {
        if (style != null) {
            this.styles.putAll(style.getProperties());
        }
    }

    /**
     * Reads an SVG document from stream into this node, which becomes its root element (isRoot
     * says so for the callers; a loaded document always gives a root). Without keepBlankText,
     * text that is only white space is dropped.
     */
    void load(ByteStream stream, boolean isRoot, boolean keepBlankText) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = stream.read(buffer, 0, buffer.length)) > 0) {
            bytes.write(buffer, 0, n);
        }
        parse(new InputSource(new ByteArrayInputStream(bytes.toByteArray())), keepBlankText);
    }

    /**
     * Reads the SVG document given as text into this node, as load does.
     */
    void setText(String xml, boolean isRoot, boolean keepBlankText) {
        parse(new InputSource(new StringReader(xml)), keepBlankText);
    }

    private void parse(InputSource source, boolean keepBlankText) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            disable(factory, "http://xml.org/sax/features/external-general-entities");
            disable(factory, "http://xml.org/sax/features/external-parameter-entities");
            disable(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(source);
            fill(this, document.getDocumentElement(), null, keepBlankText);
        } catch (Exception e) {
            throw new IllegalArgumentException("The SVG document cannot be read: " + e.getMessage(), e);
        }
    }

    /** Switches a parser feature off where the parser knows it (no external entities or DTDs). */
    private static void disable(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (Exception e) {
            // the platform parser does not support the feature; it does not load external data
        }
    }

    private static void fill(ElementNode target, Element element, ElementNode parent,
            boolean keepBlankText) {
        target.parent = parent;
        target.qualifiedName = element.getTagName();
        String local = element.getLocalName();
        target.name = local != null ? local : element.getTagName();
        NamedNodeMap atts = element.getAttributes();
        for (int i = 0; i < atts.getLength(); i++) {
            Node a = atts.item(i);
            target.attributes.put(a.getNodeName(), a.getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE: {
                    ElementNode child = new ElementNode();
                    fill(child, (Element) node, target, keepBlankText);
                    target.children.put(Integer.valueOf(target.children.size()), child);
                    break;
                }
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                    text.append(node.getNodeValue());
                    break;
                default:
                    break;
            }
        }
        String value = text.toString();
        target.text = keepBlankText || value.trim().length() > 0 ? value : "";
    }

    /**
     * A deep copy: the attributes, styles and text are copied, the children are copied with the
     * copy as their parent; the copy has the same parent as this node.
     */
    ElementNode copy() {
        ElementNode result = new ElementNode();
        copyInto(result, this.parent);
        return result;
    }

    /**
     * Gives this element (not its children) the SVG initial value of every attribute its element
     * kind knows and it does not set itself -- the one-element form of the renderer's default pass.
     */
    void applyDefaults() {
        ItemProvider known = SvgElementFactory.createElement(name(), new String[1]);
        HashMap defaults = DefaultAttributes.defaults();
        HashMap own = attributes();
        for (Object attName : known.items()) {
            if (!own.containsKey(attName)) {
                own.put(attName, defaults.get(attName));
            }
        }
    }

    private void copyInto(ElementNode target, ElementNode newParent) {
        target.name = this.name;
        target.qualifiedName = this.qualifiedName;
        target.text = this.text;
        target.order = this.order;
        target.parent = newParent;
        target.attributes.putAll(this.attributes);
        target.styles.putAll(this.styles);
        Iterator it = this.children.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            ElementNode child = new ElementNode();
            ((ElementNode) entry.getValue()).copyInto(child, target);
            target.children.put(entry.getKey(), child);
        }
    }
}
