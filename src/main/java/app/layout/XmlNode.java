/*
 * Holds an abstract XML-style tree node whose children form a circular singly linked list: the
 * parent's lastChild points at the last child, and that child's nextSibling points back to the
 * first. appendChild and insertBefore splice nodes into this ring, while getFirstChild and
 * getNextSibling read it. Text gathering, document lookup and serialization walk these links or
 * the parent chain. writeXml and writeContents are empty hooks that toXml and toMarkup drive
 * through an XmlWriter2, and dispose and clearChildren break the ring links to tear nodes down.
 */
package app.layout;

import java.util.Iterator;

abstract class XmlNode implements ImageAccess, Iterable {
    /**
     * Within a parent's ring the last child's link wraps to the first child, so this is not null
     * for a node that appendChild or insertBefore has linked in.
     */
    XmlNode nextSibling;
    XmlNode lastChild;
    String prefix;
    String localName;
    String textValue;
    /**
     * getQualifiedName fills this lazily, and setQualifiedName sets it directly.
     */
    String qualifiedNameCache;
    boolean formatted;
    XmlNode parent;
    int nodeType;

    public XmlNode(XmlNode parent, int i) {
        this.parent = parent;
        this.nodeType = i;
    }

    private void appendText(StringBuilder buffer) {
        // Descends into every node that has children. A childless node adds its getTextContent
        // only when its nodeType is 3; other childless nodes add nothing.
        for (XmlNode child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getFirstChild() == null) {
                if (child.nodeType == 3) {
                    buffer.append(child.getTextContent());
                }
            } else {
                child.appendText(buffer);
            }
        }
    }

    public NodeList2 createNamespaceStep(String name) {
        // Splits at the first character 58. Without one, the whole name is the local name and
        // prefix stays null.
        int offset = name.indexOf(58);
        String prefix = null;
        if (offset != -1) {
            prefix = name.substring(0, offset + 0);
            name = name.substring(offset + 1);
        }
        return new XmlStep(this, prefix, name);
    }

    public String getStringValue() {
        return getTextContent();
    }

    public void setQualifiedName(String qualifiedName) {
        int i = qualifiedName.indexOf(58);
        if (i == -1) {
            this.prefix = null;
            this.localName = qualifiedName;
            this.qualifiedNameCache = qualifiedName;
        } else {
            this.prefix = qualifiedName.substring(0, i + 0);
            this.localName = qualifiedName.substring(i + 1);
            this.qualifiedNameCache = qualifiedName;
        }
    }

    public XmlNode select(String name) {
        return query().find(name);
    }

    void clearChildren() {
        // next is read before the link is cleared. The loop ends because the first child's link
        // was nulled on its first visit, so coming round to it again yields null. The children
        // keep their parent pointers.
        for (XmlNode next, child = getFirstChild(); child != null; child = next) {
            next = child.nextSibling;
            child.nextSibling = null;
        }
        lastChild = null;
    }

    public Document getDocument() {
        XmlNode node;
        // Climbs from this node through its parents to the nearest node of type 5, which is cast
        // to DocumentNode; returns null when there is none.
        for (node = this; node != null; node = node.parent) {
            if (node.nodeType == 5) {
                break;
            }
        }
        if (node != null && node.nodeType == 5) {
            return ((DocumentNode) node).toDocument();
        }
        return null;
    }

    public boolean hasChildren() {
        return lastChild != null;
    }

    public String getQualifiedName() {
        if (qualifiedNameCache == null) {
            // Example: prefix "a" and localName "b" give "a:b", and a null prefix gives the local
            // name alone.
            qualifiedNameCache = prefix == null ? localName : prefix + ":" + localName;
        }
        return qualifiedNameCache;
    }

    public void writeXml(XmlWriter2 writer) {
    }

    public NodeList2 query() {
        return new NodeList2(this);
    }

    public XmlAttributeList getRenderInfo() {
        return null;
    }

    public XmlNode getFirstChild() {
        // children form a ring: the last child links back to the first
        if (lastChild != null) {
            return lastChild.nextSibling;
        }
        return null;
    }

    public XmlNode getNextSibling() {
        // The last child reports no sibling even though its link wraps to the first child, which
        // is what ends sibling walks.
        if (parent != null && parent.lastChild != this) {
            return nextSibling;
        }
        return null;
    }

    public String toMarkup() {
        StringBuilder sb = new StringBuilder();
        XmlWriter2 writer = new XmlWriter2(sb);
        writer.setFormatted(formatted);
        try {
            // Writes only this node's contents, whereas toXml writes the node itself at indent 0.
            // Both flush in finally, so any partial output reaches sb even when writing throws.
            writeContents(writer);
        } finally {
            writer.flush();
        }
        return BuilderResults.asString(sb);
    }

    public XmlNode appendChild(XmlNode t) {
        t.parent = this;
        // Example: with children A then B (B last, linking to A), appending C makes C link to A
        // and B link to C, then makes C last. On an empty node, t becomes a one-element ring
        // linking to itself.
        if (lastChild != null) {
            t.nextSibling = lastChild.nextSibling;
            lastChild.nextSibling = t;
        } else {
            t.nextSibling = t;
        }
        lastChild = t;
        return t;
    }

    @Override
    public Iterator iterator() {
        return new LinkIterator(this);
    }

    @Override
    public void dispose() {
        // Disposing the last child also walks that child's sibling ring, so this tears down every
        // child subtree.
        if (lastChild != null) {
            lastChild.dispose();
        }
        lastChild = null;
        XmlNode last, first;
        last = nextSibling;
        nextSibling = null;
        // walk the sibling ring until it comes back to this node
        while (last != null && last != this) {
            first = last.lastChild;
            if (first != null) {
                first.dispose();
                last.lastChild = null;
            }
            XmlNode pointer = last.nextSibling;
            last.nextSibling = null;
            last = pointer;
        }
        ViewUtil.suppressFinalize(this);
    }

    public NodeList2 createStep(String prefix, String name) {
        return new XmlStep(this, prefix, name);
    }

    public void reset() {
        clearChildren();
        // Type-1 nodes are cast to XmlElementNode, so their separate children field is cleared
        // too.
        if (this.nodeType == 1) {
            XmlElementNode element = (XmlElementNode) this;
            element.children = null;
        }
    }

    public XmlNode insertBefore(XmlNode newchild, XmlNode xmlNode) {
        if (xmlNode == null) {
            appendChild(newchild);
            return newchild;
        }
        if (newchild == xmlNode) {
            return newchild;
        }
        // Example: children A, B, C with C last; insertBefore(N, A) finds that C links to A, so C
        // now links to N and N links to A, making N the first child. lastChild never changes here.
        if (lastChild != null) {
            XmlNode next = lastChild;
            do {
                if (next.nextSibling == xmlNode) {
                    newchild.parent = this;
                    next.nextSibling = newchild;
                    newchild.nextSibling = xmlNode;
                    return newchild;
                }
                next = next.nextSibling;
            } while (next != lastChild);
            // When the reference node is not in the ring, newchild is returned without being
            // inserted.
            return newchild;
        } else {
            appendChild(newchild);
            return newchild;
        }
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder();
        XmlWriter2 writer = new XmlWriter2(sb);
        writer.setFormatted(formatted);
        writer.setIndentLevel(0);
        try {
            writeXml(writer);
        } finally {
            writer.flush();
        }
        return BuilderResults.asString(sb);
    }

    public void writeContents(XmlWriter2 writer) {
    }

    public String getTextContent() {
        XmlNode first = getFirstChild();
        if (first == null) {
            return "";
        }
        // A single type-3 child returns its textValue directly, with no builder.
        if (first.getNextSibling() == null
                && first.nodeType == 3) {
            return first.textValue;
        }
        StringBuilder sb = new StringBuilder();
        appendText(sb);
        return BuilderResults.asString(sb);
    }

    public void setDocumentUri(String url) {
        // does nothing in this implementation
    }

    public void readFrom(app.core.TokenReader source) {
        this.localName = source.getLocalName();
        this.prefix = source.getPrefix();
        // The reader also supplies nodeType, overriding the value the constructor set.
        this.nodeType = source.getNodeType();
        this.textValue = source.getText();
    }
}
