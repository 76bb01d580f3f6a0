package app.layout;

/**
 * An XML document of the XmlNode tree: it owns the document node (DocumentNode, node type 5)
 * under which its elements hang, and a node finds its document through that node
 * (XmlNode.getDocument).
 */
class Document {

    /** The node at the top of the document's tree. */
    private final DocumentNode root;

    Document() {
        this.root = new DocumentNode(this);
    }
}
