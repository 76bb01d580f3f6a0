/*
 * Runs XPath queries over an XML part given as bytes and turns the matched nodes into text. The
 * parsed document is cached in the optional registry under the part name, and the namespace
 * prefixes come from a string of attributes. Results in the partner-controls namespace get special
 * handling: the query is extended down to the term names, and all of their texts are joined rather
 * than only the first one taken.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.MapUtil;
import app.core.SequenceConstants;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;
import app.core.XmlUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class XmlPartHelper {
    private static final String PartnerControlsUri = "http://schemas.microsoft.com/office/infopath/2007/PartnerControls";

    /**
     * Parses the attributes by wrapping them in a one-element XML document; each attribute name
     * maps to its value, and an empty string gives null.
     */
    private static Map<String, String> parseMapAttributes(String s) {
        if (!StringUtils3.isNotEmpty(s)) {
            return null;
        }
        TokenReader ar = new TokenReader("<?xml version='1.0' encoding='utf-8' standalone='yes'?><map " + s + "/>", null);
        Map<String, String> map = new HashMap<String, String>();
        ar.moveToContent();
        while (ar.moveToNextAttribute()) {
            MapUtil.add(map, ar.getName(), ar.getValue());
        }
        return map;
    }

    static ArrayList<org.w3c.dom.Node> selectXmlNodes(byte[] bytes, String xpath, String ns,
                                         String portionName, StyleRegistry context) {
        ArrayList<org.w3c.dom.Node> nodes = new ArrayList<org.w3c.dom.Node>();

        try {
            org.w3c.dom.Document document = loadDocument(bytes, portionName, context);
            Map<String, String> namespaces = parseMapAttributes(ns);
            nodes = XmlUtil.selectNodes(document.getDocumentElement(), xpath, namespaces);

            // A bare name with no slash that matched nothing is retried from the root, e.g. "root"
            // as "/root".
            if (nodes.size() == 0 && !StringUtils2.contains(xpath, "/", SequenceConstants.DEFAULT_MODE)) {
                nodes = XmlUtil.selectNodes(document.getDocumentElement(), StringUtils2.format("/{0}", xpath), namespaces);
            }
            if (isPartnerControls(nodes)) {
                String prefix = "";
                // The prefix stays empty if no mapping names the namespace.
                for (Map.Entry<String, String> pair : namespaces.entrySet()) {
                    if (PartnerControlsUri.equals(pair.getValue())) {
                        prefix = pair.getKey();
                        break;
                    }
                }
                xpath = StringUtils2.format("{0}/{1}:TermInfo/{1}:TermName", xpath, prefix);
                return XmlUtil.selectNodes(document.getDocumentElement(), xpath, namespaces);
            }

        } catch (Exception ignore) {
        }
        return nodes;
    }

    private static org.w3c.dom.Document loadDocument(byte[] bytes, String portionName, StyleRegistry context) {
        // A registry hit skips parsing; without a registry the bytes are parsed on every call.
        if (context != null && context.containsNode(portionName)) {
            return context.getNode(portionName);
        }
        org.w3c.dom.Document document = XmlUtil.load(new Buffer2(bytes), true);
        if (context != null) {
            context.putNode(portionName, document);
        }
        return document;
    }


    static boolean isPartnerControls(ArrayList<org.w3c.dom.Node> rawNodes) {
        return (rawNodes.size() > 0 && PartnerControlsUri.equals(rawNodes.get(0).getNamespaceURI()));
    }

    static String joinNodeText(ArrayList<org.w3c.dom.Node> rawNodes) {
        if (rawNodes.size() == 0) {
            return "";
        }

        // Outside that namespace only the first node's text is used; term names are joined, e.g.
        // "A", "B", "C" as "A; B; C".
        if (!isPartnerControls(rawNodes)) {
            return rawNodes.get(0).getTextContent();
        }
        StringBuilder builder = new StringBuilder();

        int count = rawNodes.size();
        for (int i = 0; i < count; i++) {
            StringBuilders.appendIfNotNull(builder, rawNodes.get(i).getTextContent());

            if (i != count - 1) {
                StringBuilders.appendIfNotNull(builder, "; ");
            }
        }

        return builder.toString();
    }
}
