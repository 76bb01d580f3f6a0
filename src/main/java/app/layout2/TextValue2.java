package app.layout2;

final class TextValue2 extends AbstractEncoding {
	private String text;

	TextValue2(String text) {
		this.text = text;
	}

	/**
	 * Returns the text as given, null included.
	 */
	@Override
	public final String toString() {
		return text;
	}

	/** A text value, the same kind as FontRef2 (5). */
	@Override
	final int kind() {
		return 5;
	}
}
