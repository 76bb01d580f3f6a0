package app.layout2;

/**
 * The end of a move-to range (node type 16); TextBoxField marks its start, and both carry the same
 * node id.
 */
class TextBoxEnd extends BoundedNode {
   TextBoxEnd(DocumentNode2 document, int start, int end) {
      super(document, start, end);
   }

   @Override
   public boolean accept(NodeVisitor9 visitor) {
      return Node2.isContinueAction(visitor.visitTextBoxEnd(this));
   }

   @Override
   public int getNodeType() {
      return 16;
   }
}
