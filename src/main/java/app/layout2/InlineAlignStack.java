package app.layout2;

import app.core.ReverseStack;

/**
 * The vertical alignment (CSS vertical-align) text runs take from the elements open around them,
 * one entry per open element: an element with its own vertical-align sets it for everything
 * inside it, any other element keeps the one of its parent.
 */
final class InlineAlignStack {
	private static final VerticalAlign NONE = new VerticalAlign((ValueList) null);

	private final ReverseStack<VerticalAlign> entries = new ReverseStack<VerticalAlign>();

	/**
	 * Opens an element.
	 */
	final void push(StyleNode2 node) {
		VerticalAlign own = new VerticalAlign(node.resolveStyle(0));
		this.entries.push(own.getAlignment() != null ? own : current());
	}

	/**
	 * Closes the innermost element.
	 */
	final void pop() {
		this.entries.pop();
	}

	/**
	 * The alignment in force; one without a value when no open element sets it.
	 */
	final VerticalAlign current() {
		return this.entries.isEmpty() ? NONE : this.entries.peek();
	}
}
