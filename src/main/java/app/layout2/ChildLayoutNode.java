package app.layout2;

final class ChildLayoutNode extends LayoutWalker2 {
   private Combiner frameContext;

   ChildLayoutNode(NodeRange range, Combiner context) {
      super(range);
      this.frameContext = context;
   }

   private void applyLayout() {
      Body node = this.getNode();
      this.layoutChild(node, this.frameContext, null, false, true);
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
