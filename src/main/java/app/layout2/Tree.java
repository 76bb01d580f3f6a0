/*
 * Tracks pending markers of moved content while a story is processed, as a stack of frames that
 * pushFrame and popFrame nest. Each frame keeps start and end marks (CloneableNode, split by
 * getIndex 1) and moved nodes (IndexedStyle, split by getStyleIndex 0). recordMarker and
 * recordMovedNode push onto the top frame, creating one when the stack is empty. writeMovedMarkers
 * copies the current tops into run properties without popping, and resolveMovedNode pops the entry
 * that matches a node.
 */
package app.layout2;

import app.core.Casts;
import app.core.ReverseStack;

final class Tree {
   private ReverseStack<Tree.MovedContentFrame> moveStack = new ReverseStack<>();
   private EventHandler problemSink;
   /**
    * Sent with each problem report.
    */
   private int storyIndex;

   public Tree(EventHandler problemSink, int storyIndex) {
      this.problemSink = problemSink;
      this.storyIndex = storyIndex;
   }

   private static boolean hasFieldBegin(Node2 node) {
      return node.getAncestorOfType(35) != null;
   }

   /**
    * Pops from the stack the node's style index was recorded on. A missing start is reported to
    * problemSink when there is one, and null is returned.
    */
   private NamedValueRef resolveMovedStart(IndexedStyle endNode, Tree.MovedContentFrame frame) {
      Tree.MovedContentEntry entry = endNode.getStyleIndex() == 0 ? frame.popMovedEnd() : frame.popMovedStart();
      IndexedStyle startNode = (IndexedStyle)(entry != null ? entry.getNode() : null);
      if (startNode == null && this.problemSink != null) {
         this.problemSink
            .handle(
               new FormatMapper(
                  16777216, this.storyIndex, "The start element of moved content is missed. End element will be ignored."
               )
            );
      }

      return startNode;
   }

   final void recordMarker(CloneableNode marker) {
      if (this.moveStack.size() == 0) {
         this.pushFrame();
      }

      Tree.MovedContentFrame frame = this.moveStack.peek();
      if (marker.getIndex() == 1) {
         frame.pushStartMark(marker);
      } else {
         frame.pushEndMark(marker);
      }
   }

   /**
    * An empty stack gives null. IndexedStyle is tried before CloneableNode, and any other node
    * gives null. The mark stacks are popped without a size check, so a mark needs a recorded entry
    * with the same index in the top frame.
    */
   final NamedValueRef resolveMovedNode(NamedValueRef node) {
      this.moveStack.size();
      if (this.moveStack.size() == 0) {
         return null;
      } else {
         Tree.MovedContentFrame frame = this.moveStack.peek();
         IndexedStyle style = Casts.cast(node, IndexedStyle.class);
         CloneableNode marker = Casts.cast(node, CloneableNode.class);
         if (style != null) {
            return this.resolveMovedStart(style, frame);
         } else {
            if (marker != null) {
               Tree.MovedContentEntry entry = marker.getIndex() == 1 ? frame.popStartMark() : frame.popEndMark();
               return entry.getNode();
            } else {
               return null;
            }
         }
      }
   }

   final void popFrame() {
      this.moveStack.pop();
   }

   final void pushFrame() {
      this.moveStack.push(new Tree.MovedContentFrame());
   }

   /**
    * Writes the top of each stack into entries 12, 14, 13 and 15 without consuming it. Moved
    * entries recorded with fromMove are written only when node has an ancestor of type 35; the
    * others are always written.
    */
   final void writeMovedMarkers(RunSource properties, Node2 node) {
      if (this.moveStack.size() != 0) {
         Tree.MovedContentFrame frame = this.moveStack.peek();
         Tree.MovedContentEntry startMark = frame.peekStartMark();
         if (startMark != null) {
            properties.putEntry(12, (CloneableNode)startMark.getNode());
         }

         Tree.MovedContentEntry endMark = frame.peekEndMark();
         if (endMark != null) {
            properties.putEntry(14, (CloneableNode)endMark.getNode());
         }

         Tree.MovedContentEntry movedEnd = frame.peekMovedEnd();
         if (movedEnd != null && (!movedEnd.isFromMove() || hasFieldBegin(node))) {
            properties.putEntry(13, (IndexedStyle)movedEnd.getNode());
         }

         Tree.MovedContentEntry movedStart = frame.peekMovedStart();
         if (movedStart != null && (!movedStart.isFromMove() || hasFieldBegin(node))) {
            properties.putEntry(15, (IndexedStyle)movedStart.getNode());
         }
      }
   }

   /**
    * Style index 0 goes through pushMovedStart, which fills rangeEndStack, the stack that
    * peekMovedEnd and popMovedEnd read. So entry 13 and resolveMovedStart see index-0 nodes, and
    * entry 15 sees the rest.
    */
   final void recordMovedNode(IndexedStyle node, boolean fromMove) {
      if (this.moveStack.size() == 0) {
         this.pushFrame();
      }

      Tree.MovedContentFrame frame = this.moveStack.peek();
      if (node.getStyleIndex() == 0) {
         frame.pushMovedStart(node, fromMove);
      } else {
         frame.pushMovedEnd(node, fromMove);
      }
   }

   /**
    * Marks are always recorded with fromMove false.
    */
   private static final class MovedContentEntry {
      private NamedValueRef node;
      private boolean fromMove;

      MovedContentEntry(NamedValueRef node) {
         this(node, false);
      }

      MovedContentEntry(NamedValueRef node, boolean fromMove) {
         this.node = node;
         this.fromMove = fromMove;
      }

      final boolean isFromMove() {
         return this.fromMove;
      }

      final NamedValueRef getNode() {
         return this.node;
      }
   }

   private static final class MovedContentFrame {
      private ReverseStack<Tree.MovedContentEntry> endStack;
      private ReverseStack<Tree.MovedContentEntry> startStack;
      private ReverseStack<Tree.MovedContentEntry> rangeStartStack;
      private ReverseStack<Tree.MovedContentEntry> rangeEndStack;

      private MovedContentFrame() {
         this.endStack = new ReverseStack<>();
         this.startStack = new ReverseStack<>();
         this.rangeStartStack = new ReverseStack<>();
         this.rangeEndStack = new ReverseStack<>();
      }

      final void pushStartMark(CloneableNode marker) {
         this.startStack.push(new Tree.MovedContentEntry(marker));
      }

      final void pushEndMark(CloneableNode marker) {
         this.endStack.push(new Tree.MovedContentEntry(marker));
      }

      final void pushMovedStart(IndexedStyle node, boolean fromMove) {
         this.rangeEndStack.push(new Tree.MovedContentEntry(node, fromMove));
      }

      final void pushMovedEnd(IndexedStyle node, boolean fromMove) {
         this.rangeStartStack.push(new Tree.MovedContentEntry(node, fromMove));
      }

      final Tree.MovedContentEntry peekMovedEnd() {
         return this.rangeEndStack.size() == 0 ? null : this.rangeEndStack.peek();
      }

      final Tree.MovedContentEntry popMovedEnd() {
         return this.rangeEndStack.size() == 0 ? null : this.rangeEndStack.pop();
      }

      final Tree.MovedContentEntry peekMovedStart() {
         return this.rangeStartStack.size() == 0 ? null : this.rangeStartStack.peek();
      }

      final Tree.MovedContentEntry popMovedStart() {
         return this.rangeStartStack.size() == 0 ? null : this.rangeStartStack.pop();
      }

      final Tree.MovedContentEntry peekStartMark() {
         return this.startStack.size() == 0 ? null : this.startStack.peek();
      }

      final Tree.MovedContentEntry popStartMark() {
         return this.startStack.pop();
      }

      final Tree.MovedContentEntry peekEndMark() {
         return this.endStack.size() == 0 ? null : this.endStack.peek();
      }

      final Tree.MovedContentEntry popEndMark() {
         return this.endStack.pop();
      }
   }
}
