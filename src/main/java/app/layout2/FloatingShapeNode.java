/*
 * A bounded document node that reports type 14 and lets the visitor's floating-shape result decide
 * whether traversal continues.
 */
package app.layout2;

class FloatingShapeNode extends BoundedNode {
   FloatingShapeNode(DocumentNode2 document, int start, int end) {
      super(document, start, end);
   }

   @Override
   public boolean accept(NodeVisitor9 visitor) {
      return Node2.isContinueAction(visitor.visitFloatingShape(this));
   }

   @Override
   public int getNodeType() {
      return 14;
   }
}
