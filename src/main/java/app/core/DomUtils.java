package app.core;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * org.w3c.dom helpers. Node type numbers used by {@link #isNodeType(Node, int)}: 1 element,
 * 4 text (text or CDATA with some non-whitespace character), 6 whitespace (text made of
 * whitespace only), 10 attribute.
 */
public final class DomUtils {

    public static final int ELEMENT = 1;
    public static final int TEXT = 4;
    public static final int WHITESPACE = 6;
    public static final int ATTRIBUTE = 10;

    private DomUtils() {
    }

    /**
     * Parses xml namespace-aware. Without preserveWhitespace, text nodes made of whitespace only
     * are dropped from the tree.
     *
     * @throws IllegalArgumentException when the text is not well-formed XML
     */
    public static Document parse(String xml, boolean preserveWhitespace) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            if (!preserveWhitespace) {
                removeWhitespace(document.getDocumentElement());
            }
            return document;
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot parse XML: " + e.getMessage(), e);
        }
    }

    private static void removeWhitespace(Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (isNodeType(child, WHITESPACE)) {
                node.removeChild(child);
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                removeWhitespace(child);
            }
            child = next;
        }
    }

    /** The node written as XML text, without an XML declaration. */
    public static String toXmlString(Node node) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write XML: " + e.getMessage(), e);
        }
    }

    /** Whether node is of the given type (numbers in the class comment); false for null. */
    public static boolean isNodeType(Node node, int type) {
        if (node == null) {
            return false;
        }
        switch (type) {
            case ELEMENT:
                return node.getNodeType() == Node.ELEMENT_NODE;
            case TEXT:
                return isText(node) && !node.getNodeValue().trim().isEmpty();
            case WHITESPACE:
                return isText(node) && node.getNodeValue().trim().isEmpty();
            case ATTRIBUTE:
                return node.getNodeType() == Node.ATTRIBUTE_NODE;
            default:
                return false;
        }
    }

    private static boolean isText(Node node) {
        return node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE;
    }

    /**
     * The nodes the XPath expression selects from context, in document order. prefixToNamespace
     * (may be null) declares the prefixes the expression uses.
     *
     * @throws IllegalArgumentException when the expression is not valid XPath
     */
    public static ArrayList<Node> selectNodes(Node context, String xpath, final Map<String, String> prefixToNamespace) {
        XPath path = XPathFactory.newInstance().newXPath();
        if (prefixToNamespace != null) {
            path.setNamespaceContext(new NamespaceContext() {
                @Override
                public String getNamespaceURI(String prefix) {
                    String uri = prefixToNamespace.get(prefix);
                    if (uri == null) {
                        // Declarations may be given as their attribute names, "xmlns:p".
                        uri = prefixToNamespace.get("xmlns:" + prefix);
                    }
                    return uri != null ? uri : XMLConstants.NULL_NS_URI;
                }

                @Override
                public String getPrefix(String namespaceUri) {
                    for (Map.Entry<String, String> entry : prefixToNamespace.entrySet()) {
                        if (entry.getValue().equals(namespaceUri)) {
                            String key = entry.getKey();
                            return key.startsWith("xmlns:") ? key.substring(6) : key;
                        }
                    }
                    return null;
                }

                @Override
                public Iterator<String> getPrefixes(String namespaceUri) {
                    String prefix = getPrefix(namespaceUri);
                    ArrayList<String> prefixes = new ArrayList<>();
                    if (prefix != null) {
                        prefixes.add(prefix);
                    }
                    return prefixes.iterator();
                }
            });
        }
        try {
            NodeList list = (NodeList) path.evaluate(xpath, context, XPathConstants.NODESET);
            ArrayList<Node> nodes = new ArrayList<>(list.getLength());
            for (int i = 0; i < list.getLength(); i++) {
                nodes.add(list.item(i));
            }
            return nodes;
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot evaluate XPath " + xpath + ": " + e.getMessage(), e);
        }
    }
}
