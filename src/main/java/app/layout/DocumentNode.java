package app.layout;

/**
 * The document node of an XmlNode tree (node type 5): the parentless node a Document owns and
 * its top elements hang under.
 */
class DocumentNode extends XmlNode {

    private final Document document;

    DocumentNode(Document document) {
        super(null, 5);
        this.document = document;
    }

    /** The document this node is the top of. */
    Document toDocument() {
        return this.document;
    }
}
