/*
 * Inspects the layout tree to find editable parts and to decide whether paragraphs and boxes hold
 * only placeholder or floating content. A paragraph (type 8) counts as editable unless it is
 * read-only. A run (type 32) counts as editable unless its session container is collapsible, and
 * any other type throws. hasFloatingContent and isClean call each other: paragraphs hand their
 * group layers to isClean, and isClean hands non-run children back to hasFloatingContent.
 */
package app.layout2;

import app.core.Casts;

final class PartScanner {
   /**
    * Checks each child from last to first: runs must be placeholders, and other nodes must have
    * floating content. If the layer's block is not italic the layer is clean; otherwise the check
    * repeats on LayoutUtil.findFirst(layer).
    */
   private static boolean isClean(GroupLayer layer) {
      while(true) {
         LayoutEntity node = layer.getLastChild();

         while(node != null) {
            if (node instanceof LayoutRun) {
               if (!isPlaceholder(Casts.tryCast(node, LayoutRun.class))) {
                  return false;
               }
            } else if (!hasFloatingContent(Casts.tryCast(node, Paragraph.class))) {
               return false;
            }

            node = node.getPreviousSibling();
         }

         LayoutNode5 box = (LayoutNode5)layer.getBlock();
         if (!((TextProperties2)box.getProperties()).isItalic()) {
            return true;
         }

         layer = LayoutUtil.findFirst(layer);
      }
   }

   /**
    * Returns the first direct child of entity that isEditable would accept. A run with a
    * collapsible container is not returned; the walk moves into that container's blocks. The walk
    * stops once a node's parent is no longer entity, and returns null if nothing is found.
    */
   static ChartItem findFirstEditable(CompositeLayoutEntity entity) {
      LayoutEntity node = entity.getFirstChild();

      while(node != null && node.getParent() == entity) {
         // Type 8 is a paragraph, type 32 a run.
         int type = node.getNodeType();
         if (type != 8) {
            if (type != 32) {
               throw new IllegalStateException("Unexpected part type.");
            }

            LayoutRun run = (LayoutRun)node;
            if (!((ContainerBox)run.getSession()).childrenCollapsible()) {
               return run;
            }

            ContainerBox container = (ContainerBox)run.getSession();
            node = container.getFirstChildBlock();
         } else {
            Paragraph paragraph = (Paragraph)node;
            if (!paragraph.isReadOnly()) {
               return paragraph;
            }
         }

         node = node.getNextSibling();
      }

      return null;
   }

   /**
    * The first editable part of a walker's content (a type 8 paragraph or a type 32 run), as
    * findFirstEditable finds it; null when there is none.
    */
   static ChartItem findPart(NodeWalker walker) {
      return findFirstEditable(walker);
   }

   /**
    * The first editable part of a paragraph box: its lines, from the first one on while they
    * still belong to the box, tested as isEditable tests them; null when none qualifies.
    */
   static ChartItem findPart(ContainerBox box) {
      for (LayoutEntity node = box.getFirstChildBlock(); node != null && node.getSession() == box; node = node.getNextSibling()) {
         if (node instanceof ChartItem && isEditable((ChartItem) node)) {
            return (ChartItem) node;
         }
      }

      return null;
   }

   /**
    * Applies the same test as findFirstEditable to one item, without descending into collapsible
    * containers.
    */
   static boolean isEditable(ChartItem item) {
      int type = item.getNodeType();
      if (type != 8) {
         if (type != 32) {
            throw new IllegalStateException("Unexpected part type.");
         } else {
            LayoutRun run = (LayoutRun)item;
            ContainerBox container = (ContainerBox)run.getSession();
            return !container.childrenCollapsible();
         }
      } else {
         Paragraph paragraph = (Paragraph)item;
         return !paragraph.isReadOnly();
      }
   }

   /**
    * True when every cell of the block is cached off, including a block with no cells.
    */
   private static boolean isSpanUnbroken(TextBlockNode block) {
      CellIterable cell = block.getFirst();

      while(cell != null) {
         LayoutBox box = (LayoutBox)cell;
         if (box.isCachedOff()) {
            cell = box.getNextCell();
         } else {
            return false;
         }
      }

      return true;
   }

   static boolean isUnlocked(LayoutBox box) {
      return !box.getSpan().isHidden();
   }

   /**
    * Walks the box's cells and stops with false at the end or at a skipped node. Italic nodes are
    * followed back through their merge predecessors, and box.resolveLinks is called when that
    * chain runs out. The result is true as soon as a node has an inline break.
    */
   private static boolean needsSplit(LayoutBox box) {
      CellIterable cell = box.getFirst();

      while(true) {
         LayoutNode5 node = (LayoutNode5)cell;
         if (node == null || node.isSkipped()) {
            return false;
         }

         for(; ((TextProperties2)node.getProperties()).isItalic(); node = node.getPreviousInMerge()) {
            if (node.getPreviousInMerge() == null) {
               box.resolveLinks();
            }
         }

         if (hasInlineBreak(node)) {
            return true;
         }

         cell = node.getNextCell();
      }
   }

   /**
    * A container cell breaks the line unless it collapses before or all of its children float. A
    * text block breaks it unless it is fully cached off.
    */
   private static boolean hasInlineBreak(LayoutNode5 node) {
      for(CellIterable cell = node.getFirstCell(); cell != null; cell = cell.getNextCell()) {
         if (cell instanceof ContainerBox) {
            ContainerBox container = Casts.tryCast(cell, ContainerBox.class);
            if (!container.collapseBefore() && !container.allChildrenFloat()) {
               return true;
            }
         } else if (cell instanceof TextBlockNode && !isSpanUnbroken(Casts.tryCast(cell, TextBlockNode.class))) {
            return true;
         }
      }

      return false;
   }

   /**
    * Packs only boxes with an active style or a border to repaint, and only if none of their nodes
    * needs a split.
    */
   static boolean shouldPack(LayoutBox box) {
      return (box.getStyle().isActive() || box.getSpan().needsBorderRepaint()) && !needsSplit(box);
   }

   /**
    * A run is a placeholder when its container collapses after it, or when all its spans are
    * hidden; a run with no spans also counts.
    */
   private static boolean isPlaceholder(LayoutRun run) {
      ContainerBox container = (ContainerBox)run.getSession();
      if (container.collapseAfter()) {
         return true;
      } else {
         Span span;
         for(span = (Span)run.getFirstChild(); span != null; span = span.getFollowingSibling()) {
            if (!span.isHidden()) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Walks group layers backward from the head node. The first inactive layer makes the result
    * true at once, and any layer that is not clean makes it false. With no layers the result is
    * true.
    */
   private static boolean hasFloatingContent(Paragraph paragraph) {
      for(GroupLayer layer = (GroupLayer)paragraph.getHeadNode(); layer != null; layer = Casts.tryCast(layer.getPreviousSibling(), GroupLayer.class)) {
         if (layer.isInactive()) {
            return true;
         }

         if (!isClean(layer)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Trace: if the box is cached on, the result is true. Otherwise a missing container or no
    * floating content returns false. A second pass never runs, so the result is cachedOn or
    * (container present and floating content).
    */
   static boolean isBlockAllowed(Paragraph paragraph) {
      boolean checked = false;

      while(!checked) {
         LayoutBox box = (LayoutBox)paragraph.getBox();
         if (box.isCachedOn()) {
            return true;
         }

         if (paragraph.getContainer() == null || !hasFloatingContent(paragraph)) {
            return checked;
         }

         checked = true;
      }

      return true;
   }
}
