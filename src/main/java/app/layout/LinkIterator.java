/*
 * Walks an XmlNode's children from getFirstChild along nextSibling links, stopping after
 * head.lastChild. hasNext advances the cursor and next only returns it, so each child needs
 * exactly one hasNext call first.
 */
package app.layout;

import java.util.Iterator;

class LinkIterator implements Iterator {
    private XmlNode head;
    private XmlNode current;
    private boolean first;

    public LinkIterator(XmlNode head) {
        this.head = head;
        first = true;
    }

    @Override
    public boolean hasNext() {
        if (first) {
            first = false;
            current = head.getFirstChild();
        }
        else if (current != null) {
            current = current == head.lastChild ?
                null :
                current.nextSibling;
        }

        return current != null;
    }

    @Override
    public Object next() {
        return current;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
