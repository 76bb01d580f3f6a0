package app.layout2;

/**
 * Accepts every visitor, never matches a node, and reports one start and one end per visitor.
 */
final class FixedLayoutRule
extends ContentNode4 {
    @Override
    public final boolean acceptsVisitor(NodeVisitor9 nodeVisitor9) {
        return true;
    }

    @Override
    final boolean matchesNode(DocumentNode2 documentNode2) {
        return false;
    }

    @Override
    final int getStartCount(NodeVisitor9 nodeVisitor9) {
        return 1;
    }

    @Override
    final int getEndCount(NodeVisitor9 nodeVisitor9) {
        return 1;
    }

    @Override
    public final int getNodeType() {
        return 37;
    }
}
