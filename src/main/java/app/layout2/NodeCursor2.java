/*
 * Tracks a position in a Node2 tree as a node plus an offset from 0 to that node's limit.
 * moveWithCallback makes one step, trying in a fixed order an offset step, descent into a
 * container, a jump to the node's edge, a move to a sibling and a climb to the parent. Boolean
 * flags enable some of these strategies, and root bounds the walk. The limit is computed lazily
 * and cached, and setNode and resetCache clear the cache. copyCursor returns a shallow clone.
 */
package app.layout2;

import java.util.Objects;

final class NodeCursor2 implements Cloneable {

   /**
    * Shared cursor with no node, for which isNull is true.
    */
   static NodeCursor2 EMPTY = new NodeCursor2((Node2)null);

   private Node2 node;

   private int offset;

   /**
    * A value of -1 means the limit is not yet computed.
    */
   private int cachedLimit;

   NodeCursor2(Node2 node) {
      this(node, 0);
   }

   NodeCursor2(Node2 node, int offset) {
      this.node = node;
      this.offset = offset;
      this.cachedLimit = -1;
   }

   // Text runs span their text length; any other node counts as a single position.
   private int computeLimit() {
      if (this.cachedLimit == -1) {
         // For example, a five-character run has limit 5 and offsets 0 to 5; a run whose
         // properties contain key 885 counts as one position.
         this.cachedLimit = 21 == this.node.getNodeType() && !((TextRun2)this.node).getRunProps().containsKey(885) ? this.node.getTextLength() : 1;
      }

      return this.cachedLimit;
   }

   private Object copy() {
      try {
         // Object.clone is shallow, so the copy shares the node reference but has its own offset
         // and cache.
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Works only with stopAtEndOfParagraph and jumps to the node's far edge in one step, for
    * example forward from offset 2 of 5 to 5; it fails when the cursor is already there.
    */
   private boolean tryAdvance(boolean forward, boolean stopAtEndOfParagraph) {
      if (!stopAtEndOfParagraph) {
         return false;
      } else if (forward) {
         if (this.isAtLimit()) {
            return false;
         } else {
            this.moveToEnd();
            return true;
         }
      } else if (this.isAtStart()) {
         return false;
      } else {
         this.offset = 0;
         return true;
      }
   }

   private boolean tryMoveToSibling(Node2 document, boolean forward) {
      // The root itself never moves to a sibling. A forward move lands at the sibling's start and
      // a backward move at its limit, computed after setNode has cleared the cache.
      if (document == this.node) {
         return false;
      } else if (forward && this.node.getNextSibling() != null) {
         this.setNode(this.node.getNextSibling());
         this.offset = 0;
         return true;
      } else if (!forward && this.node.getPreviousSibling() != null) {
         this.setNode(this.node.getPreviousSibling());
         this.offset = this.computeLimit();
         return true;
      } else {
         return false;
      }
   }

   private boolean tryMoveToParent(Node2 root, boolean forward, boolean normalizeSparse, boolean containerOnly, boolean ignoreCase, boolean stopAtEndOfParagraph) {
      // Climbs only when containerOnly is set, the parent is root, or the parent is not a special
      // type. The cursor lands at the parent's end going forward or its start going backward.
      // Without stopAtEndOfParagraph it then makes one more move from there, and that move's
      // result is returned.
      if (this.node == root) {
         return false;
      } else if (this.node.getParentNode() == null) {
         return false;
      } else if (containerOnly || root == this.node.getParentNode() || !NodeUtils2.isSpecialType(this.node.getParentNode())) {
         this.setNode(this.node.getParentNode());
         this.offset = forward ? this.computeLimit() : 0;
         return stopAtEndOfParagraph || this.moveTo(root, forward, normalizeSparse, containerOnly, ignoreCase, false);
      } else {
         return false;
      }
   }

   private boolean tryStepOffset(boolean forward, boolean ignoreCase, boolean stopAtEndOfParagraph) {
      // Steps one offset inside a node that is not a ContentNode4, and only when ignoreCase is
      // set. Without stopAtEndOfParagraph the outermost positions are not entered: with limit 5,
      // forward from 3 goes to 4 but from 4 fails, and backward never reaches 0.
      if (this.node instanceof ContentNode4) {
         return false;
      } else if (!ignoreCase) {
         return false;
      } else if (forward ? this.offset + (stopAtEndOfParagraph ? 1 : 2) > this.computeLimit() : this.offset - (stopAtEndOfParagraph ? 1 : 2) < 0) {
         return false;
      } else {
         this.offset += forward ? 1 : -1;
         return true;
      }
   }

   private boolean tryMoveIntoContainer(Node2 root, boolean forward, boolean normalizeSparse, boolean containerOnly) {
      // Needs normalizeSparse and the entry edge, which is the start going forward and the limit
      // going backward. It descends to the first child at offset 0 or the last child at its limit,
      // and never into a composite with no children.
      if (!normalizeSparse) {
         return false;
      } else if (forward && this.isAtStart() || !forward && this.isAtLimit()) {
         if (containerOnly || this.node == root || !NodeUtils2.isSpecialType(this.node)) {
            if (!this.node.isComposite()) {
               return false;
            } else {
               ContentNode4 childRange = (ContentNode4)this.node;
               if (!childRange.hasChildNodes()) {
                  return false;
               } else {
                  this.setNode(forward ? childRange.getFirstChild() : childRange.getLastChild());
                  this.offset = forward ? 0 : this.computeLimit();
                  return true;
               }
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   static NodeCursor2 createAtEnd(Node2 node) {
      NodeCursor2 cursor = new NodeCursor2(node);
      cursor.moveToEnd();
      return cursor;
   }

   static NodeCursor2 createAtStart(Node2 node) {
      NodeCursor2 cursor = new NodeCursor2(node);
      cursor.offset = 0;
      return cursor;
   }

   final Node2 getNode() {
      return this.node;
   }

   final int getOffset() {
      return this.offset;
   }

   final void setOffset(int i) {
      this.offset = i;
   }

   final boolean isNull() {
      return this.node == null;
   }

   final boolean isSameNode(NodeCursor2 other) {
      return other == null ? false : this.node == other.node;
   }

   final boolean moveTo(Node2 root, boolean forward, boolean normalizeSparse, boolean containerOnly, boolean ignoreCase, boolean stopAtEndOfParagraph) {
      return this.moveWithCallback(root, forward, normalizeSparse, containerOnly, ignoreCase, stopAtEndOfParagraph, null);
   }

   final boolean moveWithCallback(Node2 root, boolean forward, boolean normalizeSparse, boolean containerOnly, boolean ignoreCase, boolean stopAtEndOfParagraph, IndexHandler callback) {
      // A null cursor's first move only places it at root's start or end, and no callback is made.
      boolean rootLevel = this.isNull();
      if (rootLevel) {
         Objects.requireNonNull(root, "root");
         this.setNode(root);
         this.offset = forward ? 0 : this.computeLimit();
         return true;
      } else {
         // Brings an offset set out of range through setOffset back into 0..limit before any
         // strategy runs.
         this.offset = Math.min(this.computeLimit(), Math.max(0, this.offset));
         byte branch;
         // The first strategy that succeeds wins, and the callback receives its code: 1 for an
         // offset step, 5 for descent, 2 for an edge jump, 3 for a sibling and 4 for a parent.
         if (this.tryStepOffset(forward, ignoreCase, stopAtEndOfParagraph)) {
            branch = 1;
         } else if (this.tryMoveIntoContainer(root, forward, normalizeSparse, containerOnly)) {
            branch = 5;
         } else if (this.tryAdvance(forward, stopAtEndOfParagraph)) {
            branch = 2;
         } else if (this.tryMoveToSibling(root, forward)) {
            branch = 3;
         } else if (this.tryMoveToParent(root, forward, normalizeSparse, containerOnly, ignoreCase, stopAtEndOfParagraph)) {
            branch = 4;
         } else {
            branch = 0;
         }

         if (branch != 0) {
            if (callback != null) {
               callback.handleIndex(branch);
            }

            return true;
         } else {
            return false;
         }
      }
   }

   final boolean isSamePosition(NodeCursor2 other) {
      if (other == null) {
         return false;
      } else {
         return this.isSameNode(other) && this.offset == other.offset;
      }
   }

   /**
    * Needed when the node's text length or run properties change while the cursor stays on it,
    * because the limit is cached.
    */
   final void resetCache() {
      this.cachedLimit = -1;
   }

   final NodeCursor2 copyCursor() {
      return (NodeCursor2)this.copy();
   }

   final boolean isAtLastContainerEnd() {
      return !this.node.isComposite() && this.isAtLimit();
   }

   final void moveToEnd() {
      this.offset = this.computeLimit();
   }

   final void moveToStart() {
      this.offset = 0;
   }

   final boolean isAtLimit() {
      return this.computeLimit() <= this.offset;
   }

   final boolean isAtStart() {
      return this.offset <= 0;
   }

   /** True at the end of a composite node: the visit that closes it. */
   final boolean isClosing() {
      return this.node.isComposite() && this.isAtLimit();
   }

   /** The node the cursor stands in (same as {@link #getNode()}). */
   final Node2 getElement() {
      return this.node;
   }

   /** Same as {@link #getElement()}: the node whose formatting applies at the cursor. */
   final Node2 getFormatData() {
      return this.node;
   }

   /**
    * True when the cursor stands past the content of its node, so a marker placed here goes after
    * the node.
    */
   final boolean isFlowForward() {
      return this.isAtLimit();
   }

   /**
    * True when the cursor stands before the content of its node, so a marker placed here goes
    * before the node.
    */
   final boolean isFlowBackward() {
      return this.isAtStart();
   }

   /**
    * Clearing the cache here keeps the limit tied to the new node.
    */
   final void setNode(Node2 nsmObject) {
      this.node = nsmObject;
      this.cachedLimit = -1;
   }
}
