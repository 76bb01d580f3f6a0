/*
 * Extracts plain text from a DOM document through an XPath expression. selectText turns a string
 * of namespace declarations into a map, selects nodes, and joins each node's trimmed text with no
 * separator. nodeText recurses into elementText, which concatenates child texts and inserts single
 * spaces between some siblings.
 */
package app.layout2;

import app.core.Casts;
import app.core.MapUtil;
import app.core.DomUtils;
import app.core.StringBuilders;
import app.core.StringUtils2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class TextExtractor {
	private static String elementText(org.w3c.dom.Element elem) {
		StringBuilder stringBuilder = new StringBuilder();
		org.w3c.dom.Element prevElement = null;
		// Children with empty text are skipped and do not update prevElement, so no space can
		// precede the first non-empty child. After that, a space precedes a type-1 child, and also
		// a type-4 child when the previously recorded sibling ends in a type-6 node.
		for (int i = 0; i < elem.getChildNodes().getLength(); i++) {
			org.w3c.dom.Node childNode = elem.getChildNodes().item(i);
			String value = nodeText(childNode);
			if (!StringUtils2.isEmpty(value)) {
				if (prevElement != null) {
					if (DomUtils.isNodeType(childNode, 1))
						stringBuilder.append(' ');
					if (DomUtils.isNodeType(childNode, 4)
							&& hasTrailingBreak(prevElement))
						stringBuilder.append(' ');
				}
				StringBuilders.appendIfNotNull(stringBuilder, value);
				prevElement = (org.w3c.dom.Element) Casts.cast(childNode, org.w3c.dom.Element.class);
			}
		}
		return stringBuilder.toString();
	}

	// Walks down the last children while they are elements, looking for a type 6 node.
	private static boolean hasTrailingBreak(org.w3c.dom.Node node) {
		do {
			node = node.getLastChild();
			if (node == null)
				return false;
			if (DomUtils.isNodeType(node, 6))
				return true;
		} while (DomUtils.isNodeType(node, 1));
		return false;
	}

	private static String nodeText(org.w3c.dom.Node value) {
		// A type-6 node yields no text. Types 4, 1 and 10 yield text data, element content and an
		// attribute value respectively, and any other type yields an empty string.
		if (DomUtils.isNodeType(value, 6))
			return "";
		if (DomUtils.isNodeType(value, 4))
			return ((org.w3c.dom.Text) value).getData();
		if (DomUtils.isNodeType(value, 1))
			return elementText((org.w3c.dom.Element) value);
		if (DomUtils.isNodeType(value, 10))
			return ((org.w3c.dom.Attr) value).getValue();
		StringUtils2.format("Unexpected node type: {0}.", value.getNodeType());
		return "";
	}

	private static Map<String, String> parseNamespaces(String value) {
		if (StringUtils2.isEmpty(value))
			return null;
		try {
			// The declarations are parsed as attributes of a dummy root, so keys are full
			// attribute names such as "xmlns:w" mapped to their values. Empty input, no attributes
			// or a parse failure give null.
			org.w3c.dom.Document document = DomUtils.parse(
					StringUtils2.format("<root {0} />", new Object[] { value }),
					false);
			document.getDocumentElement();
			org.w3c.dom.NamedNodeMap attributes = document.getDocumentElement().getAttributes();
			if (attributes.getLength() == 0)
				return null;
			Map<String, String> namespaces = new HashMap<>(attributes.getLength());
			for (int i = 0; i < attributes.getLength(); i++) {
				MapUtil.add(namespaces, attributes.item(i).getNodeName(),
						attributes.item(i).getNodeValue());
			}
			return namespaces;
		} catch (Exception ex) {
			return null;
		}
	}

	static String selectText(org.w3c.dom.Document document, String xPathExpression,
			String namespaces) {
		Map<String, String> namespaceMap = parseNamespaces(namespaces);
		ArrayList<org.w3c.dom.Node> nodes = null;
		try {
			// A failed selection returns an empty string instead of throwing. For example, nodes
			// with texts "a " and " b" produce "ab".
			nodes = DomUtils.selectNodes(document.getDocumentElement(), xPathExpression,
					namespaceMap);
		} catch (Exception ex1) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (org.w3c.dom.Node node : nodes)
			StringBuilders.appendIfNotNull(text,
					StringUtils2.trim(nodeText(node)));
		return text.toString();
	}
}
