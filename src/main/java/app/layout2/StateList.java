/*
 * A singly linked, insertion-ordered list of node listeners plus one optional pinned listener. The
 * four notify methods fan one NodeQuad out to every linked listener in order, then to the pinned
 * one, mapping each to a listener callback through a numeric state.
 */
package app.layout2;

import app.core.ObjectUtils;

final class StateList {

    private NodeListener pinned;
    private Link head;

    /**
     * The following link is read before notifying because remove clears a removed link's next, so
     * a listener that removes itself during the callback would otherwise cut the walk short.
     */
    private void dispatch(int state, NodeQuad/*!*/ source) {
        Link next = this.head;
        while (next != null) {
            Link following = next.getNext();
            StateList.notifyNode(next.getNode(), state, source);
            next = following;
        }
        NodeListener listener = this.pinned;
        if (listener != null)
            StateList.notifyNode(listener, state, source);
    }
    /**
     * States map as 0 to onAttach, 1 to onEnd, 2 to onDetach and 3 to onStart, and any other value
     * throws.
     */
    private static void notifyNode(NodeListener/*!*/ listener, int state, NodeQuad/*!*/ node) {
        switch (state) {
            case 0:
                listener.onAttach(node);
                break;
            case 1:
                listener.onEnd(node);
                break;
            case 2:
                listener.onDetach(node);
                break;
            case 3:
                listener.onStart(node);
                break;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: nodeState");
        }
    }

    final boolean isEmpty() {
        return this.head == null && this.pinned == null;
    }

    final void notifyMiddle(NodeQuad/*!*/ node) {
        this.dispatch(1, node);
    }

    final void notifyStart(NodeQuad/*!*/ node) {
        this.dispatch(0, node);
    }

    final void notifyStop(NodeQuad/*!*/ node) {
        this.dispatch(3, node);
    }

    final void notifyEnd(NodeQuad/*!*/ node) {
        this.dispatch(2, node);
    }

    /**
     * Matches by identity and unlinks only the first occurrence, returning false when the listener
     * is absent. The pinned listener is never touched.
     */
    final boolean remove(NodeListener/*!*/ node) {
        Link link = this.head;
        Link prev = null;
        while (link != null) {
            if (ObjectUtils.isSameObject(link.getNode(), node)) {
                if (link == this.head)
                    this.head = link.getNext();
                else
                    prev.setNext(link.getNext());
                link.setNext(null);
                return true;
            }
            Link following = link.getNext();
            prev = link;
            link = following;
        }
        return false;
    }
    /**
     * Walks to the tail and appends there, so order follows insertion and duplicates are kept.
     */
    final void add(NodeListener/*!*/ node) {
        Link link = new Link(node);
        Link last = this.head;
        if (last == null) {
            this.head = link;
        }
        else {
            while (last.getNext() != null)
                last = last.getNext();
            last.setNext(link);
        }
    }

    private static final class Link {

        private NodeListener/*!*/ node;
        private Link next;

        Link(NodeListener/*!*/ node) {
            this.node = node;
        }

        final Link getNext() {
            return next;
        }

        final NodeListener getNode() {
            return node;
        }

        final void setNext(Link next) {
            this.next = next;
        }
    }
}
