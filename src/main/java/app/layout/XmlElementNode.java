package app.layout;

/**
 * An element of the XML DOM (XmlNode of node type 1): its qualified name (XmlNode's prefix and local
 * name), its attributes, and the child list a query made (dropped when the children are reset).
 * XmlElement, its name-sake, is the element of the simple XML writer.
 */
class XmlElementNode extends XmlNode {

    private final XmlAttributeList attributes = new XmlAttributeList();

    /** The element children a query listed; null until asked, cleared by reset. */
    NodeList2 children;

    XmlElementNode(XmlNode parent, String qualifiedName) {
        super(parent, 1);
        setQualifiedName(qualifiedName);
    }

    XmlAttributeList getAttributes() {
        return this.attributes;
    }

    /** The element's attributes (XmlNode's accessor; other nodes have none). */
    @Override
    public XmlAttributeList getRenderInfo() {
        return this.attributes;
    }

    /** The element children with the given prefix (null: none) and, when given, local name. */
    NodeList2 findNodes(String prefix, String localName) {
        return new XmlStep(this, prefix, localName);
    }

    /** The value of the attribute with that name, or null when the element has none. */
    String findChildValue(String name) {
        return ElementUtils.findChildValue(this, name);
    }

    /** The first child element with that local name, or null. */
    XmlElementNode findChild(String localName) {
        return ElementUtils.findNamedContainer(this, localName);
    }

    /** The element's text: the text of all its descendant text nodes. */
    String getText() {
        return this.getTextContent();
    }
}
