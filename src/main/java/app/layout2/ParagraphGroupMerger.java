/*
 * Merges runs of sibling nodes of type 5 under one parent whose first rows match, and can rebuild
 * one column grid for the run. Callers pass nodes in turn to collapse or collapseAndFlush. A node
 * that matches its previous sibling is held in a pending group and null is returned. The next node
 * under that parent that does not match is appended, which closes the group, and the group's first
 * node is returned. Grid building runs collectStops, collectBreakpoints and assignOffsets in that
 * order, and relinkMergedNodes then moves each later node's children into its source node.
 */
package app.layout2;

import app.core.Casts;
import app.core.IntList;
import app.core.Lists;
import app.core.MathUtil;
import app.core.ReverseStack;
import app.core.SparseArray;
import java.util.ArrayList;
import java.util.Arrays;

final class ParagraphGroupMerger {
   private static int[] emptyOffsets = new int[0];
   private ReverseStack<ArrayList<DocumentContext3>> pendingGroups = new ReverseStack<>();

   static {
      Arrays.sort(emptyOffsets);
   }

   /**
    * Turns consecutive stops into the gaps between them: stops with keys 0, 1440, 2880, 3600 give
    * 1440, 1440, 720, and zero or one stop gives an empty list.
    */
   private static IntList toDeltaList(SparseArray<Object> stops) {
      IntList deltas = new IntList(Math.max(stops.size() - 1, 0));

      for(int i = 1; i < stops.size(); ++i) {
         deltas.add(stops.keyAt(i) - stops.keyAt(i - 1));
      }

      return deltas;
   }

   /**
    * Starts from the first row's indent, clamped at zero when asked, then adds an amount from the
    * row's previous sibling. In compatibility 15 or later that amount is half the cell count via
    * divideRound; otherwise it comes from negativeOffset. Example: indent -100 with clamping and a
    * previous sibling counting 6 cells in mode 15 gives 0 + 3 = 3.
    */
   private static int computeOffset(DocumentContext3 node, boolean clampNegative) {
      int offset = node.getFirstRow().getData().getIndent();
      if (clampNegative && offset < 0) {
         offset = 0;
      }

      PropertyElement previous = node.getFirstRow().getPrevSibling();
      if (previous != null) {
         if (node.getDocument().getRangeSet().compatibility.isCompatAtLeast15()) {
            offset += cellSpacingFrom(previous);
         } else {
            offset += negativeOffset(previous);
         }
      }

      return offset;
   }

   /**
    * computeLayout decides whether the shared grid is built, while relinking happens in both
    * cases. A closed group holds at least the held node and the closing node, so get(0) always
    * finds an element.
    */
   private DocumentContext3 collapseNodes(DocumentContext3 node, boolean computeLayout) {
      if (isMergeCandidate(node)) {
         this.pushGroup(node);
         return null;
      } else if (!this.hasPendingGroup(node)) {
         return node;
      } else {
         ArrayList<DocumentContext3> group = this.pendingGroups.pop();
         group.size();
         DocumentContext3 first = group.get(0);
         Lists.addAndGetIndex(group, node);
         if (computeLayout) {
            SparseArray<Object> stops = collectStops(group);
            assignOffsets(group, collectBreakpoints(group, stops));
            DeltaList deltas = new DeltaList(toDeltaList(stops));
            // The merged gaps replace the first node's property 5107, so later reads through
            // getOffsetList see the combined grid.
            first.getProperties().setProperty(5107, deltas);
         }

         relinkMergedNodes(group);
         return first;
      }
   }

   /**
    * Both nodes must be mergeable, their first-row data must match with an empty exclusion list,
    * and the rows must be isSameAs. fixLineSpacing runs on both before the comparison, even when
    * the pair then fails to merge.
    */
   private static boolean canMerge(DocumentContext3 first, DocumentContext3 second) {
      if (first.isMergeable() && second.isMergeable()) {
         fixLineSpacing(first);
         fixLineSpacing(second);
         LayoutNode firstNode = first.getFirstRow();
         LayoutNode secondNode = second.getFirstRow();
         if (!firstNode.getData().equalsExcept(secondNode.getData(), emptyOffsets)) {
            return false;
         } else if (!firstNode.isSameAs(secondNode)) {
            return false;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Rewrites each row against the shared breakpoints. Property 5104 gets the index of the row's
    * first breakpoint, and each cell's id changes from a count of its own grid columns to the
    * number of shared breakpoints it spans. Every position looked up here was added by
    * collectBreakpoints with the same computeOffset and sumRange walk, which is what lets
    * indexOfKey find it.
    */
   private static void assignOffsets(ArrayList<DocumentContext3> group, SparseArray<Object> breakpoints) {
      int lastIndex = breakpoints.size() - 1;
      int lastKey = breakpoints.keyAt(lastIndex);
      group.get(0).getFirstRow().getData().getIndent();

      for (DocumentContext3 item : group) {
         IntList offsets = getOffsetList(item);
         int baseOffset = computeOffset(item, false);
         item.getFirstRow().getData().getIndent();
         int baseIndex = breakpoints.indexOfKey(baseOffset);

         for (LayoutNode node : item.getRows()) {
            int column = node.getData().getGridBefore();
            int position;
            int startIndex;
            if (column > 0) {
               position = sumRange(offsets, 0, 0, column);
               startIndex = breakpoints.indexOfKey(position + baseOffset);
            } else {
               startIndex = baseIndex;
               position = 0;
            }

            node.getData().setProperty(5104, startIndex);
            column += 0;

            for (PropertyElement cell : node.getStyles()) {
               // Example: with breakpoints 0, 720, 1440, 2160, a cell two source columns of 720
               // wide that starts at 0 ends at 1440, index 2, so its id becomes 2 - 0 = 2. If
               // another row added a breakpoint at 360, the same cell's id would become 3.
               int width = cell.getProperties().getId();
               int endPosition = sumRange(offsets, column, position, width);
               int endIndex = breakpoints.indexOfKey(endPosition + baseOffset);
               cell.getProperties().setId(endIndex - startIndex);
               // Nested items with an absolute preferred width get it reset to the twips the cell
               // now covers, endPosition minus position.
               if (!item.isTopLevel() && cell.getProperties().getFill().isAbsolute()) {
                  cell.getProperties().setFillValue(PreferredWidth.fromTwips(endPosition - position));
               }

               column += width;
               startIndex = endIndex;
               position = endPosition;
            }

            // A row ending short of the last breakpoint gets the gap as trailing space, and
            // property 5105 is set to the number of breakpoints left. The offset here is clamped
            // at zero, unlike the unclamped offset used for positions. Example: last key 5000 and
            // a row ending at 4000 with offset 0 give trailing 1000.
            int trailing = lastKey - (position + computeOffset(item, true));
            if (trailing > 0) {
               node.getData().addTrailing(trailing);
               node.getData().setProperty(5105, lastIndex - startIndex);
            }
         }
      }

   }

   // Missing widths count as 360.
   private static int sumRange(IntList offsets, int start, int total, int count) {
      // Example: widths 1000 and 2000 with start 1, total 500 and count 3 give 500 + 2000 + 360 +
      // 360 = 3220; a count of 0 returns total unchanged.
      for(int i = 0; i < count; ++i) {
         int index = start + i;
         total += index < offsets.size() ? offsets.get(index) : 360;
      }

      return total;
   }

   /**
    * Adds each row's start and every cell end to the stops, all as absolute positions; a key
    * already present is not added again.
    */
   private static SparseArray<Object> collectBreakpoints(ArrayList<DocumentContext3> group, SparseArray<Object> stops) {
      SparseArray<Object> breakpoints = new SparseArray<>(stops.size());

      for(int i = 0; i < stops.size(); ++i) {
         breakpoints.appendKey(stops.keyAt(i));
      }

      for (DocumentContext3 item : group) {
         IntList offsets = getOffsetList(item);
         int baseOffset = computeOffset(item, false);

         for (LayoutNode node : item.getRows()) {
            int column = node.getData().getGridBefore();
            int position = sumRange(offsets, 0, 0, column);
            int key = position + baseOffset;
            if (!breakpoints.containsKey(key)) {
               breakpoints.put(key, null);
            }

            column += 0;

            for (PropertyElement cell : node.getStyles()) {
               int width = cell.getProperties().getId();
               position = sumRange(offsets, column, position, width);
               int cellKey = position + baseOffset;
               if (!breakpoints.containsKey(cellKey)) {
                  breakpoints.put(cellKey, null);
               }

               column += width;
            }
         }
      }

      return breakpoints;
   }

   /**
    * For each item, records its unclamped start offset and the running sums of its stored gaps as
    * absolute positions, so equal positions from different items become one stop.
    */
   private static SparseArray<Object> collectStops(ArrayList<DocumentContext3> group) {
      SparseArray<Object> stops = new SparseArray<>();

      for (DocumentContext3 item : group) {
         IntList offsets = getOffsetList(item);
         int i = 0;
         int position = computeOffset(item, false);
         if (!stops.containsKey(position)) {
            stops.put(position, null);
         }

         for(; i < offsets.size(); ++i) {
            position += offsets.get(i);
            if (!stops.containsKey(position)) {
               stops.put(position, null);
            }
         }
      }

      return stops;
   }

   /**
    * Processing starts at index 1, so the group's first node is never moved. Items with no parent,
    * or whose source node is not a DocumentContext3, are left in place.
    */
   private static void relinkMergedNodes(ArrayList<DocumentContext3> group) {
      group.get(0);

      for(int i = 1; i < group.size(); ++i) {
         DocumentContext3 item = group.get(i);
         if (item.getParentNode() != null) {
            DocumentContext3 target = Casts.cast(item.getSourceNode(), DocumentContext3.class);
            if (target != null) {
               // The previous sibling is captured before the children move, then passed to
               // mergeContent together with the item after its children are moved.
               Node2 previous = item.getPreviousSibling();

               while(item.getFirstChild() != null) {
                  target.appendChild(item.getFirstChild());
               }

               target.mergeContent(previous, item, null);
               item.remove();
               // The merged table's last computed column widths may not be reused (type 1).
               ValueState tracker = target.getProperties().getValueState();
               if (tracker != null) {
                  tracker.setType(1);
               }
            }
         }
      }

   }

   /**
    * Reads the node's stored gaps from property 5107, using a new empty list when none is stored,
    * before fillTrailingZeros runs on it.
    */
   private static IntList getOffsetList(DocumentContext3 node) {
      DeltaList deltaList = (DeltaList)node.getProperties().getValue(5107);
      IntList offsets;
      if (deltaList == null) {
         offsets = new IntList();
      } else {
         offsets = deltaList.deltas;
      }

      TableWidthSolver.fillTrailingZeros(offsets);
      return offsets;
   }

   /**
    * Only a previous sibling of node type 5 can be merged with, so a node with no previous sibling
    * is never a candidate.
    */
   private static boolean isMergeCandidate(DocumentContext3 node) {
      Node2 previous = node.getPreviousSibling();
      boolean isSameKind = previous != null && previous.getNodeType() == 5;
      return isSameKind && canMerge(node, (DocumentContext3)previous);
   }

   /**
    * When property 4005 is set and the row's style exists with a type other than 3, the value is
    * overwritten with 11, so both sides compared in canMerge hold the same value in that case.
    */
   private static void fixLineSpacing(DocumentContext3 node) {
      ParseContext data = node.getFirstRow().getData();
      if (data.hasProperty(4005)) {
         ElementNode style = node.getDocument().getStyleCollection().findStyleByStyleId(data.getStyleIndex(), false);
         if (style != null && style.getStyleType() != 3) {
            data.setProperty(4005, 11);
         }
      }

   }

   /**
    * Only the top group is checked: a node joins it only when the group's first node has the same
    * parent, so groups under different parents stay apart.
    */
   private boolean hasPendingGroup(DocumentContext3 node) {
      if (this.pendingGroups.size() == 0) {
         return false;
      } else {
         ArrayList<DocumentContext3> group = this.pendingGroups.peek();
         group.size();
         return group.get(0).getParentNode() == node.getParentNode();
      }
   }

   /**
    * Starts a new group when there is none on top or the top one belongs to another parent, then
    * appends the node.
    */
   private void pushGroup(DocumentContext3 node) {
      if (!this.hasPendingGroup(node)) {
         this.pendingGroups.push(new ArrayList<>());
      }

      Lists.addAndGetIndex(this.pendingGroups.peek(), node);
   }

   /**
    * Half the cell count from RangeCounter, rounded by divideRound.
    */
   private static int cellSpacingFrom(PropertyElement element) {
      return MathUtil.divideRound(RangeCounter.countCells(element), 2);
   }

   /**
    * With cell spacing on the root the adjustment is positive; without it the row moves left by
    * the larger of the span and half the cell count, so span 4 and 6 cells give -4.
    */
   private static int negativeOffset(PropertyElement element) {
      if (element.getParentLayoutNode().getRootNode().hasCellSpacing()) {
         return cellSpacingFrom(element);
      } else {
         return -Math.max(RangeCounter.countSpan(element), cellSpacingFrom(element));
      }
   }

   /**
    * Closes groups without building the shared grid; collapseAndFlush also computes offsets and
    * stores the merged gaps.
    */
   final DocumentContext3 collapse(DocumentContext3 node) {
      return this.collapseNodes(node, false);
   }

   final DocumentContext3 collapseAndFlush(DocumentContext3 node) {
      return this.collapseNodes(node, true);
   }
}
