/*
 * A base for handlers that keep a stack of ElementNodes while subclasses create nodes, look ahead
 * and finish; it also holds the token source, the flow builder and two style appliers for
 * subclasses.
 */
package app.layout2;

import app.core.ReverseStack;

abstract class StackedHandler {
   private ReverseStack<ElementNode> stack;
   protected Document tokenSource;
   protected HtmlFlowBuilder document;
   protected CssStyleApplier layout;
   protected StyleApplier options;

   protected StackedHandler(Document tokenSource, HtmlFlowBuilder document, CssStyleApplier layout, StyleApplier options) {
      ReverseStack<ElementNode> newStack = new ReverseStack<>();
      this.stack = newStack;
      this.tokenSource = tokenSource;
      this.document = document;
      this.layout = layout;
      this.options = options;
   }

   protected final ElementNode peekCurrent() {
      ElementNode current;
      // An empty stack yields null rather than failing.
      if(this.stack.size() > 0) {
         current = this.stack.peek();
      } else {
         current = null;
      }

      return current;
   }

   abstract ElementNode createNode();

   final void popState() {
      this.stack.size();
      this.stack.pop();
   }

   final void pushState() {
      // Pushes the node two positions ahead when lookAhead finds one, otherwise repeats the
      // current top, which is null on an empty stack.
      ElementNode ahead = this.lookAhead(2);
      ElementNode node = ahead == null?this.peekCurrent():ahead;
      this.stack.push(node);
   }

   abstract void finish();

   abstract ElementNode lookAhead(int offset);
}
