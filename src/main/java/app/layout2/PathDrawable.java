/*
 * Turns a comment's span range into page geometry and detail events. buildGeometry returns
 * rectangles for the part of the range inside one owner layout. With no start span, buildSingle
 * gives one rectangle at the shape. Otherwise resolveEnd swaps any end outside the owner's block
 * for the nearest edge span inside it, buildRanges adds one rectangle per line, and buildSegments'
 * rectangles for bordered paragraphs found by collectOverlaps go before the last one. accept
 * reports one LeaveEvent per run session to a visitor. Offsets are packed longs whose low 32 bits
 * feed x and whose high 32 bits feed y.
 */
package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.ElementList3;
import app.core.IntRect;
import app.core.Lists;
import app.core.PointPacker;
import app.core.Rectangle;
import java.util.ArrayList;

final class PathDrawable extends DetailEvent {
   PathDrawable(PositionedItem shape) {
      super(shape);
   }

   /**
    * For a line in a nested container box, finds the packed offset and, through cursor, the height
    * to use. An unlocked block keeps the given offset. Otherwise the line after segment decides. A
    * run whose parent is not node type 16 uses its own offset and line height. A run whose
    * parent's settings are the row-nested block's own layout node uses its offset and full height.
    * Any other run takes its y from its grandparent paragraph and its height from its parent.
    */
   private long resolveOffset(long packedOffset, LayoutRun segment, ContainerBox box, Cursor2 cursor) {
      LayoutBox block = (LayoutBox)(((LayoutNode5)box.getContainer()).getBox());
      if (PartScanner.isUnlocked(block)) {
         return packedOffset;
      } else {
         LayoutRun run = findSegment(segment, (TextBlockNode)block.getTextBlock());
         if (run.getParent().getNodeType() != 16) {
            cursor.setValue(run.getLineHeight());
            packedOffset = LayoutEntity.computeOffsetTo(run, 1, true, false);
         } else {
            TextBlockNode blockCopy = (TextBlockNode)block.getTextBlock();
            if (blockCopy.isNestedInRow() && run.getParent().getSettings() == blockCopy.getLayoutNode()) {
               cursor.setValue(run.getHeight());
               packedOffset = LayoutEntity.computeOffsetTo(run, 1, true, false);
            } else {
               long parentOffset = LayoutEntity.computeOffsetTo((Paragraph)run.getParent().getParent(), 1, true, false);
               // Example: parentOffset packs x 120 and y 300. A block with table props disabled
               // that is not nested in a row takes x from its ancestor block part, say 40, giving
               // x 40 and y 300. Otherwise x stays 120 and the result equals parentOffset.
               int runIndex = !blockCopy.getTableProps2().isEnabled() && !blockCopy.isNestedInRow()
                  ? ((BlockNode2)run.getAncestorWithFlag(2)).getX()
                  : (int)parentOffset;
               cursor.setValue(run.getParent().getHeight());
               LayoutBox leafBox = (LayoutBox)((LayoutNode5)run.getParent().getSettings()).getBox();
               TextBlockNode textNode = (TextBlockNode)leafBox.getTextBlock();
               // Height drops to 0 when the parent's box holds a different text block while the
               // outer text block's own box is not unlocked.
               if (textNode != null && textNode != blockCopy && !PartScanner.isUnlocked((LayoutBox)blockCopy.getLayoutBox())) {
                  cursor.setValue(0);
               }

               packedOffset = PointPacker.pack(runIndex, (int)(parentOffset >> 32));
            }
         }

         return packedOffset;
      }
   }

   /**
    * For each line from source's line on, adds one rectangle per overlapped paragraph, covering
    * the line from its segment start to its last span. Lines ending in a span tagged 21586 or
    * 21595 are passed over. The walk stops early, keeping what it has, at the first line whose
    * paragraph box has no borders.
    */
   private static ElementList3 buildSegments(Span source, ArrayList<Paragraph> entityList) {
      if (entityList != null) {
         entityList.size();
      }

      ElementList3 result = new ElementList3();
      LayoutRun current = (LayoutRun)source.getParent();

      while (current != null) {
         if (((Span)current.getLastChild()).getTagCode() != 21586 && ((Span)current.getLastChild()).getTagCode() != 21595) {
            Paragraph startPara = (Paragraph)current.getParent().getParent();
            if (!((LayoutBox)startPara.getBox()).hasBorders()) {
               return result;
            }

            long startPos = LayoutEntity.computeOffsetTo(startPara, 1, true, false);
            long firstEntityPos = LayoutEntity.computeOffsetTo(entityList.get(0), 1, true, false);
            int indent = ((TextBlockNode)((LayoutBox)startPara.getBox()).getContainer()).getIndent();
            Span segmentSpan = current == source.getParent() ? source : (Span)current.getFirstChild();
            long segmentStart = LayoutEntity.computeOffsetTo(segmentSpan, 1, true, false);
            // Example: first entity y 500, indent 20, segment start y 130 and paragraph y 100 give
            // 500 - 20 + 30 = 510. Every rectangle of this line uses that y.
            int marginOffset = (int)(firstEntityPos >> 32) - indent + ((int)(segmentStart >> 32) - (int)(startPos >> 32));

            for (Paragraph entity : entityList) {
               // Each entity's x distance from the start paragraph shifts its rectangle along from
               // the segment's x.
               int entityRelOffset = (int)entity.getPackedPosition() - (int)startPos;
               IntRect rect = new IntRect(
                  (int) segmentStart + entityRelOffset,
                  marginOffset,
                  ((Span)current.getLastChild()).getRight() - segmentSpan.getX(),
                  segmentSpan.getHeight()
               );
               result.add(CoordinateCodec.toRectangle(rect));
            }
         }

         current = (LayoutRun)current.getNextLine();
      }

      return result;
   }

   /**
    * Searches from docBlock in the given direction for a paragraph box with laid-out lines whose
    * edge line lies in owner's page block. Past the last sibling it climbs to the enclosing cell
    * and moves into the neighboring cell's first or last child. It returns null when there is no
    * enclosing cell, no neighbor cell, or an empty one.
    */
   private static ContainerBox findNeighbor(ObjectLayout owner, CellIterable docBlock, boolean forward) {
      while (true) {
         CellIterable neighbor = forward ? docBlock.getNext() : docBlock.getPrevious();
         if (neighbor == null) {
            if (!(docBlock.getParent() instanceof LayoutNode5)) {
               return null;
            }

            LayoutNode5 box = (LayoutNode5)docBlock.getParent();
            TextBlockNode table = (TextBlockNode)box.getParent().getParent();
            if (table.isNestedInRow()) {
               // A nested table is itself a block of the enclosing cell.
               docBlock = table;
               continue;
            }

            CellIterable neighborBox = forward ? box.getNext() : box.getPrevious();
            if (neighborBox == null) {
               return null;
            }

            neighbor = forward ? ((NodeChain)neighborBox).getFirst() : ((NodeChain)neighborBox).getLast();
            if (neighbor == null) {
               return null;
            }
         }

         // A table (container) is entered down to its first or last paragraph box.
         CellIterable leaf = neighbor;
         while (leaf instanceof NodeChain) {
            leaf = forward ? ((NodeChain)leaf).getFirst() : ((NodeChain)leaf).getLast();
         }

         if (!(leaf instanceof ContainerBox) || isSkipped((ContainerBox)leaf) || blockOf((ContainerBox)leaf, forward) != owner.node) {
            // Resuming from the leaf keeps the walk inside a table just entered. When a chain
            // yields no leaf, neighbor is used so the search still moves on.
            docBlock = leaf != null ? leaf : neighbor;
            continue;
         }

         return (ContainerBox)leaf;
      }
   }

   /** A paragraph box without laid-out lines has no place on the page. */
   private static boolean isSkipped(ContainerBox box) {
      return box.getFirstChildBlock() == null || box.getLastChildBlock() == null;
   }

   /** The first or last line of the paragraph box. */
   private static LayoutRun lineOf(ContainerBox box, boolean first) {
      return first ? box.getFirstChildBlock() : box.getLastChildBlock();
   }

   /** The page block (section part) the first or last line of the paragraph box lies in. */
   private static CompositeLayoutEntity blockOf(ContainerBox box, boolean first) {
      LayoutEntity part = lineOf(box, first).getAncestorWithFlag(2);
      return part == null ? null : part.getParent();
   }

   /**
    * Returns the edge span of target's block that replaces a range end lying outside it: the first
    * span for the start, the last span for the end. By default this comes from the block's first
    * or last part. When the comment's matching end span has a container, findNeighbor searches
    * from it, and a box found there supplies the edge line instead.
    */
   private Span resolveEnd(ObjectLayout target, boolean first) {
      CompositeLayoutEntity block = (BlockBox)target.node;
      CompositeLayoutEntity block2 = (BlockNode2)(first ? block.getFirstChild() : block.getLastChild());
      SpanComment obj = this.getShape();
      CellIterable docBlock = (first ? obj.getParentSpan2() : obj.getNextSpan()).getContainer();
      if (docBlock != null) {
         ContainerBox restored = findNeighbor(target, docBlock, first);
         if (restored != null) {
            block2 = lineOf(restored, first);
         }
      }

      // Down to the first or last line of the block.
      CompositeLayoutEntity par = block2;
      // Stops at a line, or where the edge child is no longer composite, and returns that node's
      // edge child.
      while (!(par instanceof LayoutRun) && (first ? par.getFirstChild() : par.getLastChild()) instanceof CompositeLayoutEntity) {
         par = (CompositeLayoutEntity)(first ? par.getFirstChild() : par.getLastChild());
      }
      return (Span)(first ? par.getFirstChild() : par.getLastChild());
   }

   /**
    * Returns the line after leafBox. If there is none, it moves out to the text block holding the
    * row paragraph of rows' owner box and returns that block's first line. If that block has no
    * line either, the climb repeats from a null line.
    */
   private LayoutRun findSegment(LayoutRun leafBox, TextBlockNode rows) {
      while (true) {
         LayoutRun box = LayoutRun.findNext(leafBox);
         if (box != null) {
            return box;
         }

         rows.isNestedInRow();
         Paragraph row2 = (Paragraph)((LayoutBox)rows.getOwnerBox()).firstAsBox().getParent().getParent();
         rows = (TextBlockNode)((LayoutBox)row2.getBox()).getContainer();
         box = LayoutRun.findFirst(rows);
         if (box != null) {
            return box;
         }

         leafBox = null;
      }
   }

   /**
    * Returns the visible paragraphs heading the block parts that follow the start span's block
    * part, when the start line sits in a bordered paragraph. It returns null otherwise, which
    * callers can tell apart from an empty list. Parts under another block are skipped, and the
    * walk ends at a part not headed by a paragraph or lying in another section.
    */
   private static ArrayList<Paragraph> collectOverlaps(Span startSpan, ObjectLayout ownerLayout) {
      // The line's parent: the cell part whose parent is the row part.
      LayoutEntity p = startSpan.getParent() == null ? null : startSpan.getParent().getParent();
      if (p != null && p.getParent() instanceof Paragraph && ((LayoutBox)((Paragraph)p.getParent()).getBox()).hasBorders()) {
         Paragraph originPara = (Paragraph)p.getParent();
         BlockNode2 current = (BlockNode2)originPara.getAncestorWithFlag(2);
         ArrayList<Paragraph> overlapped = new ArrayList<>();

         for (current = (BlockNode2)current.getNextSibling(); current != null; current = (BlockNode2)current.getNextSibling()) {
            if ((BlockBox)current.getParent() != (BlockBox)ownerLayout.node) {
               continue;
            }

            Paragraph next = Casts.safeCast((ChartItem)current.getFirstChild(), Paragraph.class);
            if (next == null || next.getSectionAncestor() != originPara.getSectionAncestor()) {
               break;
            }

            if (next.isVisible()) {
               Lists.addAndGetIndex(overlapped, next);
            }
         }

         return overlapped;
      } else {
         return null;
      }
   }

   /**
    * One rectangle per line from the start span's line through the end span's line. Each runs from
    * startSpan on the first line, or else the line's first span, to startEntity on the final line,
    * or else the line's last span. Tagged lines are left out but still end the walk when they hold
    * the end span.
    */
   private static ElementList3 buildRanges(Span startSpan, Span startEntity) {
      ElementList3 e = new ElementList3();

      for (LayoutRun current = (LayoutRun)startSpan.getParent(); current != null; current = (LayoutRun)current.getNextLine()) {
         if (((Span)current.getLastChild()).getTagCode() != 21586 && ((Span)current.getLastChild()).getTagCode() != 21595) {
            Span segStart = current == startSpan.getParent() ? startSpan : (Span)current.getFirstChild();
            LayoutEntity segEnd = current == startEntity.getParent() ? startEntity : (Span)current.getLastChild();
            long segStartPos = LayoutEntity.computeOffsetTo(segStart, 1, true, false);
            IntRect rect = new IntRect(
               (int)segStartPos,
               (int)(segStartPos >> 32),
               segEnd.getRight() - segStart.getX(),
               segStart.getHeight()
            );
            e.add(CoordinateCodec.toRectangle(rect));
         }

         if (current == startEntity.getParent()) {
            break;
         }
      }

      return e;
   }

   /**
    * One rectangle at the shape, using its width and its line's height. For a nested container
    * box, resolveOffset may replace both, taking the height in and handing it back through a
    * Cursor2.
    */
   private ElementList3 buildSingle(SpanComment shape) {
      LayoutRun segment = (LayoutRun)shape.getParent();
      int height = segment.getLineHeight();
      long packedOffset = LayoutEntity.computeOffsetTo(shape, 1, true, false);
      ContainerBox box = Casts.tryCast(segment.getContainer(), ContainerBox.class);
      if (box != null && box.isNested()) {
         Cursor2 cursor = new Cursor2(height);
         packedOffset = this.resolveOffset(packedOffset, segment, box, cursor);
         height = cursor.getValue();
      }

      Rectangle r = CoordinateCodec.toRectangle(
         new IntRect((int)packedOffset, (int)(packedOffset >> 32), shape.getWidth(), height)
      );
      return new ElementList3(new Rectangle[]{r});
   }

   @Override
   final void accept(NodeVisitor6 visitor) {
      visitor.beginDetail(this);
      PositionedItem shape = (PositionedItem)this.node;
      RunIterator iterator = new RunIterator(shape);
      LayoutRun context = null;

      while (iterator.advance() && iterator.getCurrent() != shape.getLayoutState()) {
         // one event per run session
         if (context == null || iterator.getCurrent().getSession() != context.getSession()) {
            context = iterator.getCurrent();
            LeaveEvent drawableInside = new LeaveEvent(iterator.getCurrent());
            long offset = PointPacker.pack(iterator.getCurrent().getLeft(), iterator.getOffset());
            drawableInside.setOrigin(CoordinateCodec.toPoint(offset));
            drawableInside.accept(visitor);
         }
      }

      visitor.endDetail(this);
   }

   @Override
   final Rectangle getBounds() {
      return new Rectangle(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight());
   }

   final boolean startsAt(ObjectLayout ownerLayout) {
      SpanComment shape = this.getShape();
      // True when there is no start span or the start span's section ancestor is the owner's
      // block. endsAt applies the same test to the end span.
      return shape.getParentSpan2() == null ? true : shape.getParentSpan2().getSectionAncestor() == (BlockBox)ownerLayout.node;
   }

   final boolean endsAt(ObjectLayout ownerLayout) {
      SpanComment shape = this.getShape();
      return shape.getNextSpan() == null ? true : shape.getNextSpan().getSectionAncestor() == (BlockBox)ownerLayout.node;
   }

   final ElementList3 buildGeometry(ObjectLayout ownerLayout) {
      SpanComment shape = this.getShape();
      Span startSpan = shape.getParentSpan2();
      Span startEntity = shape.getNextSpan();
      if (startSpan == null) {
         return this.buildSingle(shape);
      } else {
         // A range crossing blocks keeps only its part in this block.
         if (startSpan.getSectionAncestor() != (BlockBox)ownerLayout.node) {
            startSpan = this.resolveEnd(ownerLayout, true);
         }

         if (startEntity.getSectionAncestor() != (BlockBox)ownerLayout.node) {
            startEntity = this.resolveEnd(ownerLayout, false);
         }

         startSpan.getBlock();
         startEntity.getBlock();
         ElementList3 elements = new ElementList3();
         ElementList3 rangeElements = buildRanges(startSpan, startEntity);
         elements.addAll(rangeElements);
         ArrayList<Paragraph> e = collectOverlaps(shape.getParentSpan2(), ownerLayout);
         if (e != null && e.size() > 0) {
            ElementList3 overlapElements = buildSegments(shape.getParentSpan2(), e);
            // Overlap rectangles are inserted at size - 1, before the last range rectangle. With
            // four range rectangles they land at index 3; with none, the index clamps to 0.
            elements.insertAll(Math.max(0, elements.size() - 1), overlapElements);
         }

         return elements;
      }
   }

   final SpanComment getShape() {
      // The comment shape is the unwrapped item of this node's container.
      return ((ItemContainer)this.node.getContainer()).getUnwrapped();
   }
}
