/*
 * Routes layout events for runs, segments and table cells, reusing cell handlers between matching
 * segments. depth counts open runs: at depth 1 this class handles the events itself, deeper events
 * are forwarded to the current entry's handler. startRun must precede startSegment, which creates
 * the StateScope and rotates the entry maps that processEntry reads and fills. Each cell either
 * gets its own DocumentPainter, started here and finished in endBlock, or an ElementDispatcher
 * cached under the hash code of the first node of its merge chain.
 */
package app.layout2;

import app.core.TableCellNode;
import app.core.TextNode2;
import app.core.IntKeyDictionary;
import app.core.Position;
import app.core.StateScope;

/**
 * Tracks nested runs and segments and reuses the handlers created for
 * table cells, keyed by the hash code of the node found by walking back
 * through the cell's siblings.
 */
final class ParagraphRunCache {
   private StreamSettings owner;
   private Position positionTracker;
   /**
    * Entries created or carried over in the current segment.
    */
   private IntKeyDictionary<CacheEntry> pendingEntries;
   /**
    * Entries from the previous segment, consulted once when a new segment starts.
    */
   private IntKeyDictionary<CacheEntry> previousEntries;
   private StateScope fontDescriptor;
   private TextNode2 fontSubset;
   /**
    * Id of the current segment; compared in startSegment to detect a repeated segment.
    */
   private int runOffset;
   /**
    * Id of the current run's source; a repeated id keeps fontSubset.
    */
   private int sourceId;
   /**
    * True right after a new run source; while true, spanned boxes take the cached path.
    */
   private boolean subsetChanged;
   /**
    * True when the current segment was just started, so lookups go to previousEntries instead of
    * pendingEntries.
    */
   private boolean wasCreated;
   private int depth;
   private CacheEntry currentEntry;

   public ParagraphRunCache(StreamSettings owner, Position positionTracker) {
      this.owner = owner;
      this.positionTracker = positionTracker;
   }

   /** Clears all internal tracking and cached state. */
   private void reset() {
      fontDescriptor = null;
      runOffset = 0;
      // Leaves both maps null until startSegment rotates them.
      previousEntries = null;
      pendingEntries = null;
   }

   private static int countChain(LayoutNode5 node) {
      LayoutNode5 next = node.getNextInMerge();
      // Counts the node itself plus every node after it; a head with two followers gives 3.
      int count = 1;
      while (next != null) {
         ++count;
         next = next.getNextInMerge();
      }
      return count;
   }

   private static LayoutNode5 findLast(TableCellBox cell) {
      LayoutNode5 last =
         (LayoutNode5)((GroupLayer)cell.getTarget()).getContainer();
      // Walks back to the first node of the merge chain.
      for (; last.getPreviousInMerge() != null;
           last = last.getPreviousInMerge())
         ;
      return last;
   }

   private void beginEntry(TableCellBox cell) {
      (currentEntry = new CacheEntry()).handler =
         new DocumentPainter(owner, 0, 0, ShapeRenderFactory
                             .boundsOfShape(cell, owner));
      // Marks the handler as created and started here, so endBlock finishes it.
      currentEntry.ownsHandler = true;
      currentEntry.handler.start();
   }

   private void processEntry(TableCellBox cell) {
      LayoutNode5 node = (LayoutNode5)((GroupLayer)cell.getTarget()).getContainer();
      // Spanned boxes under a changed source skip caching and get their own painter.
      if (shouldCache((LayoutBox)node.getBox())) {
         beginEntry(cell);
         return;
      }
      LayoutNode5 last = findLast(cell);
      // Cells from the same merge chain share one head node and so one key.
      int hash = last.hashCode();
      if (wasCreated) {
         // In a fresh segment an entry from the previous segment is reused and carried into the
         // current map.
         currentEntry = previousEntries != null ?
            previousEntries.get(hash) : null;
         if (currentEntry != null) {
            pendingEntries.set(hash, currentEntry);
         }
      }
      else {
         // In a repeated segment only entries of the current map are reused.
         currentEntry = pendingEntries.get(hash);
      }
      if (currentEntry != null) return;
      // Requires the node's last item to be a BreakElement2 inside a ContainerBox.
      PropertyElement parentCell = ((BreakElement2) ((ContainerBox) node.getLast()).getLastItem()).getFieldRun().getParentCell();
      boolean inFirstCol = ((TableStyleNode)parentCell
         .getParentLayoutNode().getParentTable().getTableStyle())
         .isOverrideApplicable(parentCell, new StyleSet2(1));
      boolean inLastCol = ((TableStyleNode)parentCell
         .getParentLayoutNode().getParentTable().getTableStyle())
         .isOverrideApplicable(parentCell, new StyleSet2(2));
      (currentEntry = new CacheEntry()).key =
         new TableCellNode(inFirstCol, inLastCol,
            node.getStartOffset(), countChain(last));
      currentEntry.hash = hash;

      currentEntry.handler =
         new ElementDispatcher(owner, currentEntry.key);
      // The key is recorded in the current StateScope so it appears under the run's TextNode2.
      fontDescriptor.add(currentEntry.key);
      pendingEntries.set(currentEntry.hash, currentEntry);
   }

   private boolean shouldCache(LayoutBox box) {
      return box.isSpanned() && !subsetChanged;
   }

   private void rotateMaps() {
      fontDescriptor = null;
      runOffset = 0;
      previousEntries = pendingEntries;
      pendingEntries = new IntKeyDictionary<CacheEntry>();
   }

   public final void endRun(SkipEvent event) {
      // Decrements in every case but forwards only when nested inside another run.
      if (depth-- > 1)
         currentEntry.handler.onSkipEnd(event);
   }

   public final void endBlock(TableCellBox cell) {
      if (depth > 1) {
         currentEntry.handler.onCellEnd(cell);
         return;
      }
      // Cached dispatchers are not finished and stay in the maps for reuse.
      if (currentEntry.ownsHandler)
         currentEntry.handler.finish();
      currentEntry = null;
   }

   final boolean hasEntry() {
      return currentEntry != null &&
         currentEntry.handler != null;
   }

   public final PartHandler getContent() {
      return currentEntry.handler;
   }

   public final boolean isActive() { return depth > 0; }

   public final void startRun(SkipEvent event) {
      // Nested runs are forwarded and leave the tracking state untouched.
      if (depth++ > 0) {
         currentEntry.handler.onSkip(event);
         return;
      }
      // A run with the same source id reuses the existing TextNode2 and clears subsetChanged.
      if (fontSubset != null && sourceId == event.getId()) {
         subsetChanged = false;
         return;
      }
      reset();
      fontSubset = new TextNode2(event.getSource());
      // Every new source adds a TextNode2 to the position tracker.
      positionTracker.add(fontSubset);
      sourceId = event.getId();
      subsetChanged = true;
   }

   public final void startSegment(EmitEvent event) {
      if (depth > 1) {
         currentEntry.handler.onEmit(event);
         return;
      }
      // Spanned boxes under a changed source neither start nor reuse a segment.
      if (shouldCache((LayoutBox)event.container.getBox()))
         return;
      // A repeated segment id keeps the maps and the StateScope.
      if (fontDescriptor != null &&
         runOffset == event.getId()) {
         wasCreated = false;
         return;
      }
      // Moves current entries into previousEntries and starts an empty map before the new
      // StateScope is created.
      rotateMaps();
      fontDescriptor = new StateScope();
      fontSubset.add(fontDescriptor);
      runOffset = event.getId();
      wasCreated = true;
   }

   public final void handleBlock(TableCellBox cell) {
      if (depth > 1) {
         currentEntry.handler.onCell(cell);
         return;
      }
      // Requires startSegment to have created the maps unless the box takes the painter path.
      processEntry(cell);
   }

   private static final class CacheEntry {
      public TableCellNode key;
      public int hash;
      public PartHandler handler;
      public boolean ownsHandler;
   }
}
