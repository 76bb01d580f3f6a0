/*
 * A node around a layout entity that reports itself through visitGroupShape and does not visit any
 * children.
 */
package app.layout2;

final class GroupShapeNode extends TextRunBase {

    GroupShapeNode(LayoutEntity treeNode) {
        super(treeNode);
    }

    @Override
    final void accept(NodeVisitor6 visitor) {
        visitor.visitGroupShape(this);
    }
}
