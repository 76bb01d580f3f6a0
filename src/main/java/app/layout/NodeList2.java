package app.layout;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The element children of an XML node, in document order, as a query step walks them
 * (XmlNode.query); a narrower step (XmlStep) keeps only the children it accepts.
 */
class NodeList2 implements Iterable {

    /** The node whose children are listed. */
    protected final XmlNode parent;

    NodeList2(XmlNode parent) {
        this.parent = parent;
    }

    /** Whether a child belongs to the list: every element child here. */
    boolean accepts(XmlNode child) {
        return child.nodeType == 1;
    }

    /** The first listed child of that qualified name; null when there is none. */
    XmlNode find(String name) {
        for (Object o : this) {
            XmlNode child = (XmlNode) o;
            if (name.equals(child.getQualifiedName())) {
                return child;
            }
        }
        return null;
    }

    /** The listed children; the parent's child ring runs from its first child to its last child. */
    @Override
    public Iterator iterator() {
        return new Iterator() {
            private XmlNode next = advance(null);

            private XmlNode advance(XmlNode from) {
                XmlNode last = parent.lastChild;
                XmlNode node = from == null ? parent.getFirstChild() : (from == last ? null : from.nextSibling);
                while (node != null && !accepts(node)) {
                    node = node == last ? null : node.nextSibling;
                }
                return node;
            }

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public Object next() {
                if (next == null) {
                    throw new NoSuchElementException();
                }
                XmlNode current = next;
                next = advance(current);
                return current;
            }
        };
    }
}
