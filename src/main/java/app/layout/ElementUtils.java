package app.layout;

import app.core.TokenReader;


class ElementUtils {

    /**
     * Loads a fresh node from the stream as a non-root node, with the second load flag off.
     */
    public static ElementNode newElement(ByteStream stream) {
        ElementNode element = new ElementNode();
        element.load(stream, false, false);
        return element;
    }

    /**
     * The style is applied before loading, so the load runs on a node that already carries it.
     */
    public static ElementNode newElementWithStyle(ByteStream stream, ElementStyle style, boolean isRoot) {
        ElementNode element = new ElementNode();
        element.applyStyle(style);
        element.load(stream, isRoot, false);
        return element;
    }

    public static ElementNode newText(String text) {
        return newTextWithStyle(text, null, false);
    }

    public static ElementNode newTextWithStyle(String text, ElementStyle style, boolean isRoot) {
        ElementNode element = new ElementNode();
        if (style != null) {
            element.applyStyle(style);
        }
        element.setText(text, isRoot, false);
        return element;
    }

    /**
     * Linear scan that returns the first attribute whose name matches under StringUtil.areEqual, or
     * null when none does.
     */
    public static XmlAttribute findChildByName(XmlElementNode element, String name) {
        XmlAttributeList attributes = element.getAttributes();
        XmlAttribute result;
        for (int i = 0; i < attributes.getCount(); i++) {
            result = attributes.getAttribute(i);
            if (StringUtil.areEqual(result.name, name)) {
                return result;
            }
        }
        return null;
    }

    public static NodeList2 lookupProperty(XmlElementNode element, String name, String localName) {
        return element.findNodes(name, localName);
    }

    public static String getValueText(XmlNode node) {
        return node.getTextContent();
    }

    /**
     * Yields null for a non-element node or when no attribute has that name.
     */
    static String findChildValue(XmlNode node, String localName) {
        String text = null;

        if (node instanceof XmlElementNode) {
            XmlElementNode element = (XmlElementNode) node;
            XmlAttribute attr = findChildByName(element, localName);
            if (attr != null) {
                text = attr.value;
            }
        }
        return text;
    }

    /**
     * The formatted flag is set before serializing and stays set on the node afterwards.
     */
    public static String applyFlag(XmlNode node, boolean value) {
        node.formatted = value;
        return node.toXml();
    }

    /**
     * Node type 1 (element) yields true, 15 (end element) consumes the end and yields false, and 0
     * ends the loop with false. Any other node is skipped.
     */
    public static boolean readBooleanToken(app.core.TokenReader r) {
        int token = r.moveToContent();

        while (token != 0) {
            switch (token) {
                case 1:
                    return true;
                case 15:
                    r.consumeEnd();
                    return false;
            }
            r.skipPast();
            token = r.moveToContent();
        }

        return false;
    }

    /**
     * Only direct children are visited, not deeper descendants. The first matching element wins.
     */
    static XmlElementNode findNamedContainer(XmlNode parent, String localName) {

        XmlNode node = parent.getFirstChild();

        while (node != null) {

            // node type 1 marks an element
            if (node.nodeType == 1 && StringUtil.areEqual(node.localName, localName))
                return (XmlElementNode) node;

            node = node.getNextSibling();

        }

        return null;
    }

    /**
     * Moves the reader over text, whitespace and comments to the next child element inside the
     * element it has entered: true on that child's start tag; false on the end tag of the entered
     * element (left current, for the caller to step past) or at the end of the document. The
     * caller steps over each child it has read before asking again.
     */
    static boolean hasNextChild(TokenReader reader) {
        while (true) {
            int type = reader.getNodeType();
            if (type == 1) {
                return true;
            }
            if (type == 15 || type == 0) {
                return false;
            }
            if (!reader.next()) {
                return false;
            }
        }
    }
}
