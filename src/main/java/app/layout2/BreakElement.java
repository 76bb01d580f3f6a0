/*
 * Accepts what the base class matches, plus node type 35 math elements whose math properties
 * report kind 25.
 */
package app.layout2;

final class BreakElement extends PropertyDefaults {
  @Override
  final int getKind() {
    return 29;
  }

  @Override
  final boolean matchesKind(Node2 node) {
    if (super.matchesKind(node)) {
      return true;
    } else if (node.getNodeType() == 35) {
      int aspect = ((MathElement) node).getMathProperties().getKind();
      return aspect == 25;
    }

    return false;
  }

}
