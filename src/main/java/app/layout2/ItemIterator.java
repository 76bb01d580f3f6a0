/*
 * Steps depth-first through the tree under a root element. Each element is reported on the way
 * down and again on the way back up, and other nodes are reported once. Callers loop on advance,
 * read current and isDescending, and may call skipChildren before the next advance to pass over
 * the current element's subtree and its closing visit.
 */
package app.layout2;

final class ItemIterator {

    private LayoutNode4 root;

    private LayoutNode4 current;

    private boolean skipChildren, descending;

    ItemIterator(HtmlElement root) {
        this.root = root;
        this.descending = true;
    }

    /**
     * The first call yields the root. After the root's closing visit, current becomes null while
     * descending is false, so every later call returns false.
     */
    final boolean advance() {
        if (this.current == null) {
            if (this.descending) {
                this.current = this.root;
                this.descending = true;
                this.skipChildren = false;
                return true;
            } else {
                return false;
            }
        } else if (this.descending && !this.skipChildren && this.current instanceof HtmlElement) {
            NodeList5 list = ((HtmlElement) this.current).getChildNodes();
            if (list.getCount() > 0) {
                this.current = list.getNode(0);
            } else {
                // An empty element stays current with descending false, so the next return is its
                // closing visit.
                this.descending = false;
            }
        } else if (this.current != this.root) {
            if (this.current.getNextSibling() != null) {
                this.current = this.current.getNextSibling();
                this.descending = true;
            } else {
                this.current = this.current.getOwner();
                this.descending = false;
            }
        } else {
            this.current = null;
        }
        this.skipChildren = false;
        return (this.current != null);
    }

    final LayoutNode4 current() {
        return this.current;
    }

    final void skipChildren() {
        this.skipChildren = true;
    }

    final boolean isDescending() {
        return this.descending;
    }
}
