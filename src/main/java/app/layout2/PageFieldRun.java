/*
 * Matches kind-27 nodes as the base class does, and also node type 35 math elements whose
 * properties have kind 24.
 */
package app.layout2;

final class PageFieldRun extends PropertyDefaults {

  @Override
  final int getKind() {
    return 27;
  }

  @Override
  final boolean matchesKind(Node2 node2) {
    if (super.matchesKind(node2)) {
      return true;
    } else {
      return node2.getNodeType() == 35
          && ((MathElement) node2).getMathProperties().getKind() == 24;
    }
  }
}
