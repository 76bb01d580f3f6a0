package app.layout2;

/**
 * A cursor over the text of a formula field: reads it one character at a time, skips spaces and
 * matches operator literals.
 */
final class FormulaTokenizer {
	private final String text;
	private int position;

	FormulaTokenizer(String text) {
		this.text = text == null ? "" : text;
	}

	final String getText() {
		return this.text;
	}

	final int getPosition() {
		return this.position;
	}

	final boolean isAtEnd() {
		return this.position >= this.text.length();
	}

	/** The character at the cursor; '\0' at the end. */
	final char peekChar() {
		return isAtEnd() ? '\0' : this.text.charAt(this.position);
	}

	final void advance() {
		if (!isAtEnd()) {
			this.position++;
		}
	}

	final void skipSpaces() {
		while (!isAtEnd() && Character.isWhitespace(this.text.charAt(this.position))) {
			this.position++;
		}
	}

	/** When the text at the cursor starts with literal, moves past it and returns true. */
	final boolean matchLiteral(String literal) {
		if (this.text.startsWith(literal, this.position)) {
			this.position += literal.length();
			return true;
		}
		return false;
	}

	/**
	 * Moves the cursor to the next of the given characters, the one at the cursor included.
	 * False, with the cursor at the end, when none follows.
	 */
	final boolean matchAny(char[] chars) {
		while (!isAtEnd()) {
			char c = this.text.charAt(this.position);
			for (char one : chars) {
				if (c == one) {
					return true;
				}
			}
			this.position++;
		}
		return false;
	}
}
