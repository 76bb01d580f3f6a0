package app.layout2;

/**
 * An element of the HTML tree that is built for output: a tag name, its attributes and the child
 * nodes it owns. Each child's owner link points back here.
 */
abstract class NodeOwner extends LayoutNode7 {
    private final String tagName;
    private final PropertyList attributes = new PropertyList();
    private final HtmlChildren children;

    protected NodeOwner(String tagName) {
        app.core.StringUtils3.isNotEmpty(tagName);
        this.tagName = tagName;
        this.children = new ChildNodeList(this);
    }

    final String getTagName() {
        return this.tagName;
    }

    /**
     * Same as the tag name; groups are looked up by it.
     */
    final String getName() {
        return this.tagName;
    }

    final PropertyList getAttributes() {
        return this.attributes;
    }

    final HtmlChildren getChildren() {
        return this.children;
    }

    /**
     * The elements that enclose this one, outermost first, without this element: for a p in a
     * section of body of html, [html, body, section].
     */
    final NodeOwner[] getAncestors() {
        java.util.ArrayList<NodeOwner> ancestors = new java.util.ArrayList<NodeOwner>();
        for (LayoutNode7 p = this.getParent(); p != null; p = p.getParent()) {
            if (p instanceof NodeOwner) {
                ancestors.add(0, (NodeOwner) p);
            }
        }
        return ancestors.toArray(new NodeOwner[0]);
    }
}
