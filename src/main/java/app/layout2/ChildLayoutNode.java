package app.layout2;

final class ChildLayoutNode extends LayoutWalker2 {
   private Combiner frameContext;

   ChildLayoutNode(NodeRange range, Combiner context) {
      super(range);
      this.frameContext = context;
   }

   private void applyLayout() {
      Node2 node = this.getCurrentNode();
      this.layoutChild(node, this.frameContext, null, false, true);
   }

   /**
    * Hands node to the combiner with a copy of it (as RangeWalker does): with clip, a text run the
    * range ends cut is copied with the part of its text inside the range only. The node the
    * combiner returns is accepted by visitor when there is one.
    */
   private void layoutChild(Node2 node, Combiner combiner, NodeVisitor9 visitor, boolean leftIsOlder, boolean clip) {
      NodeCursor2 start = this.getRange().getStartPos();
      NodeCursor2 end = this.getRange().getEndPos();
      boolean isStart = node == start.getNode();
      boolean isEnd = node == end.getNode();
      // A cursor after the start node or before the end node leaves that node out.
      if ((isStart && !node.isComposite() && start.isAtLimit() && node.getNodeType() != 21)
            || (isEnd && end.isAtStart())) {
         return;
      }
      Node2 copy = node.copyNode(true, null);
      if (clip && node.getNodeType() == 21 && (isStart || isEnd)) {
         String text = ((TextRun2) node).getText();
         int from = isStart ? Math.max(0, Math.min(start.getOffset(), text.length())) : 0;
         int to = isEnd && end.getOffset() >= 0 ? Math.min(end.getOffset(), text.length()) : text.length();
         if (from >= to) {
            return;
         }
         ((TextRun2) copy).setText(text.substring(from, to));
      }
      Node2 result = combiner.combine(node, copy, leftIsOlder, null);
      if (visitor != null && result != null && !result.accept(visitor)) {
         this.stop();
      }
   }


   @Override
   protected final void onRetreat() {
      this.applyLayout();
   }

   @Override
   protected final void onSkip() {
      this.applyLayout();
   }

   final void requestUpdate() {
      this.runLoop();
   }
}
