package app.layout2;

import java.util.ArrayList;
import app.core.ReverseStack;

final class StateStack {

   /**
    * Stack of cursors; the first one is never removed.
    */
   private ReverseStack<CellCursor> stack =
      new ReverseStack<CellCursor>();

   /**
    * Constructs a new <code>StateStack</code>.
    */
   StateStack(NodeRange range) {
      this.stack.push(new CellCursor(range));
   }

   private CellCursor top() {
      return this.stack.peek();
   }

   /**
    * Drops all cursors but the first and resets it.
    */
   final void reset() {
      // The first cursor is never popped, so top() always has a cursor.
      while (this.stack.size() > 1) {
         this.stack.pop();
      }
      this.top().reset();
   }

   final void push(Node2 node, Node2 suffix) {
      NodeRange successors = new NodeRange(node, suffix);
      stack.push(new CellCursor(successors));
   }

   /**
    * Exhausted cursors are popped until one advances or only the base cursor remains. The result
    * is false only when even the base cursor cannot advance.
    */
   final boolean advance(boolean withParent) {
      boolean succ;
      do {
         succ = this.top().advance(withParent);
         if (succ || stack.size() <= 1) {
            break;
         } else {
            stack.pop();
         }
      } while (true);
      return succ;
   }

   final NodeCursor2 currentState() {
      return this.top().getCursor();
   }

   /**
    * Pushes each node as its own range, last node first.
    */
   final void pushAll(ArrayList<Node2> successors) {
      // Pushing in reverse leaves the first node on top, so it is visited first.
      for (int index = successors.size() - 1; index >=
         0; index--) {
         Node2 successor = successors.get(index);
         this.push(successor, successor);
      }
   }

}
