package app.layout2;

/**
 * The document's self reference (node type 38, Null). A node that belongs to a document but sits
 * in no tree has this node as its parent, so it can still reach its document; getParentNode
 * reports such a node as having no parent.
 */
final class EmptyNode extends Node2 {
    private DocumentNode2 document;

    EmptyNode(DocumentNode2 document) {
        this.document = document;
    }

    @Override
    public int getNodeType() {
        return 38;
    }

    @Override
    public DocumentNode2 getDocument() {
        return this.document;
    }

    /**
     * Never part of a tree, so a visit finds nothing here and goes on.
     */
    @Override
    public boolean accept(NodeVisitor9 visitor) {
        return true;
    }
}
