package app.layout2;

import app.core.StringIndexMap2;

public class PersonalNameField extends FieldBase implements NameResolver2 {
	static ElementProcessor2 factory;
	private static final StringIndexMap2 escapeMatcher;

	static {
		factory = new Factory((byte) 0);
		escapeMatcher = new StringIndexMap2("\\h", "\\s", "\\u");
	}

	public PersonalNameField() {
	}

	/**
	 * The value is the main document's creation date (CREATEDATE).
	 */
	private static DateValue buildRenderer(Document document) {
		return new DateValue(document.getDocumentProps().getCreated());
	}

	@Deprecated
	@Override
	public int lookupIndex(String s) {
		// The three switches share code 1, and any other text gets 0.
		int index = escapeMatcher.indexOf(s);
		switch (index) {
		case 0:
		case 1:
		case 2:
			return 1;

		default:
			return 0;
		}
	}

	@Override
	final Evaluator createFieldHandle() {
		// The value comes from the main document reached through the field's start node, not from
		// the document holding the field.
		DateValue value = buildRenderer(getStartNode().requireMainDocument());
		return new TextRunBuilder(this, value);
	}

	private static final class Factory implements ElementProcessor2 {
		private Factory() {
		}

		Factory(byte b) {
			this();
		}

		@Override
		public final AbstractEncoding createProcessor(Document document, NameTable2 names) {
			return buildRenderer(document);
		}
	}
}
