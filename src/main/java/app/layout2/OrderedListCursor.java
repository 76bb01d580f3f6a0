/*
 * Walks and edits a doubly linked list of NodeLink objects whose head, tail and id counter live in
 * a ListLink. currentNode is where the cursor stands and pendingNode the node before it. With no
 * current node, a null pendingNode means before the start and a non-null one means past the end.
 * Nodes are ordered by isBefore, on size() and then timestamp; inserts set each new index from the
 * neighbours' size() values. Copies share the same ListLink, so edits through one cursor change
 * the list every copy sees.
 */
package app.layout2;

final class OrderedListCursor {
   private ListLink nodeStore;
   private NodeLink currentNode;
   private NodeLink pendingNode;

   OrderedListCursor() {
      this.nodeStore = new ListLink();
   }

   private OrderedListCursor(OrderedListCursor source) {
      this.nodeStore = source.nodeStore;
      this.currentNode = source.currentNode;
      this.pendingNode = source.pendingNode;
   }

   /**
    * Both parent() and next() must be non-null, and both callers ensure that. If next() has a
    * different size(), the node takes the parent timestamp plus 1000000000. If there is room, it
    * takes the parent timestamp plus 1. Otherwise it takes the parent timestamp plus 100000, and
    * each following same-size node that is not above the running value moves up a further 100000.
    * Example: with parent 5 and next 6, the node becomes 100005 and next becomes 200005.
    */
   private static void renumberAfter(NodeLink node) {
      long timestamp;
      if (node.next().size() != node.size()) {
         timestamp = node.parent().getTimestamp();
         node.setTimestamp(timestamp + 1000000000L);
      } else {
         timestamp = node.parent().getTimestamp();
         if (timestamp + 1L < node.next().getTimestamp()) {
            node.setTimestamp(timestamp + 1L);
         } else {
            // No room left: spread the following nodes of the same group apart
            timestamp = node.parent().getTimestamp() + 100000L;
            node.setTimestamp(timestamp);
            for(NodeLink following = node.next(); following != null && following.size() == node.size() && following.getTimestamp() <= timestamp; following = following.next()) {
               timestamp += 100000L;
               following.setTimestamp(timestamp);
            }

         }
      }
   }

   /**
    * Used only when the store is empty. The node becomes both head and tail, takes the next id and
    * is recorded as pendingNode, so with no current node the cursor reads as past the end.
    */
   private void appendNode(NodeLink node) {
      node.setIndex(this.nodeStore.nextId());
      this.nodeStore.setFirst(node);
      this.nodeStore.setLast(node);
      this.pendingNode = node;
   }

   /**
    * Compares size() first and timestamp second. A node is never before itself. Two distinct nodes
    * with equal size and timestamp throw, because no order can be given.
    */
   static boolean isBefore(NodeLink first, NodeLink second) {
      if (first == second) {
         return false;
      } else if (first.size() != second.size()) {
         return first.size() < second.size();
      } else if (first.getTimestamp() == second.getTimestamp()) {
         throw new IllegalStateException("Linked list is in invalid state.");
      } else {
         return first.getTimestamp() < second.getTimestamp();
      }
   }

   /** The node the cursor stands on; null before the first move and past either end. */
   final NodeLink getCurrent() {
      return this.currentNode;
   }

   final boolean isEmpty() {
      return this.nodeStore.getFirst() == null;
   }

   final boolean isAtFirst() {
      if (this.currentNode == null) {
         throw new IllegalStateException("There is no current object.");
      } else {
         return this.currentNode == this.nodeStore.getFirst();
      }
   }

   final boolean isAtLast() {
      if (this.currentNode == null) {
         throw new IllegalStateException("There is no current object.");
      } else {
         return this.currentNode == this.nodeStore.getLast();
      }
   }

   /**
    * From before the start (both fields null) this moves to the head; from past the end it stays
    * put and returns false. Otherwise it steps along next(), skipping nodes whose isEmpty() is
    * true. Running off the tail leaves currentNode null and pendingNode holding the old current
    * node, which is the past-the-end state.
    */
   final boolean moveNext() {
      if (this.isEmpty()) {
         return false;
      } else if (this.currentNode == null) {
         if (this.pendingNode == null) {
            return this.moveToFirst();
         } else {
            return false;
         }
      } else {
         NodeLink node = this.pendingNode = this.currentNode;

         do {
            this.currentNode = node.next();
            node = this.currentNode;
         } while(node != null && node.isEmpty());

         if (this.currentNode != null) {
            this.pendingNode = this.currentNode.parent();
         }

         return this.currentNode != null;
      }
   }

   /**
    * pendingNode is first resynced to parent(), in case the list changed around the current node.
    * From the head, the cursor drops to the before-start state and returns false. From past the
    * end, it lands on the node held in pendingNode.
    */
   final boolean movePrevious() {
      if (this.isEmpty()) {
         return false;
      } else {
         if (this.currentNode != null && this.currentNode.parent() != this.pendingNode) {
            this.pendingNode = this.currentNode.parent();
         }

         if (this.pendingNode == null) {
            if (this.currentNode == null) {
               return false;
            } else {
               this.reset();
               return false;
            }
         } else {
            this.currentNode = this.pendingNode;
            this.pendingNode = this.currentNode.parent();
            return true;
         }
      }
   }

   final void reset() {
      this.pendingNode = null;
      this.currentNode = null;
   }

   final boolean moveToLast() {
      if (this.isEmpty()) {
         return false;
      } else {
         this.currentNode = this.nodeStore.getLast();
         this.pendingNode = this.currentNode.parent();
         return true;
      }
   }

   final boolean moveToFirst() {
      if (this.isEmpty()) {
         return false;
      } else {
         this.currentNode = this.nodeStore.getFirst();
         this.pendingNode = null;
         return true;
      }
   }

   final boolean isDetached() {
      return this.currentNode == null;
   }

   /**
    * newNode must report isEmpty(), or this throws. With no current node, newNode goes on at the
    * tail and the cursor becomes past the end. Otherwise it is spliced in after the current node,
    * which stays current. Example: with current size() 3 and next size() 7, the new index is 4;
    * with next size() 4 there is no gap, so the index is 3 and renumberAfter sets the order. A new
    * tail takes the store's next id instead.
    */
   final boolean insertAfterCurrent(NodeLink newNode) {
      if (!newNode.isEmpty()) {
         throw new IllegalStateException("An object already included into list.");
      } else if (this.currentNode == null) {
         NodeLink lastNode = this.nodeStore.getLast();
         if (lastNode == null) {
            this.appendNode(newNode);
         } else {
            lastNode.attach(newNode);
            newNode.insertBefore(lastNode);
            this.nodeStore.setLast(newNode);
            newNode.setIndex(this.nodeStore.nextId());
            this.pendingNode = newNode;
         }
         return true;
      } else {
         NodeLink nextNode = this.currentNode.next();
         this.currentNode.attach(newNode);
         newNode.insertBefore(this.currentNode);
         newNode.attach(nextNode);
         if (nextNode == null) {
            this.nodeStore.setLast(newNode);
            newNode.setIndex(this.nodeStore.nextId());
            return true;
         } else {
            nextNode.insertBefore(newNode);
            if (nextNode.size() <= this.currentNode.size() + 1) {
               int index = this.currentNode.size();
               newNode.setIndex(index);
               renumberAfter(newNode);
            } else {
               newNode.setIndex(this.currentNode.size() + 1);
            }

            return true;
         }
      }
   }

   /**
    * Works like insertAfterCurrent on the other side. A new head takes the current node's size()
    * minus 1; otherwise the gap to parent() decides between parent size() plus 1 and parent size()
    * followed by renumberAfter. A non-empty list with no current node throws. The current node
    * stays current, and pendingNode is refreshed from its parent().
    */
   final void insertBeforeCurrent(NodeLink newNode) {
      if (!newNode.isEmpty()) {
         throw new IllegalStateException("An object already included into list.");
      } else if (this.isEmpty()) {
         this.appendNode(newNode);
      } else if (this.currentNode == null) {
         throw new IllegalStateException("There is no current object.");
      } else {
         newNode.insertBefore(this.currentNode.parent());
         this.currentNode.insertBefore(newNode);
         newNode.attach(this.currentNode);
         if (newNode.parent() == null) {
            newNode.setIndex(newNode.next().size() - 1);
            this.nodeStore.setFirst(newNode);
         } else {
            newNode.parent().attach(newNode);
            if (newNode.next().size() > newNode.parent().size() + 1) {
               newNode.setIndex(newNode.parent().size() + 1);
            } else {
               newNode.setIndex(newNode.parent().size());
               renumberAfter(newNode);
            }
         }

         this.pendingNode = this.currentNode.parent();
      }
   }

   /**
    * A node whose isEmpty() is true is refused and the cursor is left unchanged; any other node
    * becomes current at once.
    */
   final boolean seek(NodeLink searchNode) {
      if (searchNode.isEmpty()) {
         return false;
      } else {
         this.currentNode = searchNode;
         this.pendingNode = searchNode.parent();
         return true;
      }
   }

   final void seekRequired(NodeLink target) {
      if (!this.seek(target)) {
         throw new IllegalStateException("Object is not in the list.");
      }
   }

   final OrderedListCursor copyCursor() {
      return new OrderedListCursor(this);
   }

   /** A new cursor over the same list, at this cursor's position (same as {@link #copyCursor()}). */
   final OrderedListCursor cursor() {
      return copyCursor();
   }

   /** Same as {@link #cursor()}. */
   final OrderedListCursor createCursor() {
      return copyCursor();
   }

   /** Same as {@link #cursor()}. */
   final OrderedListCursor openCursor() {
      return copyCursor();
   }

   /** True when {@link #next()} has a node to move to; the cursor itself does not move. */
   final boolean hasNext() {
      // Runs moveNext on a copy, so this cursor keeps its position; moveNext does not change the
      // shared list.
      return copyCursor().moveNext();
   }

   /** Moves to the next node and returns it, or null past the end. */
   final NodeLink next() {
      moveNext();
      return getCurrent();
   }

   /** True once the cursor has run past the last node (same as {@link #isOffEnd()}). */
   final boolean isAtEnd() {
      return isOffEnd();
   }

   /**
    * Does nothing without a current node. The neighbours are joined, the store's head or tail is
    * updated if the node was at an end, and reset() is called on the removed node. The cursor then
    * stands on the old next node, or is past the end if a tail with a predecessor was removed.
    */
   final void removeCurrent() {
      if (this.currentNode != null) {
         NodeLink parentNode = this.currentNode.parent();
         NodeLink nextNode = this.currentNode.next();
         if (parentNode == null) {
            this.nodeStore.setFirst(nextNode);
         } else {
            parentNode.attach(nextNode);
         }

         if (nextNode == null) {
            this.nodeStore.setLast(parentNode);
         } else {
            nextNode.insertBefore(parentNode);
         }

         this.currentNode.reset();
         this.currentNode = nextNode;
         this.pendingNode = parentNode;
      }
   }

   final boolean isOffEnd() {
      return this.currentNode == null && this.pendingNode != null;
   }

   final NodeLink peekNext() {
      return this.currentNode == null ? null : this.currentNode.next();
   }

   /**
    * Returns the current node if its isEmpty() is false. Otherwise it advances along next() to the
    * first node where isEmpty() is false, recomputes pendingNode, and returns null if no such node
    * remains.
    */
   final NodeLink skipUnlinked() {
      if (this.currentNode == null) {
         return null;
      } else {
         if (this.currentNode.isEmpty()) {
            while(this.currentNode != null && this.currentNode.isEmpty()) {
               this.currentNode = this.currentNode.next();
            }

            this.pendingNode = this.currentNode != null ? this.currentNode.parent() : null;
         }

         return this.currentNode;
      }
   }
}
