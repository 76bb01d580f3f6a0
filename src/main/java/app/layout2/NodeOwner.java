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
}
