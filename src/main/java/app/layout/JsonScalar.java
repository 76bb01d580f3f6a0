package app.layout;

/**
 * A JSON scalar written from a cell (JsonResultWriter) and printed by JsonEmitter as value kind 3:
 * the text as a JSON string, escaped, or - when verbatim - as it stands, for literals that are
 * already valid JSON (true, false, a number's display text, null).
 */
class JsonScalar extends IndexedValue2 {
	/** The JSON null literal, for missing cells; copy it before putting it into a tree. */
	static final JsonScalar NULL_VALUE = new JsonScalar("null", true);

	final String text;
	/** Whether text is written as it stands instead of as an escaped JSON string. */
	final boolean verbatim;

	JsonScalar(String text, boolean verbatim) {
		this.text = text;
		this.verbatim = verbatim;
	}

	/** A new scalar with the same text and mode (the copy gets its own index). */
	JsonScalar copy() {
		return new JsonScalar(this.text, this.verbatim);
	}

	@Override
	int getIndex() {
		return 3;
	}

	@Override
	Object getValue() {
		return this.text;
	}
}
