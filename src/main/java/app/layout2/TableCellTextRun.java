package app.layout2;

final class TableCellTextRun extends PropertyDefaults {
   @Override
   final int getKind() {
      return 10;
   }

   @Override
   final boolean matchesKind(Node2 node) {
      // Only node type 35 whose base property is kind 11 or 12 matches.
      if (node.getNodeType() == 35) {
         PropertyDefaults run = (((MathElement)node).getMathProperties());
         return run.getKind() == 12 || run.getKind() == 11;
      } else {
         return false;
      }
   }

   final int getStyleId() {
      return (Integer)this.getOrDefault(15460);
   }

   final void setStyleId(int step) {
      // Only a non-zero id is stored; 0 removes the value, which then reads as the default 0.
      this.setOrRemove(15460, step, step != 0);
   }
}
