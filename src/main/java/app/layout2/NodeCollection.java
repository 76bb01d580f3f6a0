/*
 * Presents the nodes under a container that pass a matcher as an indexed, iterable sequence. The
 * walk has three modes: pre-order over all descendants when deep is set, in-flow siblings when the
 * matcher is enabled, and plain children otherwise. Index access steps from the last node it
 * returned, so sequential reads cost one step each. The document revision is checked on each read,
 * and a change resets that position and the cached count.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

/**
 * Iteration and counting go through NodeIterator, which is handed this collection.
 */
public class NodeCollection<T extends Node2> implements SequenceNode, Iterable<T> {
   private Node2 lastNode;
   private int cachedCount;
   /**
    * cachedIndex -1 stands for the container itself, the point from which every walk starts.
    */
   private int cachedIndex;
   private Node2 cachedNode;
   /**
    * count is -1 until getCount computes it.
    */
   private int count;
   private ContentNode4 container;
   private DocumentNode2 containerInfo;
   private ValueTest matcher;
   private boolean deep;

   /**
    * The single kind is turned into a KindFilter matcher.
    */
   NodeCollection(ContentNode4 container, int kind, boolean deep) {
      this(container, KindFilter.of(kind), deep);
   }

   NodeCollection(ContentNode4 container, ValueTest matcher, boolean deep) {
      Objects.requireNonNull(container, "container");
      Objects.requireNonNull(matcher, "matcher");
      this.container = container;
      this.containerInfo = container.getDocument();
      this.matcher = matcher;
      this.deep = deep;
      this.resetCache();
   }

   NodeCollection(ContentNode4 container, int[] kinds, boolean deep) {
      this(container, new KindFilter(kinds), deep);
   }

   private void resetCache() {
      // Stores the revision that the cached index, node and count belong to.
      this.cachedCount = this.currentVersion();
      this.cachedIndex = -1;
      this.cachedNode = this.container;
      this.count = -1;
   }

   /**
    * Repeats raw steps until a node passes the matcher or the walk runs out, so nodes that do not
    * match are skipped rather than returned.
    */
   private Node2 stepMatching(Node2 node, boolean forward) {
      do {
         if(this.deep) {
            node = this.stepDeep(forward, node);
         } else if(this.matcher.isEnabled()) {
            node = this.stepSibling(forward, node);
         } else {
            node = this.stepFlat(forward, node);
         }
      } while(node != null && !this.matcher.matches(node));

      return node;
   }

   /**
    * The sign of steps picks the direction; for example, -2 takes two backward matching steps, and
    * null is returned as soon as the walk ends.
    */
   private Node2 stepBy(Node2 node, int steps) {
      boolean forward = steps > 0;
      if(steps < 0) {
         steps = -steps;
      }

      for(int step = 0; step < steps; ++step) {
         node = this.stepMatching(node, forward);
         if(node == null) {
            return null;
         }
      }

      return node;
   }

   private Node2 stepSibling(boolean forward, Node2 node) {
      Node2 result;
      if(forward) {
         if(node == this.container) {
            result = this.container.getFirstInFlow(false);
         } else {
            result = node.getNextNodeInFlow();
         }
      } else if(node == this.container) {
         result = this.container.getLastInFlow(false);
      } else {
         result = node.getPreviousNodeInFlow();
      }

      // stop once the walk leaves the container
      return result != this.container.getNextSibling() && result != this.container.getPreviousSibling()?result:null;
   }

   private Node2 stepFlat(boolean forward, Node2 node) {
      // From the container, the walk enters at its first or last child; from any other node, it
      // moves to a sibling.
      return forward?(node == this.container?this.container.getFirstChild():node.getNextSibling()):(node == this.container?this.container.getLastChild():node.getPreviousSibling());
   }

   /**
    * Returns the given node itself and leaves lastNode at the next matching node after it, which
    * getNode then reports.
    */
   private Node2 previousFrom(Node2 node) {
      this.lastNode = node;

      Node2 current;
      do {
         current = this.lastNode;
         if(this.deep) {
            this.lastNode = this.stepDeep(true, current);
         } else if(this.matcher.isEnabled()) {
            this.lastNode = this.stepSibling(true, this.lastNode);
         } else {
            this.lastNode = this.stepFlat(true, this.lastNode);
         }
      } while(this.lastNode != null && !this.matcher.matches(this.lastNode));

      return current;
   }

   private int currentVersion() {
      // A container without a document always reports revision 0, so its cache is never reset.
      return this.containerInfo != null?this.containerInfo.getRevision():0;
   }

   private void checkVersion() {
      if(this.cachedCount != this.currentVersion()) {
         this.resetCache();
      }

   }

   private Node2 stepDeep(boolean forward, Node2 node) {
      return forward?this.nextPreOrder(node):this.previousPreOrder(node);
   }

   /**
    * Document order (pre-order) inside the container: a composite node's first child, else the next
    * sibling of the node or of its nearest ancestor below the container; null past the last node.
    * The walk from the container itself starts at its first child.
    */
   private Node2 nextPreOrder(Node2 node) {
      if(node.isComposite() && ((ContentNode4)node).getFirstChild() != null) {
         return ((ContentNode4)node).getFirstChild();
      }
      for(Node2 current = node; current != null && current != this.container; current = current.getParentNode()) {
         if(current.getNextSibling() != null) {
            return current.getNextSibling();
         }
      }
      return null;
   }

   /**
    * The reverse of nextPreOrder: the deepest last descendant of the previous sibling, else the
    * parent (null at the container). The walk from the container starts at its deepest last
    * descendant.
    */
   private Node2 previousPreOrder(Node2 node) {
      Node2 previous;
      if(node == this.container) {
         previous = this.container.getLastChild();
      } else if(node.getPreviousSibling() != null) {
         previous = node.getPreviousSibling();
      } else {
         Node2 parent = node.getParentNode();
         return parent != this.container?parent:null;
      }
      while(previous != null && previous.isComposite() && ((ContentNode4)previous).getLastChild() != null) {
         previous = ((ContentNode4)previous).getLastChild();
      }
      return previous;
   }

   @Override
   @Deprecated
   public Node2 getNode() {
      return this.lastNode;
   }

   /**
    * Appends directly to the container; deep collections reject this because their nodes can sit
    * at any depth.
    */
   public void add(Node2 node) {
      if(this.deep) {
         throw new UnsupportedOperationException("Adding nodes is not yet supported for deep node collections.");
      } else {
         this.container.appendChild(node);
      }
   }

   public boolean contains(Node2 node) {
      return this.indexOf(node) != -1;
   }

   @Override
   @Deprecated
   public ContentNode4 getSequence() {
      return this.container;
   }

   public void clear() {
      Iterator<T> iterator = this.iterator();

      while(iterator.hasNext()) {
         iterator.next().remove();
      }

   }

   /**
    * The node at index, typed as the collection's element type.
    */
   @SuppressWarnings("unchecked")
   public T get(int index) {
      return (T) this.nodeAt(index);
   }

   /**
    * A negative index counts from the end, so -1 becomes getCount() - 1 and an index still below
    * zero gives null. Any other index is reached by stepping from the cached position: with the
    * cache at 3, a request for 5 takes two forward steps and a request for 1 takes two backward
    * steps.
    */
   public Node2 nodeAt(int index) {
      try {
         this.checkVersion();
         if(index < 0) {
            index += this.getCount();
            if(index < 0) {
               return null;
            }
         }

         if(this.cachedIndex == index) {
            return this.cachedNode;
         } else {
            Node2 node = this.stepBy(this.cachedNode, index - this.cachedIndex);
            // A miss leaves the cached position unchanged, so the next request still steps from
            // the last node found.
            if(node != null) {
               this.cachedIndex = index;
               this.cachedNode = node;
            }

            return node;
         }
      } catch (Exception e) {
         // Any exception from the walk is rethrown wrapped in a RuntimeException.
         throw new RuntimeException(e);
      }
   }

   /**
    * Linear scan that compares by reference; it returns -1 when the node is absent.
    */
   public int indexOf(Node2 node) {
      Iterator<T> iterator = this.iterator();
      int index = 0;

      while(iterator.hasNext()) {
         if(node == iterator.next()) {
            return index;
         }

         ++index;
      }

      return -1;
   }

   public void removeAt(int index) {
      this.nodeAt(index).remove();
   }

   @Override
   @Deprecated
   public Node2 resolveNode(Node2 node) {
      return this.previousFrom(node);
   }

   public int getCount() {
      // Once computed, the count is reused until the revision changes.
      this.checkVersion();
      if(this.count == -1) {
         this.count = NodeIterator.count(this);
      }

      return this.count;
   }

   public Node2[] toArray2() {
      return this.toList().toArray(new Node2[0]);
   }

   @Override
   public Iterator<T> iterator() {
      return new NodeIterator<>(this);
   }

   final <TValue extends Node2> ArrayList<TValue> toList() {
      ArrayList list = new ArrayList();
      Iterator<T> iterator = this.iterator();

      while(iterator.hasNext()) {
         Lists.addAndGetIndex(list, iterator.next());
      }

      return list;
   }

   final <TNode extends Node2> NodeIterator<TNode> nodeIterator() {
      return new NodeIterator<>(this);
   }
}
