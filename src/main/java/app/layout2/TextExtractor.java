package app.layout2;

import app.core.Casts;
import app.core.MapUtil;
import app.core.NodeTypes;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.xml.XmlAttribute;
import app.xml.XmlAttributeCollection;
import app.xml.XmlDocument;
import app.xml.XmlElement;
import app.xml.XmlNode;
import app.xml.XmlText;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class TextExtractor {
	/**
	 * Concatenates the text of the children, skipping those that yield no text. A space is
	 * inserted only when an earlier non-empty child was an element.
	 */
	private static String elementText(XmlElement elem) {
		StringBuilder stringBuilder = new StringBuilder();
		XmlElement prevElement = null;
		for (int i = 0; i < elem.getChildNodes().getCount(); i++) {
			XmlNode childNode = elem.getChildNodes().item(i);
			String value = nodeText(childNode);
			if (!StringUtils2.isEmpty(value)) {
				if (prevElement != null) {
					// Separates this element's text from the text of the preceding element.
					if (NodeTypes.hasType(childNode, 1))
						stringBuilder.append(' ');
					// A text node after an element gets a space only when that element ends in a
					// type 6 node, which nodeText renders as empty.
					if (NodeTypes.hasType(childNode, 4)
							&& hasTrailingBreak(prevElement))
						stringBuilder.append(' ');
				}
				StringBuilders.appendIfNotNull(stringBuilder, value);
				prevElement = (XmlElement) Casts.cast(childNode, XmlElement.class);
			}
		}
		return stringBuilder.toString();
	}

	// Walks down the last children while they are elements, looking for a type 6 node.
	private static boolean hasTrailingBreak(XmlNode node) {
		do {
			node = node.getLastChild();
			if (node == null)
				return false;
			if (NodeTypes.hasType(node, 6))
				return true;
		} while (NodeTypes.hasType(node, 1));
		return false;
	}

	/**
	 * Type 6 yields no text. Any type not handled here also yields an empty string rather than
	 * failing.
	 */
	private static String nodeText(XmlNode value) {
		if (NodeTypes.hasType(value, 6))
			return "";
		if (NodeTypes.hasType(value, 4))
			return ((XmlText) value).getText();
		if (NodeTypes.hasType(value, 1))
			return elementText((XmlElement) value);
		if (NodeTypes.hasType(value, 10))
			return ((XmlAttribute) value).getValue();
		StringUtils2.format("Unexpected node type: {0}.", value.getNodeType());
		return "";
	}

	/**
	 * Parses namespace declarations by wrapping them in a dummy element. Example: "xmlns:a='u'"
	 * becomes "<root xmlns:a='u' />". Empty input, a parse failure or no attributes gives null.
	 */
	private static Map<String, String> parseNamespaces(String value) {
		if (StringUtils2.isEmpty(value))
			return null;
		try {
			XmlDocument document = NodeTypes.parseDocument(
					StringUtils2.format("<root {0} />", new Object[] { value }),
					false);
			document.getDocumentElement();
			XmlAttributeCollection attributes = document.getDocumentElement().getAttributes();
			if (attributes.getCount() == 0)
				return null;
			Map<String, String> namespaces = new HashMap<>(attributes.getCount());
			for (int i = 0; i < attributes.getCount(); i++) {
				MapUtil.add(namespaces, attributes.item(i).getName(),
						attributes.item(i).getValue());
			}
			return namespaces;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns an empty string when the XPath selection throws. Otherwise the trimmed text of each
	 * node is joined with no separator.
	 */
	static String selectText(XmlDocument document, String xPathExpression,
			String namespaces) {
		Map<String, String> namespaceMap = parseNamespaces(namespaces);
		ArrayList<XmlNode> nodes = null;
		try {
			nodes = NodeTypes.selectNodes(document.getDocumentElement(), xPathExpression,
					namespaceMap);
		} catch (Exception ex1) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (XmlNode node : nodes)
			StringBuilders.appendIfNotNull(text,
					StringUtils2.trim(nodeText(node)));
		return text.toString();
	}
}
