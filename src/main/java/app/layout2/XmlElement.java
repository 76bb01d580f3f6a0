/*
 * Represents an element node that holds a name, a namespace URI and its own attribute list; its
 * children are limited to inline content. Visitors get a before call and an after call around
 * traversal of the children.
 */
package app.layout2;

import app.core.Preconditions;

public class XmlElement extends ContentNode4<Node2> implements Sized {
    private String elementName;
    private String uri;
    private ElementList3 attributes;

    public XmlElement(DocumentNode2 doc) {
        super(doc);
        // Name and URI start as empty strings, and their setters reject null.
        elementName = "";
        uri = "";
        attributes = new ElementList3();
    }

    @Override
    @Deprecated
    public int size() {
        return 1;
    }


    @Override
    public boolean accept(NodeVisitor9 visitor) {
        // Returns the result of `acceptChildren`; the element adds no visitor logic of its own.
        return acceptChildren(visitor);
    }


    @Override
    final boolean canInsertChild(Node2 node) {
        return NodeUtils2.isInlineContent(node);
    }

    @Override
    final int visitStart(NodeVisitor9 visitor) {
        return visitor.visitXmlElementBefore(this);
    }

    @Override
    final int visitEnd(NodeVisitor9 visitor) {
        return visitor.visitXmlElementAfter(this);
    }

    @Override
    public int getNodeType() {
        return 27;
    }


    @Override
    final Node2 copyNode(boolean deep, PairVisitor options) {
        // The copy gets its own list from `attributes.copy()`, so it does not share the source's
        // attribute list.
        XmlElement dest = (XmlElement) super.copyNode(deep, options);
        dest.attributes = attributes.copy();
        return dest;
    }

    public String getElementName() {
        return elementName;
    }

    public ElementList3 getAttributes() {
        return attributes;
    }

    public String getUri() {
        return uri;
    }

    public void setElementName(String elementName) {
        Preconditions.requireNonNull(elementName, "Element");
        this.elementName = elementName;
    }

    public void setUri(String uri) {
        Preconditions.requireNonNull(uri, "Uri");
        this.uri = uri;
    }

    /**
     * Exchanges name, URI and attribute list with `rhs`; children stay where they are.
     */
    final void swapContents(XmlElement rhs) {
        String name = elementName;
        elementName = rhs.elementName;
        rhs.elementName = name;

        name = uri;
        uri = rhs.uri;
        rhs.uri = name;

        ElementList3 attrs = attributes;
        attributes = rhs.attributes;
        rhs.attributes = attrs;
    }

}
