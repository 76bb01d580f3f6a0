package app.layout2;

import java.util.ArrayList;

/**
 * The tokens of a parsed formula in postfix order. The parser adds at the end and pops from the
 * end while it sorts operands; the evaluator then reads the tokens from the first one on.
 */
final class TokenStack {
	private final ArrayList<Evaluator2> items = new ArrayList<Evaluator2>();
	private int position;

	final void add(Evaluator2 token) {
		items.add(token);
	}

	/** Removes and returns the last token. */
	final Evaluator2 pop() {
		return items.remove(items.size() - 1);
	}

	final int size() {
		return items.size();
	}

	/** The last token. */
	final Evaluator2 top() {
		return items.get(items.size() - 1);
	}

	final void setTop(Evaluator2 token) {
		items.set(items.size() - 1, token);
	}

	/** How many tokens nextToken has still to give. */
	final int remaining() {
		return items.size() - position;
	}

	final Evaluator2 nextToken() {
		return items.get(position++);
	}
}
