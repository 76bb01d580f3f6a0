package app.layout2;

/**
 * Finds the paragraph that stands for a block-level node (a table, row, cell or block content
 * control) when a position must be inside a paragraph, as DocumentBuilder.moveTo needs.
 */
final class NodeLocator {
    private NodeLocator() {
    }

    /**
     * True for the block-level composites that hold paragraphs rather than sit in one: table (5),
     * row (6), cell (7) and block structured document tag (28).
     */
    static boolean isBlockContainerType(int nodeType) {
        switch (nodeType) {
            case 5:
            case 6:
            case 7:
            case 28:
                return true;
            default:
                return false;
        }
    }

    /**
     * The first paragraph inside the node; for a node without one, the first paragraph after it in
     * document order. Null when there is none.
     */
    static StyledBox findAdjacentParagraph(Node2 node) {
        if (node.isComposite()) {
            Node2 inner = ((ContentNode4) node).getChild(8, 0, true);
            if (inner != null) {
                return (StyledBox) inner;
            }
        }
        return (StyledBox) node.findNodeOfType(null, 8);
    }
}
