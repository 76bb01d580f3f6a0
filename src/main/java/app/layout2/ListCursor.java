package app.layout2;

import java.util.ArrayList;

/**
 * Walks CSS tokens already collected in a list, the way PathBuilder3 walks a tokenizer: current()
 * moves to the next token and returns it, and past the last token it returns the end token
 * (kind 24). advance() pushes the last token back, so the next current() returns it again.
 */
final class ListCursor extends CursorBase {

	private ArrayList<Mode> tokens;

	private int index = -1;

	private boolean inPushback;

	ListCursor(ArrayList<Mode> tokens) {
		this.tokens = tokens;
	}

	@Override
	final void advance() {
		inPushback = true;
	}

	@Override
	final Mode current() {
		if (!inPushback && index < tokens.size()) {
			index++;
		}
		inPushback = false;
		return index < tokens.size() ? tokens.get(index) : Mode.TWELVE_MODE;
	}
}
