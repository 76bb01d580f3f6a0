/*
 * Steps through a string one character at a time for a ShapeLayoutSource consumer, with fixed
 * style answers and a size, width and height of 1024.
 */
package app.layout2;

final class TextIterator implements ShapeLayoutSource {
	private String text;
	private int position;

	/**
	 * Calling isItalic here moves position from -1 to 0, so getSymbol reads the first character;
	 * an empty string is past the end at once.
	 */
	TextIterator(String text) {
		this.text = text;
		position = -1;
		isItalic();
	}

	@Override
	public final Node2 getStyle() {
		return null;
	}

	@Override
	public final boolean isVisible() {
		return (position >= text.length());
	}

	@Override
	public final boolean isEnabled() {
		return false;
	}

	@Override
	public final int getZOrder() {
		return 0;
	}

	@Override
	public final char getSymbol() {
		return text.charAt(position);
	}

	@Override
	public final NodeCursor2 getFont() {
		return NodeCursor2.EMPTY;
	}

	@Override
	public final boolean isBold() {
		return false;
	}

	// advances to the next character
	@Override
	public final boolean isItalic() {
		position++;
		// Returns whether the new position is still inside the text: for "ab", after the
		// constructor, two calls return true and then false.
		return !isVisible();
	}

	@Override
	public final int getSize() {
		return 1024;
	}

	@Override
	public final int getWidth() {
		return 1024;
	}

	@Override
	public final int getHeight() {
		return 1024;
	}
}
