/*
 * Gives a CssTokenizer one-token pushback: current() reads a new token on each call, but after
 * advance() it returns the last token again.
 */
package app.layout2;

final class PathBuilder3 extends CursorBase {

	private boolean inPushback;

	private CssTokenizer currentTokenizer;

	PathBuilder3(final String path) {
		currentTokenizer = new CssTokenizer(path);
	}

	@Override
	final void advance() {
		inPushback = true;
	}

	@Override
	final Mode current() {
		if (!inPushback) {
			currentTokenizer.advance();
		}
		inPushback = false;
		return currentTokenizer.getToken();
	}
}
