package app.layout;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Canonical XML (W3C XML-C14N 1.0, without comments; http://www.w3.org/TR/2001/REC-xml-c14n-20010315)
 * of the XML the signature code signs and checks: the signature builder canonicalizes the
 * fragments it wrote (canonicalize(String, String[])), the signature checker the elements its
 * references point at (canonicalize(Node, boolean)). Exclusive C14N
 * (http://www.w3.org/2001/10/xml-exc-c14n#) renders only the namespaces an element uses.
 * <p>
 * cache is the shared state of a canonicalization run (the namespace declarations parsed so far);
 * callers hold its lock around reset and canonicalize.
 */
final class XmlCanonicalizer {

    static final String INCLUSIVE = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

    static final String EXCLUSIVE = "http://www.w3.org/2001/10/xml-exc-c14n#";

    private static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

    /** The namespace declarations (prefix, "" for the default, to URI) met in the current run. */
    static final HashMap cache = new HashMap();

    private XmlCanonicalizer() {
    }

    /** Clears the state of the previous run. */
    static void reset() {
        cache.clear();
    }

    /**
     * The canonical form of the XML text xml (a whole document or one element with its content),
     * into result[0]; false (and result[0] "") when the text is no well-formed XML.
     */
    static boolean canonicalize(String xml, String[] result) {
        result[0] = "";
        try {
            org.w3c.dom.Document document = parse(xml);
            result[0] = canonicalize(document, false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Parses xml into a namespace-aware DOM document (no external entities, no DTD loading). */
    static org.w3c.dom.Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            // a parser without the feature still parses the signatures, which carry no DTD
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new InputSource(new StringReader(xml)));
    }

    /**
     * The canonical form of node: a document, or an element with its content as a document subset
     * (the namespaces in scope from its ancestors are rendered on it, as C14N does for the apex of
     * a subset). exclusive renders on each element only the namespaces it or its attributes use.
     */
    static String canonicalize(Node node, boolean exclusive) {
        StringBuilder sb = new StringBuilder();
        if (node.getNodeType() == Node.DOCUMENT_NODE) {
            boolean beforeRoot = true;
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    writeElement((org.w3c.dom.Element) child, new HashMap(), sb, exclusive);
                    beforeRoot = false;
                } else if (child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
                    // outside the document element a PI is set apart by a line feed
                    if (!beforeRoot) {
                        sb.append('\n');
                    }
                    writeProcessingInstruction(child, sb);
                    if (beforeRoot) {
                        sb.append('\n');
                    }
                }
            }
        } else if (node.getNodeType() == Node.ELEMENT_NODE) {
            writeElement((org.w3c.dom.Element) node, new HashMap(), sb, exclusive);
        } else {
            writeNode(node, new HashMap(), sb, exclusive);
        }
        return sb.toString();
    }

    /** The namespaces declared on element and its ancestors, nearer declarations winning. */
    private static Map inScopeNamespaces(org.w3c.dom.Element element) {
        ArrayList chain = new ArrayList();
        for (Node n = element; n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
            chain.add(n);
        }
        Map result = new HashMap();
        for (int i = chain.size() - 1; i >= 0; i--) {
            NamedNodeMap attributes = ((Node) chain.get(i)).getAttributes();
            for (int k = 0; k < attributes.getLength(); k++) {
                Attr attribute = (Attr) attributes.item(k);
                if (XMLNS_URI.equals(attribute.getNamespaceURI())) {
                    String prefix = "xmlns".equals(attribute.getName()) ? "" : attribute.getLocalName();
                    result.put(prefix, attribute.getValue());
                    cache.put(prefix, attribute.getValue());
                }
            }
        }
        return result;
    }

    private static String prefixOf(String qualifiedName) {
        int colon = qualifiedName.indexOf(':');
        return colon < 0 ? "" : qualifiedName.substring(0, colon);
    }

    /**
     * Writes element and its content; rendered holds the namespace declarations (prefix to URI)
     * the nearest written ancestor has in force.
     */
    private static void writeElement(org.w3c.dom.Element element, Map rendered, StringBuilder sb, boolean exclusive) {
        Map inScope = inScopeNamespaces(element);
        TreeMap toRender = new TreeMap();
        if (exclusive) {
            // only the prefixes the element name and its attributes use
            ArrayList used = new ArrayList();
            used.add(prefixOf(element.getTagName()));
            NamedNodeMap attributes = element.getAttributes();
            for (int k = 0; k < attributes.getLength(); k++) {
                Attr attribute = (Attr) attributes.item(k);
                if (!XMLNS_URI.equals(attribute.getNamespaceURI()) && attribute.getName().indexOf(':') > 0) {
                    String prefix = prefixOf(attribute.getName());
                    if (!"xml".equals(prefix)) {
                        used.add(prefix);
                    }
                }
            }
            for (int i = 0; i < used.size(); i++) {
                String prefix = (String) used.get(i);
                String uri = (String) inScope.get(prefix);
                if (uri == null) {
                    uri = "";
                }
                String before = (String) rendered.get(prefix);
                if (before == null ? !(prefix.length() == 0 && uri.length() == 0) : !before.equals(uri)) {
                    toRender.put(prefix, uri);
                }
            }
        } else {
            for (Object key : inScope.keySet()) {
                String prefix = (String) key;
                String uri = (String) inScope.get(prefix);
                String before = (String) rendered.get(prefix);
                if (prefix.length() == 0 && uri.length() == 0) {
                    // xmlns="" only undoes a default namespace an ancestor rendered
                    if (before != null && before.length() != 0) {
                        toRender.put(prefix, uri);
                    }
                } else if (before == null || !before.equals(uri)) {
                    toRender.put(prefix, uri);
                }
            }
            // a default namespace rendered above but not in scope here is undone
            String before = (String) rendered.get("");
            if (!inScope.containsKey("") && before != null && before.length() != 0) {
                toRender.put("", "");
            }
        }

        sb.append('<').append(element.getTagName());
        for (Object key : toRender.keySet()) {
            String prefix = (String) key;
            sb.append(prefix.length() == 0 ? " xmlns" : " xmlns:" + prefix).append("=\"");
            escapeAttribute((String) toRender.get(prefix), sb);
            sb.append('"');
        }
        ArrayList attributes = new ArrayList();
        NamedNodeMap map = element.getAttributes();
        for (int k = 0; k < map.getLength(); k++) {
            Attr attribute = (Attr) map.item(k);
            if (!XMLNS_URI.equals(attribute.getNamespaceURI())) {
                attributes.add(attribute);
            }
        }
        // attributes in order of namespace URI (none first), then local name
        Collections.sort(attributes, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                Attr x = (Attr) a;
                Attr y = (Attr) b;
                String nx = x.getNamespaceURI() == null ? "" : x.getNamespaceURI();
                String ny = y.getNamespaceURI() == null ? "" : y.getNamespaceURI();
                int c = nx.compareTo(ny);
                if (c != 0) {
                    return c;
                }
                String lx = x.getLocalName() == null ? x.getName() : x.getLocalName();
                String ly = y.getLocalName() == null ? y.getName() : y.getLocalName();
                return lx.compareTo(ly);
            }
        });
        for (int i = 0; i < attributes.size(); i++) {
            Attr attribute = (Attr) attributes.get(i);
            sb.append(' ').append(attribute.getName()).append("=\"");
            escapeAttribute(attribute.getValue(), sb);
            sb.append('"');
        }
        sb.append('>');

        Map nowRendered = new HashMap(rendered);
        nowRendered.putAll(toRender);
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            writeNode(child, nowRendered, sb, exclusive);
        }
        sb.append("</").append(element.getTagName()).append('>');
    }

    private static void writeNode(Node node, Map rendered, StringBuilder sb, boolean exclusive) {
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                writeElement((org.w3c.dom.Element) node, rendered, sb, exclusive);
                break;
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                escapeText(node.getNodeValue(), sb);
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                writeProcessingInstruction(node, sb);
                break;
            case Node.ENTITY_REFERENCE_NODE:
                for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                    writeNode(child, rendered, sb, exclusive);
                }
                break;
            default:
                // comments and document type declarations are not part of the canonical form
                break;
        }
    }

    private static void writeProcessingInstruction(Node node, StringBuilder sb) {
        sb.append("<?").append(node.getNodeName());
        String data = node.getNodeValue();
        if (data != null && data.length() != 0) {
            sb.append(' ').append(data);
        }
        sb.append("?>");
    }

    private static void escapeText(String text, StringBuilder sb) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '\r':
                    sb.append("&#xD;");
                    break;
                default:
                    sb.append(c);
            }
        }
    }

    private static void escapeAttribute(String value, StringBuilder sb) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\t':
                    sb.append("&#x9;");
                    break;
                case '\n':
                    sb.append("&#xA;");
                    break;
                case '\r':
                    sb.append("&#xD;");
                    break;
                default:
                    sb.append(c);
            }
        }
    }
}
