/*
 * Formats a node range and adds a backslash before a colon in field text. shouldAcceptNode records
 * the text of the child it is offered, so appendChar looks back into the text from the latest call
 * by depth.
 */
package app.layout2;

final class HdmxRecord extends NodeFormatter {

   private String fieldText;

   HdmxRecord(NodeRange range) {
      super(range, true);
   }

   // A colon preceded by a backslash in the field text gets an extra backslash.
   @Override
   protected final StringBuilder appendChar(StringBuilder expr, char c, int depth) {
      // For example, with depth 3, a colon is preceded by a backslash only when character 2 of
      // fieldText is a backslash.
      return super.appendChar(c == ':' && depth > 0 && this.fieldText.charAt(depth - 1) == '\\' ? super.appendChar(expr, '\\', depth) : expr, c, depth);
   }

   @Override
   protected final CellList appendToken(CellList dest, CharacterKey v, int depth) {
      return super.appendToken(dest, v, depth);
   }

   @Override
   protected final boolean shouldAcceptNode(Node2 parent, Node2 child) {
      // Any child that is not a type-21 run clears the recorded text.
      this.fieldText = child.getNodeType() == 21 ? ((TextRun2)child).getText() : null;
      return super.shouldAcceptNode(parent, child);
   }
}
