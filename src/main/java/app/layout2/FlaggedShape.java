/*
 * A field node built with the character code 0x15 whose flag starts as the tokenEnd argument and
 * can be changed within the package; it reports node type 24, and a visit calls only the visitor's
 * before-visit callback.
 */
package app.layout2;

public class FlaggedShape extends FieldNode2 {
   private boolean flagged;

   FlaggedShape(DocumentNode2 doc, RunSource props, int tokenStart, boolean tokenEnd) {
      super(doc, '\u0015', props, tokenStart);
      this.flagged = tokenEnd;
   }

   public boolean isFlagged() {
      return this.flagged;
   }

   final void setFlagged(boolean flagged) {
      this.flagged = flagged;
   }

   @Override
   public boolean accept(NodeVisitor9 visitor) {
      // Whether the walk goes on follows the visitor's result for this shape.
      int result = visitor.visitFlaggedShapeBefore(this);
      return Node2.isContinueAction(result);
   }

   @Override
   public int getNodeType() {
      return 24;
   }
}
