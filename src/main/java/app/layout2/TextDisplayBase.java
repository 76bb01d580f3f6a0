package app.layout2;

public class TextDisplayBase extends FieldBase {

	/**
	 * A shared factory that builds the same text as createFieldHandle, but from an explicit
	 * document and name table.
	 */
	static ElementProcessor2 FACTORY = new DefaultFactory();

	private static String buildText(Document document,
			NameTable2 globals) {
		// The text is the document's title; a name at index 0 becomes the new title. A null name
		// leaves it unchanged.
		columnMode fields = document.getDocumentProps();
		String userName = globals.nameAt(0);
		if (userName != null)
			fields.setTitle(userName);
		return fields.getTitle();
	}

	private static final class DefaultFactory implements ElementProcessor2 {

		@Override
		public final AbstractEncoding createProcessor(
				Document document, NameTable2 globals) {
			return new FontRef2(
					buildText(document, globals));
		}
	}

	@Override
	final Evaluator createFieldHandle() {
		return new TextRunBuilder(this,
				buildText(getStartNode().requireMainDocument(),
						getResultObject()));
	}

}
