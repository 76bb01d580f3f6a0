/*
 * Property-defaults variant whose kind is 17; besides the inherited match, it also accepts math
 * elements whose properties report kind 16.
 */
package app.layout2;

final class EndMarkerNode extends PropertyDefaults {
    @Override
    final int getKind() {
        return 17;
    }

    @Override
    final boolean matchesKind(Node2 node) {
        if (super.matchesKind(node)) {
            return true;
        }
        return node.getNodeType() == 35 && ((MathElement) node).getMathProperties().getKind() == 16;
    }
}
