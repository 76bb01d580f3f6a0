package app.layout2;

/**
 * The load-time state that {@link LoadOptions} keeps across one load: when the reader has built
 * the document, {@link ConversionVisitor} attaches it here before it walks the new document, so
 * the options know which document they were last used for.
 */
final class ProcedureNode {

	/** The document the options were last used to load; null before the first load. */
	private Document document;

	/** Binds the freshly loaded document; a later load replaces it. */
	final void attach(Document document) {
		this.document = document;
	}
}
