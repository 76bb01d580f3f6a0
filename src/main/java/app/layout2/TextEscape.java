/*
 * A field whose value is a DateValue of the document properties' printed date. The static factory
 * and createFieldHandle both build it through createPattern; createFieldHandle wraps it in a
 * TextRunBuilder.
 */
package app.layout2;

import app.core.StringIndexMap2;

public class TextEscape extends FieldBase implements NameResolver2 {

	static ElementProcessor2 factory = new Creator();
	private static final StringIndexMap2 escapeTokens = new StringIndexMap2(new String[]{ "\\h", "\\s", "\\u" });

	/**
	 * The value is the document's last printed date.
	 */
	private static DateValue createPattern(Document document) {
		return new DateValue(document.getDocumentProps().getPrinted());
	}

	@Override
	@Deprecated
	public int lookupIndex(String name) {
		// The three escape tokens all map to 1; any other name gives 2.
		switch (escapeTokens.indexOf(name))
		{
		case 0:
		case 1:
		case 2:
			return 1;
		}

		return 2;
	}

	@Override
	final Evaluator createFieldHandle() {
		DateValue pattern = createPattern(this.getStartNode().requireMainDocument());

		return new TextRunBuilder(this, pattern);
	}

	private static final class Creator implements ElementProcessor2 {
		@Override
		public final AbstractEncoding createProcessor(Document document, NameTable2 context) {
			return createPattern(document);
		}
	}
}
