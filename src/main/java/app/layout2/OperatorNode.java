/*
 * Supplies property defaults of kind 18 that match whatever the superclass matches, plus any node
 * of type 35 whose math properties have kind 16; that node is cast to MathElement to read them.
 */
package app.layout2;

final class OperatorNode extends PropertyDefaults {

   @Override final int getKind() {
      return 18;
   }

   @Override final boolean matchesKind(Node2 query) {
      if (super.matchesKind(query)) {
         return true;
      }
      if (query.getNodeType() == 35) {
         MathElement node = (MathElement) query;
         if (node.getMathProperties().getKind() == 16) {
            return true;
         }
      }
      return false;
   }

}
