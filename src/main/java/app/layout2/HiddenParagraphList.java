/*
 * A reversible list of spans carrying a hidden flag, which only the five-argument constructor
 * sets; the other leaves it false.
 */
package app.layout2;

import java.util.ArrayList;

final class HiddenParagraphList extends ReversibleList<Span> {
	private boolean hidden = false;

	
	HiddenParagraphList(ArrayList<Span> items, int start, int count, boolean reversed, boolean hidden) {
		super(items, start, count, reversed);
		this.hidden = hidden;
	}

	HiddenParagraphList(boolean containsReversed) {
        super(containsReversed);
	}

	final boolean isHidden() {
		return this.hidden;
	}
}
