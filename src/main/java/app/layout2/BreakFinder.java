/*
 * Finds where a layout node breaks at a given offset and yields an integer result code plus the
 * node where scanning stopped. start resets all state and dispatches: LayoutRun nodes go to
 * scanTable and every other node to scanLine, where it is cast to Paragraph. Either scan may set
 * done. finish then computes the result with scanFrame or scanBlock and clears done.
 * startAndFinish runs both steps, and the getters read the outcome afterwards.
 */
package app.layout2;

final class BreakFinder {
   private ChartItem startNode;
   /**
    * A single layout runner, reused by every scanTable call on this finder.
    */
   private LayoutRunner2 cursor = new LayoutRunner2();
   private int offset;
   /**
    * Set by a scan that found a node to measure; finish acts only while it is set.
    */
   private boolean done;
   private ChartItem currentNode;
   private int result;
   private boolean keepWithNext;

   private void scanBlock() {
      Paragraph block = (Paragraph)this.startNode;
      ChartItem current = this.currentNode;
      // The offset is made relative to the current node's top: its y if it is laid out, otherwise
      // its position. Example: offset 500 and y 320 pass 180.
      this.result = FloatPlacement.computeFloatMode((Paragraph)current, this.offset - (current.getY() != Integer.MIN_VALUE ? current.getY() : current.getPosition()), this.keepWithNext);
      // Once scanning has moved off the starting block, a result of 1 becomes 3.
      if (this.currentNode != block && this.result == 1) {
         this.result = 3;
      }

      // For result 5 on a block that is not suppressed, every line cache in the block's rows, up
      // to the row at its end, is pointed at the container of its last entry.
      if (!block.getState().isSuppressed() && this.result == 5) {
         for (LayoutNode5 row = (LayoutNode5)((LayoutBox)block.getSession()).getFirst(); row != null && !row.isAtEnd(); row = (LayoutNode5)row.getNext()) {
            // Children are walked by fragment links and the walk stops after the row's last child.
            for (GroupLayer child = (GroupLayer)row.getFirstChild(); child != null; child = child == row.getLastChild() ? null : (GroupLayer)child.getNextFragment()) {
               LineCache cache = child.getOrCreateLinkCache(false);
               if (cache != null && cache.getEntries().getCount() > 0) {
                  int last = cache.getLastIndex();
                  cache.setCurrent(cache.getEntries().get(last).getContainer());
               }
            }
         }
      }
   }

   private void scanLine() {
      Paragraph block = (Paragraph)this.startNode;
      this.currentNode = block;
      LayoutPass2 pass = LayoutPass2.create(block);
      // A changed pass sets result 9 and leaves done false, so a following finish does nothing.
      if (pass.isChanged()) {
         this.result = 9;
      } else {
         // The offset is clamped so that it never exceeds the pass limit.
         this.offset = Math.min(this.offset, pass.getLimit());
         if (block.getState().isSuppressed() && block.getTrailingNode() == null) {
            // Steps back through previous nodes until one starts at or above the offset or is a
            // first line.
            while (this.currentNode.getPosition() > this.offset && !((Paragraph)this.currentNode).isFirstLine()) {
               this.currentNode = this.currentNode.findPrevNode();
            }
         }

         this.done = true;
      }
   }

   private void scanTable() {
      LayoutRun run = (LayoutRun)this.startNode;
      boolean flowContent = DisplayModeResolver.isFlowContent(run, this.keepWithNext);
      this.cursor.layout(run, this.offset, flowContent);
      this.currentNode = this.cursor.getFirstNode();
      // A nonzero runner state becomes the result as is; a run that is not attached gives 0 and
      // done stays false.
      if (this.cursor.getState() != 0) {
         this.result = this.cursor.getState();
      } else if (!run.isAttached()) {
         this.result = 0;
      } else {
         this.done = true;
      }
   }

   private void scanFrame() {
      ChartItem current = this.currentNode;
      // The room left under the line's top: the offset is in the container's space, where a laid
      // out line has its y (LayoutRun.measureLine); a line without one falls back to its position.
      int top = current.getY() != Integer.MIN_VALUE ? current.getY() : current.getPosition();
      this.result = DisplayModeResolver.computeRole((LayoutRun)current, this.offset - top, this.keepWithNext);
   }

   final void finish() {
      // Runs only after a start that set done, and clears the flag, so a second finish call does
      // nothing.
      if (this.done) {
         if (this.startNode instanceof LayoutRun) {
            this.scanFrame();
         } else {
            this.scanBlock();
         }

         this.done = false;
      }
   }

   final boolean isDone() {
      return this.done;
   }

   final int getResult() {
      return this.result;
   }

   final ChartItem getCurrentNode() {
      return this.currentNode;
   }

   final BreakFinder start(ChartItem node, int offset, boolean keepWithNext) {
      this.startNode = node;
      this.offset = offset;
      this.keepWithNext = keepWithNext;
      // All outputs are reset so that nothing from a previous use of this reusable finder leaks
      // into the new result.
      this.result = 0;
      this.currentNode = null;
      this.done = false;
      if (node instanceof LayoutRun) {
         this.scanTable();
      } else {
         this.scanLine();
      }

      return this;
   }

   final void startAndFinish(ChartItem node, int offset, boolean keepWithNext) {
      this.start(node, offset, keepWithNext);
      if (this.done) {
         this.finish();
      }
   }
}
