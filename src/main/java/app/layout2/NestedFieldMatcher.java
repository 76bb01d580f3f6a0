/*
 * Matches whatever the base matcher does, plus node type 35 elements whose math properties report
 * kind 24 or 25.
 */
package app.layout2;

final class NestedFieldMatcher extends PropertyDefaults {
   @Override
   final int getKind() {
      return 26;
   }

   @Override
   final boolean matchesKind(Node2 node) {
      if (super.matchesKind(node)) {
         return true;
      } else if (node.getNodeType() == 35) {
         int kind = ((MathElement)node).getMathProperties().getKind();
         return kind == 24 || kind == 25;
      } else {
         return false;
      }
   }
}
