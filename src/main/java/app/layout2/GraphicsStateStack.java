/*
 * Keeps a stack of ListRenderer entries in which null marks an empty level; the constructor pushes
 * one such entry so the stack starts non-empty.
 */
package app.layout2;

import app.core.ReverseStack;

final class GraphicsStateStack {
    private ReverseStack<ListRenderer> stack = new ReverseStack<ListRenderer>();
    
    GraphicsStateStack() {
        pushEmpty();
    }
    
    /**
     * Swaps the top entry for a new ListRenderer built from the arguments, so the depth stays the
     * same.
     */
    final void replaceTop(DocumentBuilder state, TableStyler parent, ResourceLoader3 document, String listType, double fontScale, boolean orderedBullets) {
        peek();
        ListRenderer r = new ListRenderer(state, parent, document, listType, fontScale, orderedBullets);

        stack.pop();
        stack.push(r);
    }

    final ListRenderer peek() {
        stack.size();
        ListRenderer result = stack.peek();
        return result;
    }

    final void pop() {
        stack.size();
        stack.pop();
    }

    final void pushEmpty() {
        stack.push(null);
    }
}
