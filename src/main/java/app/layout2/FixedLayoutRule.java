package app.layout2;

/**
 * Accepts every visitor, takes no child node, and reports one start and one end per visitor.
 */
final class FixedLayoutRule
extends ContentNode4 {
    @Override
    public final boolean accept(NodeVisitor9 nodeVisitor9) {
        return true;
    }

    @Override
    final boolean canInsertChild(Node2 node) {
        return false;
    }

    @Override
    final int visitStart(NodeVisitor9 nodeVisitor9) {
        return 1;
    }

    @Override
    final int visitEnd(NodeVisitor9 nodeVisitor9) {
        return 1;
    }

    @Override
    public final int getNodeType() {
        return 37;
    }
}
